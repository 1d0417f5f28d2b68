package com.velleza.smartrobot.entity;

/**
 * An event of the action play screen on the event bus; type 30 is a new comment.
 */
public class ActionPlayMessage {
    public int type;
    public Object data;
}
