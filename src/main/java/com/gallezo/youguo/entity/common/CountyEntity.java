/*
 * A county row for the region picker that also holds its parent city's name and code. The picker
 * shows countyName through getPickerViewText. The other values are written only by setters and
 * read back only in toString.
 */
package com.gallezo.youguo.entity.common;

import com.gallezo.youguo.entity.pickerview.BasePickerViewData;

import java.io.Serializable;

/**
 * 区县实体类
 */
@SuppressWarnings("serial")
public class CountyEntity extends BasePickerViewData implements Serializable {

    /**
     * Each field starts as "", so toString prints '' rather than null unless a setter stores null.
     */
    private String cityName = "";
    private String cityCode = "";
    private String countyName = "";
    private String countyCode = "";

    @Override
    public String getPickerViewText() {
        return countyName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    @Override
    public String toString() {
        return "CountyEntity{" +
                "cityName='" + cityName + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", countyName='" + countyName + '\'' +
                ", countyCode='" + countyCode + '\'' +
                '}';
    }
}
