/*
 * Holds the login session: token, login time and the user's profile. It converts the session to
 * and from two database rows. The simple row carries the token, time, id, phone and name; the
 * details row carries the whole profile as Gson JSON. The row-based constructor prefers the parsed
 * JSON and falls back to a minimal profile built from the simple row. deepClone copies the object
 * through Java serialization, which works only while UserInfoEntity stays Serializable.
 */
package com.gallezo.youguo.entity.user;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallezo.youguo.cache.user.table.LoginUserDetailsTable;
import com.gallezo.youguo.cache.user.table.LoginUserSimpleTable;
import com.gallezo.youguo.util.LogController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * @类描述: 登录用户类、项目中的现有user通用
 */
public class LoginUserInfoEntity implements Serializable {
    private static final long serialVersionUID = 7031407826122693716L;
    private static final String TAG = "LoginUserInfoEntity";

    /**
     * isGuide treats a profile with exactly this id as a guest.
     */
    public static final String DEFAULT_UID = "gallezo!@#$";     //默认未登录的id

    private String token = "";
    private long loginTime = 0;
    private UserInfoEntity userInfo = null;

    /**
     * 利用ObjectOutputStream深拷贝
     *
     * @return
     */
    public Object deepClone() throws IOException, ClassNotFoundException {
        // Writes the object to an in-memory byte array and reads it back, so userInfo is copied
        // too; the caller must cast the result.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);

        oos.writeObject(this); // 将当前对象写入流

        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bis);

        return ois.readObject(); // 从流中读取对象
    }

    public LoginUserDetailsTable getDbTableUserDetails() {
        LoginUserDetailsTable dbTableUserInfoDetails = new LoginUserDetailsTable();
        // With no profile the uid is the empty string and the JSON column is left unset.
        dbTableUserInfoDetails.setUid(userInfo != null ? userInfo.getUserId() : "");
        if (userInfo != null) {
            dbTableUserInfoDetails.setUserInfo(new Gson().toJson(userInfo));
        }
        return dbTableUserInfoDetails;
    }

    public LoginUserSimpleTable getDbTableUserSimple() {
        LoginUserSimpleTable dbTableUserSimple = new LoginUserSimpleTable();

        dbTableUserSimple.setToken(token);
        dbTableUserSimple.setLoginTime(loginTime);
        // Each profile column falls back to the empty string when userInfo is null.
        dbTableUserSimple.setUid(userInfo != null ? userInfo.getUserId() : "");
        dbTableUserSimple.setPhoneNumber(userInfo != null ? userInfo.getPhoneNumber() : "");
        dbTableUserSimple.setUserName(userInfo != null ? userInfo.getUserName() : "");

        return dbTableUserSimple;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public String getToken() {
        return token;
    }

    public UserInfoEntity getUserInfo() {
        return userInfo;
    }

    /**
     * 是否为游客
     *
     * @return true为游客，false 不是游客。
     */
    public boolean isGuide() {
        // A session with no profile also counts as a guest.
        return userInfo == null || DEFAULT_UID.equals(userInfo.getUserId());
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserInfo(UserInfoEntity userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        return  "LoginUserInfoEntity{" +
                "token='" + token + "'" +
                ", loginTime=" + loginTime +
                ", userInfo=" + userInfo +
                '}';
    }

    public LoginUserInfoEntity() {
    }

    /**
     * 从数据库加载
     */
    public LoginUserInfoEntity(LoginUserSimpleTable dbTableUserSimple,
                               LoginUserDetailsTable dbTableUserInfoDetails) {
        // Empty defaults mean that a missing simple row leaves userId empty, so the fallback at
        // the end builds nothing.
        String userName = "";
        String userPhone = "";
        String userId = "";
        LogController.debugWithTag(TAG, "LoginUserInfoEntity create simple = " + dbTableUserSimple + ", details = " + dbTableUserInfoDetails);
        if (dbTableUserSimple != null) {
            token = dbTableUserSimple.getToken();
            loginTime = dbTableUserSimple.getLoginTime();
            userId = dbTableUserSimple.getUid();
            userName = dbTableUserSimple.getUserName();
            userPhone = dbTableUserSimple.getPhoneNumber();
        }
        if (dbTableUserInfoDetails != null) {
            // A details row with no JSON, or a null uid from the simple row, is not parsed here;
            // the fallback below may still build a user from the simple row's id and name.
            if (userId == null || TextUtils.isEmpty(dbTableUserInfoDetails.getUserInfo())) {
                LogController.warnWithTag(TAG, "update LoginUserInfoEntity " + "details info from detailsDb failed, userId is invalid," +
                        dbTableUserInfoDetails);
            } else if (!TextUtils.isEmpty(dbTableUserInfoDetails.getUserInfo())) {
                // Gson throws JsonSyntaxException on malformed JSON, and the exception leaves this
                // constructor.
                userInfo = new Gson().fromJson(dbTableUserInfoDetails.getUserInfo(), UserInfoEntity.class);
            }
        }
        // For example, a simple row with id "42" and name "a" and no usable details yields a
        // profile with id "42", name "a" and the row's phone number; all other fields keep their
        // defaults.
        if (userInfo == null && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName)) {
            userInfo = new UserInfoEntity();
            userInfo.setUserId(userId);
            userInfo.setUserName(userName);
            userInfo.setPhoneNumber(userPhone);
        }
    }

}
