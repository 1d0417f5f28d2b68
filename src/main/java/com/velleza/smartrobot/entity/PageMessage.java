package com.velleza.smartrobot.entity;

/**
 * Data handed to a pager page; type says what data holds.
 */
public class PageMessage<T> {
    public int type;
    public T data;

    @Override
    public String toString() {
        return "PageMessage [type=" + type + ", data=" + data + "]";
    }
}
