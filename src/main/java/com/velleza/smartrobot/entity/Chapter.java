package com.velleza.smartrobot.entity;

/**
 * A chapter of a children's audio item.
 */
public class Chapter extends JsonParcelable {
    public String chapter_id;
    public String name;
    public int order_no;

    public static final Creator<Chapter> CREATOR = creator(Chapter.class);
}
