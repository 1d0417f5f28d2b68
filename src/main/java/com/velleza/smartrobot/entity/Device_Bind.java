package com.velleza.smartrobot.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A user's binding to a robot: the main guardian or an authorised user.
 */
public class Device_Bind implements Parcelable {
    public Device Dev;
    public String LoginName;
    public String Serialnumber;
    public boolean IsEnable;
    public boolean IsMain;

    public Device getDev() {
        return Dev;
    }

    public boolean getIsMain() {
        return IsMain;
    }

    public void setIsEnable(boolean isEnable) {
        IsEnable = isEnable;
    }

    @Override
    public String toString() {
        return "Device_Bind [LoginName=" + LoginName + ", Serialnumber=" + Serialnumber + ", IsMain=" + IsMain
                + ", IsEnable=" + IsEnable + "]";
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

    public static final Creator<Device_Bind> CREATOR = new Creator<Device_Bind>() {
        @Override
        public Device_Bind createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Device_Bind.class);
        }

        @Override
        public Device_Bind[] newArray(int size) {
            return new Device_Bind[size];
        }
    };
}
