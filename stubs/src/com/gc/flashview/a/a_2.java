/*
 * Stand-in for FlashView (com.gc.flashview, not served): only the members this app calls, under
 * the names its callers use.
 */
package com.gc.flashview.a;

/** FlashViewListener: a(position) is told which page was tapped. */
public interface a_2 {
    void a(int position);
}
