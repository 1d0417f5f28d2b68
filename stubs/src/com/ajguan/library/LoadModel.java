/*
 * Stand-in for EasyRefreshLayout (com.ajguan.library, not served): only the members this app
 * calls.
 */
package com.ajguan.library;

/** How the layout loads more at the bottom; this app turns it off. */
public enum LoadModel {
    NONE
}
