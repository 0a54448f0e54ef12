/*
 * Callback for reacting to a click on the item at a position.
 */
package com.dorsarex.music.listener;

public interface OnItemClickListener {
    void onItemClick(int position);

}
