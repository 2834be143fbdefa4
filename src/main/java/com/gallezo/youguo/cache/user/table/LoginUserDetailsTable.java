/*
 * Maps a database table, through the lib.db annotations, that keeps one row per user id with that
 * user's details held in a single string column.
 */
package com.gallezo.youguo.cache.user.table;

import lib.db.annotation.Column;
import lib.db.annotation.Id;
import lib.db.annotation.Table;
import lib.db.annotation.Unique;

import java.io.Serializable;

@Table(name = LoginUserDetailsTable.TABLE_NAME)
public class LoginUserDetailsTable implements Serializable {

    public static final String TABLE_NAME = "userdetailsv11_615_190819";
    public static final String ID_COLUMN = "_id";
    public static final String UID_COLUMN = "uid";
    public static final String USER_INFO_COLUMN = "userInfo";

    /**
     * Primary key. The uid column is also unique, so each user id has at most one row.
     */
    @Id
    @Column(column = ID_COLUMN)
    @Unique
    private int id;

    @Column(column = UID_COLUMN)
    @Unique
    private String uid;

    /**
     * Defaults to an empty string, so a new row is non-null unless setUserInfo passes null.
     * toString prints "null" for that case.
     */
    @Column(column = USER_INFO_COLUMN)
    private String userInfo = "";

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }


    public String getUserInfo() {
        return userInfo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        return "LoginUserDetailsTable{" +
                "id=" + id +
                ", uid='" + uid +
                ", userInfo='" + (userInfo == null ? "null" : userInfo) +
                '}';
    }
}
