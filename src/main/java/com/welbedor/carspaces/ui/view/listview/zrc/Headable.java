/*
 * Defines a list header that is drawn straight onto the list's canvas, with a state code taken
 * from the constants below. The state is set through stateChange and read back through getState.
 */
package com.welbedor.carspaces.ui.view.listview.zrc;

import android.content.Context;
import android.graphics.Canvas;

public interface Headable {
	public final int STATE_REST = 0;
	public final int STATE_LOADING = 1;
	public final int STATE_SUCCESS = 2;
	public final int STATE_FAIL = 3;
	public final int STATE_PULL = 4;
	public final int STATE_RELEASE = 5;

	int getHeight();

	boolean draw(Canvas canvas, int left, int top, int right, int bottom);

	void stateChange(int state, String errContent);

	int getState();

	void toastResultInOtherWay(Context context, int state);
}
