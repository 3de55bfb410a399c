package com.welbedor.carspaces.ui.view.listview.zrc;

import android.graphics.Canvas;

/**
 * Footer that the list draws directly onto its canvas, in the given left, top, right and bottom box.
 */
public interface Footable
{
	int getHeight();

	boolean draw(Canvas canvas, int left, int top, int right, int bottom);
}
