package com.velleza.smartrobot.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * A category of the children's audio catalogue.
 */
public class Classification implements Parcelable {
    /**
     * Icons of the categories the app shows with its own art, by cat_id.
     */
    public static final Map<Long, Integer> CustomCatIconStore = new HashMap<>();

    public long cat_id;
    public String cat_name;
    public String cat_icon_url;

    public Classification() {
    }

    public Classification(long catId, String name) {
        this.cat_id = catId;
        this.cat_name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcelled as its JSON form, the same form the server sends.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Classification> CREATOR = new Creator<Classification>() {
        @Override
        public Classification createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Classification.class);
        }

        @Override
        public Classification[] newArray(int size) {
            return new Classification[size];
        }
    };
}
