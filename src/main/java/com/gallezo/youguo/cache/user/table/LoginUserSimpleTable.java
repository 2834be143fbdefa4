/*
 * Maps a table, through the lib.db annotations, that holds a short login record per user id: name,
 * phone, token and login time. String columns start as empty strings and loginTime starts at 0.
 * equals compares these fields by value.
 */
package com.gallezo.youguo.cache.user.table;

import android.text.TextUtils;

import lib.db.annotation.Column;
import lib.db.annotation.Id;
import lib.db.annotation.Table;
import lib.db.annotation.Unique;

import java.io.Serializable;

@Table(name = LoginUserSimpleTable.TABLE_NAME)
public class LoginUserSimpleTable implements Serializable {

    public static final String TABLE_NAME = "usersimplev1_602_180326";
    public static final String ID_COLUMN = "_id";
    public static final String UID_COLUMN = "uid";
    public static final String BUID_COLUMN = "buid";
    public static final String USER_NAME_COLUMN = "userName";
    public static final String PHONE_COLUMN = "phone";
    public static final String TOKEN_COLUMN = "token";

    public static final String LOGIN_TIME_COLUMN = "loginTime";

    @Id
    @Column(column = ID_COLUMN)
    @Unique
    private int id;

    /**
     * Unique, so each user id has at most one row. hasUid treats null and empty alike as no id.
     */
    @Column(column = UID_COLUMN)
    @Unique
    private String uid;

    @Column(column = USER_NAME_COLUMN)
    private String userName = "";

    @Column(column = PHONE_COLUMN)
    private String phoneNumber = "";

    @Column(column = TOKEN_COLUMN)
    private String token = "";

    @Column(column = LOGIN_TIME_COLUMN)
    private long loginTime = 0;

    public int getId() {
        return id;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
    /**
     * Compares uid, userName, phoneNumber, token and loginTime but not the row id, so two rows
     * with different ids can be equal. A null field on this object is skipped: a record with a
     * null uid equals one with any uid when the other fields match, while the reverse comparison
     * returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof LoginUserSimpleTable)) {
            return false;
        }

        LoginUserSimpleTable otherLoginUserDb = (LoginUserSimpleTable) obj;

        if (uid != null && !uid.equals(otherLoginUserDb.getUid())) {
            return false;
        }

        if (userName != null && !userName.equals(otherLoginUserDb.getUserName())) {
            return false;
        }

        if (phoneNumber != null && !phoneNumber.equals(otherLoginUserDb.getPhoneNumber())) {
            return false;
        }

        if (token != null && !token.equals(otherLoginUserDb.getToken())) {
            return false;
        }

        // loginTime is a primitive, so it is compared on every call with no null check.
        if (loginTime != otherLoginUserDb.getLoginTime()) {
            return false;
        }

        return true;
    }




    public String getUserName() {
        return userName;
    }

    public boolean hasUid() {
        return !TextUtils.isEmpty(uid);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "LoginUserSimpleTable{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", userName='" + userName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", token='" + token + '\'' +
                ", loginTime=" + loginTime +
                '}';
    }
}
