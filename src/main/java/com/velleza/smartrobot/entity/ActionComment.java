package com.velleza.smartrobot.entity;

import java.io.Serializable;

/**
 * A comment on an action. CreateTIme is the backend's date text, e.g. "/Date(1500000000000)/".
 */
public class ActionComment implements Serializable {
    public String CreateUser;
    public String CreateTIme;
    public String Context;
}
