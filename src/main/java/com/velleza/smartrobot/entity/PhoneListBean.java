/*
 * One entry of the robot's phone book: contact name, number and iconStr. It is parcelled as its
 * Gson JSON through JsonParcelable, so the private field names are the keys written and read back.
 */
package com.velleza.smartrobot.entity;

/**
 * An entry of the robot's phone book.
 */
public class PhoneListBean extends JsonParcelable {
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

    public static final Creator<PhoneListBean> CREATOR = creator(PhoneListBean.class);
}
