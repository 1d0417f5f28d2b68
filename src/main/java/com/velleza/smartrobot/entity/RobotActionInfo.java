package com.velleza.smartrobot.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * An action in the action library.
 */
public class RobotActionInfo implements Parcelable {
    public String _id;
    public String Name;
    public String Img_url;
    public int DownCount;
    public int FabulousCount;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RobotActionInfo)) return false;
        RobotActionInfo other = (RobotActionInfo) o;
        return _id != null ? _id.equals(other._id) : other._id == null && Name != null && Name.equals(other.Name);
    }

    @Override
    public int hashCode() {
        return _id != null ? _id.hashCode() : (Name != null ? Name.hashCode() : 0);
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

    public static final Creator<RobotActionInfo> CREATOR = new Creator<RobotActionInfo>() {
        @Override
        public RobotActionInfo createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), RobotActionInfo.class);
        }

        @Override
        public RobotActionInfo[] newArray(int size) {
            return new RobotActionInfo[size];
        }
    };
}
