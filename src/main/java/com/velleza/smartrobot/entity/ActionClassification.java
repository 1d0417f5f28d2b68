package com.velleza.smartrobot.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * A group of actions: a type (IsTypeName) or a named list.
 */
public class ActionClassification implements Parcelable {
    public boolean IsTypeName;
    public String Name;
    public List<RobotActionInfo> Data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcelled as its JSON form, the same form the server sends.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<ActionClassification> CREATOR = new Creator<ActionClassification>() {
        @Override
        public ActionClassification createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), ActionClassification.class);
        }

        @Override
        public ActionClassification[] newArray(int size) {
            return new ActionClassification[size];
        }
    };
}
