// Stand-in for the swipe-list library's BaseSwipeListViewListener: the SwipeListView callbacks,
// each doing nothing until overridden.
package com.beldatia;

public class BaseSwipeListViewListener {

    /** A row was swiped open; toRight is false for the left swipe this list supports. */
    public void onOpened(int position, boolean toRight) {
    }

    public void onClosed(int position, boolean fromRight) {
    }

    public void onClickFrontView(int position) {
    }

    public void onClickBackView(int position) {
    }
}
