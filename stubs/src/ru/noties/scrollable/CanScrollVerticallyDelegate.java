/*
 * Stand-in for Scrollable (ru.noties.scrollable, not served): only the members this app calls.
 */
package ru.noties.scrollable;

/** Whether the scrolling content below the header can still scroll that way (-1 up, 1 down). */
public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
