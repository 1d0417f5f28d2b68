/*
 * Action from the action library. Its identity for equals and hashCode is its _id, or its Name
 * when no _id is present, so it works as a key in sets and maps.
 */
package com.velleza.smartrobot.entity;

/**
 * An action in the action library.
 */
public class RobotActionInfo extends JsonParcelable {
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
        // Two actions are equal when their _id values match. Only when both _id values are null
        // are their names compared, and a null Name never equals anything.
        return _id != null ? _id.equals(other._id) : other._id == null && Name != null && Name.equals(other.Name);
    }

    @Override
    public int hashCode() {
        // Matches equals: objects with an _id hash by it, and objects without one hash by Name.
        return _id != null ? _id.hashCode() : (Name != null ? Name.hashCode() : 0);
    }

    public static final Creator<RobotActionInfo> CREATOR = creator(RobotActionInfo.class);
}
