/*
 * Stand-in for Scrollable (ru.noties.scrollable, not served): only the members this app calls.
 */
package ru.noties.scrollable;

/** Told the distance a fling had left when the header was fully scrolled away, and its time. */
public interface OnFlingOverListener {
    void onFlingOver(int y, long duration);
}
