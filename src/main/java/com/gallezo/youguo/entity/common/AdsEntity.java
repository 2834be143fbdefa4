/*
 * Carries one ad: its id, title, remark, image and jump addresses, slot code, optional string
 * parameters and a list of images. Parameters are added one at a time through addParam, which
 * creates the map on first use, or are replaced all at once through setParamsMap. Two ads with the
 * same non-empty adId are equal and share that id's hash, and ads without an id compare by
 * identity.
 */
package com.gallezo.youguo.entity.common;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告实体类
 */
@SuppressWarnings("serial")
public class AdsEntity implements Serializable {

    private String adId = "";
    private String title = "";
    private String remark = "";
    private String imageUrl = "";
    private String jumpUrl = "";
    private String slotCode = "";
    /**
     * Stays null until addParam or setParamsMap runs, so getParamsMap can return null and callers
     * must check for it.
     */
    private Map<String, String> paramsMap = null;
    /**
     * Starts empty; getImageList returns this same list, and setImageList replaces it with the
     * caller's list.
     */
    private ArrayList<ImageEntity> imageList = new ArrayList<>();

    /**
     * Creates a HashMap on the first call, then stores the pair. A repeated key overwrites the old
     * value: addParam("a","1") then addParam("a","2") leaves a=2. After setParamsMap(null), the
     * next call starts a new empty map.
     */
    public void addParam(String key, String value) {
        if (paramsMap == null) {
            paramsMap = new HashMap<>();
        }
        paramsMap.put(key, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof AdsEntity) {
            final AdsEntity compObj = (AdsEntity) obj;
            // Equal only when both adIds are non-empty and match, whatever the titles, images or
            // parameters hold.
            if (!TextUtils.isEmpty(compObj.getAdId())
                    && !TextUtils.isEmpty(this.adId)
                    && this.adId.equals(compObj.getAdId())) {
                return true;
            }
        }
        // With no match, Object.equals applies, so the two must be the same instance.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: matching adIds hash alike, and ads without an id use the identity
        // hash.
        return TextUtils.isEmpty(adId) ? super.hashCode() : adId.hashCode();
    }

    public String getAdId() {
        return adId;
    }

    public ArrayList<ImageEntity> getImageList() {
        return imageList;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public Map<String, String> getParamsMap() {
        return paramsMap;
    }

    public String getRemark() {
        return remark;
    }

    public String getSlotCode() {
        return slotCode;
    }

    public String getTitle() {
        return title;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setImageList(ArrayList<ImageEntity> imageList) {
        this.imageList = imageList;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /**
     * Keeps the caller's map itself, so later addParam calls write into that same map.
     */
    public void setParamsMap(Map<String, String> paramsMap) {
        this.paramsMap = paramsMap;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSlotCode(String slotCode) {
        this.slotCode = slotCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints every field; a paramsMap that was never created prints as null.
        return "AdsEntity{" +
                "adId='" + adId + '\'' +
                ", title='" + title + '\'' +
                ", remark='" + remark + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", slotCode='" + slotCode + '\'' +
                ", paramsMap=" + paramsMap +
                ", imageList=" + imageList +
                '}';
    }
}
