/*
 * Stand-in for AndroidEventBus (org.simple.eventbus, not served): only the members this app
 * calls.
 */
package org.simple.eventbus;

/** Where a subscriber runs: the main thread, the posting thread, or a background thread. */
public enum ThreadMode {
    MAIN, POST, ASYNC
}
