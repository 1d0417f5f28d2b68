package com.velleza.smartrobot.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A chapter of a children's audio item.
 */
public class Chapter implements Parcelable {
    public String chapter_id;
    public String name;
    public int order_no;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcelled as its JSON form, the same form the server sends.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Chapter> CREATOR = new Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Chapter.class);
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };
}
