package com.velleza.smartrobot.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * An item of the children's audio catalogue.
 */
public class EduResource implements Parcelable {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcelled as its JSON form, the same form the server sends.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<EduResource> CREATOR = new Creator<EduResource>() {
        @Override
        public EduResource createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), EduResource.class);
        }

        @Override
        public EduResource[] newArray(int size) {
            return new EduResource[size];
        }
    };
}
