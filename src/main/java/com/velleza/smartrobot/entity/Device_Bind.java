/*
 * Links a login name to a robot serial number, with the robot's details in Dev and flags for
 * enabled and main binding. It is parcelled as its Gson JSON through JsonParcelable.
 */
package com.velleza.smartrobot.entity;

/**
 * A user's binding to a robot: the main guardian or an authorised user.
 */
public class Device_Bind extends JsonParcelable {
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
        // Leaves out Dev, so printing a bind shows only the binding and not the whole device
        // record.
        return "Device_Bind [LoginName=" + LoginName + ", Serialnumber=" + Serialnumber + ", IsMain=" + IsMain
                + ", IsEnable=" + IsEnable + "]";
    }

    public static final Creator<Device_Bind> CREATOR = creator(Device_Bind.class);
}
