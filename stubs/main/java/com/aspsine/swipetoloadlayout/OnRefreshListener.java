// Stand-in for the SwipeToLoadLayout library (not served here); see README.
package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for the SwipeToLoadLayout library's listener: called when a refresh starts.
 */
public interface OnRefreshListener {
    void onRefresh();
}
