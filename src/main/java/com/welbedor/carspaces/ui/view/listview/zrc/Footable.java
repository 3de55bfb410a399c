package com.welbedor.carspaces.ui.view.listview.zrc;

import android.graphics.Canvas;

/**
 * Footer that the list draws directly onto its canvas, at the given left and top.
 */
public interface Footable
{
	int getHeight();

	boolean draw(Canvas canvas, int left, int top, int firstCount, int lastCount);
}
