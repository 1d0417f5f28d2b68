package com.velleza.smartrobot.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * An entry of the robot's phone book.
 */
public class PhoneListBean implements Parcelable {
    private String contactName;
    private String contactNumber;
    private String iconStr;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getIconStr() {
        return iconStr;
    }

    public void setIconStr(String iconStr) {
        this.iconStr = iconStr;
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

    public static final Creator<PhoneListBean> CREATOR = new Creator<PhoneListBean>() {
        @Override
        public PhoneListBean createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), PhoneListBean.class);
        }

        @Override
        public PhoneListBean[] newArray(int size) {
            return new PhoneListBean[size];
        }
    };
}
