/*
 * Plain holder for one address-book contact: display name, phone number, an optional photo bitmap
 * and the photo's id. Values are set through the full constructor or the setters.
 */
package com.velleza.smartrobot.entity;

import android.graphics.Bitmap;

/**
 * A contact of the phone's address book.
 */
public class ContactEntity {
    private String name;
    private String number;
    /**
     * Holds the decoded Bitmap itself, so the image stays in memory for as long as the entity is
     * referenced.
     */
    private Bitmap photo;
    private long photoid;

    public ContactEntity() {
    }

    public ContactEntity(String name, String number, Bitmap photo, long photoid) {
        this.name = name;
        this.number = number;
        this.photo = photo;
        this.photoid = photoid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public long getPhotoid() {
        return photoid;
    }

    public void setPhotoid(long photoid) {
        this.photoid = photoid;
    }
}
