package com.velleza.smartrobot.entity;

import java.util.List;

/**
 * A group of actions: a type (IsTypeName) or a named list.
 */
public class ActionClassification extends JsonParcelable {
    public boolean IsTypeName;
    public String Name;
    public List<RobotActionInfo> Data;

    public static final Creator<ActionClassification> CREATOR = creator(ActionClassification.class);
}
