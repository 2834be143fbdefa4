/*
 * Serializable user profile whose string fields default to empty and whose gender code maps to a
 * display label. Two instances are equal when both have the same non-empty user id; otherwise
 * equality falls back to object identity, and hashCode follows the same rule so the pair stays
 * consistent in hash collections. LoginUserInfoEntity stores this object as Gson JSON and also
 * builds it directly from the id, name and phone fields.
 */
package com.gallezo.youguo.entity.user;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * @类描述: 用户实体类
 */
public class UserInfoEntity implements Serializable {

    private static final long serialVersionUID = 816563947675365593L;

    /**
     * Codes stored in userGender; getDisplayUserGender maps each of them to one of the labels
     * below.
     */
    public static final String GENDER_TYPE_FEMALE = "0";
    public static final String GENDER_TYPE_MALE = "1";
    public static final String GENDER_TYPE_SECRET = "2";

    public static final String GENDER_DISPLAY_FEMALE = "女";
    public static final String GENDER_DISPLAY_MALE = "男";
    public static final String GENDER_DISPLAY_SECRET = "保密";

    private String userId = "";
    private String userName = "";
    private String phoneNumber = "";
    private String userPortrait = "";
    private String birth = "";
    /**
     * A new instance therefore reports the female code and label until the gender is set.
     */
    private String userGender = GENDER_TYPE_FEMALE;
    /**
     * Written by getDisplayUserGender; it keeps its last value when the code is not one of the
     * three known codes.
     */
    private String displayUserGender = "";
    private String userCityID = "";
    private String userCityName = "";
    private String groupTitle = "";//用户身份
    private String groupTitleColor = "";

    /**
     * Counts start at 0.
     */
    private int favCount;
    private int publishCount;
    private int attentionCount;

    //是否是当前主导者
    private boolean isLeader = false;

    public UserInfoEntity() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            // Object.equals is reference equality, so null and non-UserInfoEntity arguments give
            // false.
            return super.equals(obj);
        }

        if (!(obj instanceof UserInfoEntity)) {
            return super.equals(obj);
        }

        UserInfoEntity userInfoEntity = (UserInfoEntity) obj;
        // Two instances with id "7" are equal whatever their other fields hold; two with empty ids
        // are equal only if they are the same object.
        if (!TextUtils.isEmpty(userInfoEntity.getUserId())
                && !TextUtils.isEmpty(userId)
                && userId.equals(userInfoEntity.getUserId())) {
            return true;
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Matches equals: a non-empty user id decides the hash, otherwise identity is used.
        if (!TextUtils.isEmpty(userId)) {
            return userId.hashCode();
        }
        return super.hashCode();
    }

    public int getAttentionCount() {
        return attentionCount;
    }

    public String getBirth() {
        return birth;
    }

    public String getDisplayUserGender() {
        // A null userGender, from setUserGender(null) or from JSON, throws NullPointerException
        // here.
        if (userGender.equals(GENDER_TYPE_FEMALE)) {
            displayUserGender = GENDER_DISPLAY_FEMALE;
        } else if (userGender.equals(GENDER_TYPE_MALE)) {
            displayUserGender = GENDER_DISPLAY_MALE;
        } else if (userGender.equals(GENDER_TYPE_SECRET)) {
            displayUserGender = GENDER_DISPLAY_SECRET;
        }
        return displayUserGender;
    }

    public int getFavCount() {
        return favCount;
    }


    public String getGroupTitle() {
        return groupTitle;
    }

    public String getGroupTitleColor() {
        return groupTitleColor;
    }


    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getPublishCount() {
        return publishCount;
    }

    public String getUserCityID() {
        return userCityID;
    }

    public String getUserCityName() {
        return userCityName;
    }

    public String getUserGender() {
        return userGender;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPortrait() {
        return userPortrait;
    }

    public boolean isEffective() {
        // Uses the same non-empty id test that equals and hashCode rely on.
        return !TextUtils.isEmpty(userId);
    }

    public boolean isLeader() {
        return isLeader;
    }

    public void setAttentionCount(int attentionCount) {
        this.attentionCount = attentionCount;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public void setGroupTitleColor(String groupTitleColor) {
        this.groupTitleColor = groupTitleColor;
    }

    public void setLeader(boolean leader) {
        isLeader = leader;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPublishCount(int publishCount) {
        this.publishCount = publishCount;
    }

    public void setUserCityID(String userCityID) {
        this.userCityID = userCityID;
    }

    public void setUserCityName(String userCityName) {
        this.userCityName = userCityName;
    }

    public void setUserGender(String userGender) {
        // Any string is accepted; only "0", "1" and "2" get a display label.
        this.userGender = userGender;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPortrait(String userPortrait) {
        this.userPortrait = userPortrait;
    }

    @Override
    public String toString() {
        // Leaves out displayUserGender, the three counts and the leader flag.
        return "UserInfoEntity{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", userPortrait='" + userPortrait + '\'' +
                ", birth='" + birth + '\'' +
                ", userGender='" + userGender + '\'' +
                ", userCityID='" + userCityID + '\'' +
                ", userCityName='" + userCityName + '\'' +
                ", groupTitle='" + groupTitle + '\'' +
                ", groupTitleColor='" + groupTitleColor + '\'' +
                '}';
    }
}
