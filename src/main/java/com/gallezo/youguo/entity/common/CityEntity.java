/*
 * Represents one city within its province, with coordinates, a selection flag and a list of its
 * counties. Extending BasePickerViewData lets it serve as a picker item, and getPickerViewText
 * gives the picker the city name to show. Two cities with the same non-empty cityId are equal and
 * share that id's hash; otherwise equals and hashCode use the versions inherited from
 * BasePickerViewData.
 */
package com.gallezo.youguo.entity.common;

import android.text.TextUtils;

import com.gallezo.youguo.entity.pickerview.BasePickerViewData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 城市实体类
 */
@SuppressWarnings("serial")
public class CityEntity extends BasePickerViewData implements Serializable {


    /**
     * Fixed serial id for saved city data, which also contains the nested county list.
     */
    private static final long serialVersionUID = -3942969583286976960L;
    private String provinceId = "";
    private String provinceName = "";
    private String cityId = "";
    private String cityName = "";
    /**
     * Coordinates default to 0, so a city whose position was never set reads as 0,0, and nothing
     * here tells that apart from a real zero.
     */
    private double latitude = 0;
    private double longitude = 0;
    private boolean isSelected = false;
    /**
     * Counties of this city, starting as an empty list. The getter returns this same list, and
     * setCountyList keeps the caller's list, so a null there makes getCountyList return null.
     */
    private ArrayList<CountyEntity> countyList = new ArrayList<>();

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof CityEntity) {
            final CityEntity compObj = (CityEntity) obj;
            // Only cityId counts here; province, name and coordinates are ignored, so two entries
            // with cityId "c1" but different names are equal.
            if (!TextUtils.isEmpty(compObj.getCityId())
                    && !TextUtils.isEmpty(this.cityId)
                    && this.cityId.equals(compObj.getCityId())) {
                return true;
            }
        }
        // With no matching non-empty ids, the inherited equals decides.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matching cityIds give the same hash, as equals requires; cities without an id use the
        // inherited hash.
        return TextUtils.isEmpty(cityId) ? super.hashCode() : cityId.hashCode();
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public ArrayList<CountyEntity> getCountyList() {
        return countyList;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String getPickerViewText() {
        return cityName;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCountyList(ArrayList<CountyEntity> countyList) {
        this.countyList = countyList;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        // The quote that closes provinceName opens the next string piece, which gives the same
        // provinceName='…' form as the other fields.
        return "CityEntity{" +
                "provinceId='" + provinceId + '\'' +
                ", provinceName='" + provinceName +
                "', cityId='" + cityId + '\'' +
                ", cityName='" + cityName + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", isSelected=" + isSelected +
                ", countyList=" + countyList +
                '}';
    }
}
