/*
 * The signed-in user's account: the profile fields the login reply fills, plus the logined flag
 * and lastLoginedTime kept by the app, and the call-service client. VellezaConfig stores it as
 * JSON under CurUser. There, checkLogin reads logined and getCurLoginName reads LoginName.
 */
package com.velleza.smartrobot.entity;

import com.yzx.im_demo.userdata.UcsClient;

import java.io.Serializable;

/**
 * The signed-in user, as the backend's login returns it plus what the app keeps locally.
 */
public class VellezaUser implements Serializable {
    private String LoginName;
    private String Account;
    private String Pwd;
    private String NickName;
    private String Phone;
    private String Email;
    private String Sex;
    private String Birthday;
    /**
     * isLoggedIn only needs a stored user, but checkLogin also needs this flag to be true. So a
     * stored user with logined false counts as logged in for the first check and not for the
     * second.
     */
    private boolean logined;
    private long lastLoginedTime;
    /**
     * The user's account on the call service.
     */
    public UcsClient mUcsClient;

    /**
     * LoginName has no setter, so only deserialisation fills it.
     */
    public String getLoginName() {
        return LoginName;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getPwd() {
        return Pwd;
    }

    public void setPwd(String pwd) {
        Pwd = pwd;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getEmail() {
        return Email;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    public long getLastLoginedTime() {
        return lastLoginedTime;
    }

    public void setLastLoginedTime(long lastLoginedTime) {
        this.lastLoginedTime = lastLoginedTime;
    }
}
