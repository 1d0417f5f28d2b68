/*
 * Stand-in for FlashView (com.gc.flashview, not served): only the members this app calls.
 */
package com.gc.flashview.listener;

/** onClick(position) is told which page was tapped. */
public interface FlashViewListener {
    void onClick(int position);
}
