/*
 * Single-method callback that hands an int user id to the listener.
 */
package com.dravibex.pipihappy.ui.message;

public interface OnHeadIconClickListener {
    void onClick(int userId);
}
