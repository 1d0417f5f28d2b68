/*
 * Catalogue item parsed from the server's JSON and passed between screens as a Parcelable through
 * JsonParcelable; chapters holds its Chapter list.
 */
package com.velleza.smartrobot.entity;

import java.util.List;

/**
 * An item of the children's audio catalogue.
 */
public class EduResource extends JsonParcelable {
    public String id;
    public String name;
    public String performer;
    public String description;
    public String icon;
    public int chapter_count;
    public float price;
    public int age_from;
    public int age_to;
    public int has_chapter;
    public List<Chapter> chapters;

    public static final Creator<EduResource> CREATOR = creator(EduResource.class);
}
