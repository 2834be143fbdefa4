/*
 * Carries a description of the device as a set of text values that start empty and are filled
 * through setters. Flags such as emulator and root state are kept as strings, not booleans. No
 * getters, equals or toString are declared, so outside this class the values can be read only by
 * reflection, as a JSON serializer does when it sends the object.
 */
package com.gallezo.youguo.entity.common;

import java.io.Serializable;

/**
 * 设备硬件信息实体类
 */
@SuppressWarnings("serial")
public class HardWareInfoEntity implements Serializable {

    /**
     * Every field defaults to "", so a value never set stays an empty string instead of null when
     * the object is serialized.
     */
    private String aid = "";
    private String idfa = "";
    private String brand = "";
    private String resolution = "";
    private String model = "";
    private String ygDeviceId = "";
    private String os = "";
    private String imei = "";
    private String phoneMarker = "";
    /**
     * This is a String, so whatever text the caller passes is stored unchanged, not checked as a
     * true or false value.
     */
    private String isEmulator = "";
    private String cpuType = "";
    private String cpuSpeed = "";
    private String cpuSerial = "";
    private String cpuHardware = "";
    private String cpuAbi = "";
    private String simSerial = "";
    private String serialNo = "";
    private String mac = "";
    private String systemVersion = "";
    private String operator = "";
    private String imsi = "";
    private String networkType = "";
    private String product = "";
    private String blueMac = "";
    /**
     * Like isEmulator, this is free text, not a boolean.
     */
    private String isRoot = "";
    private String simPhone = "";
    private String ssid = "";

    /**
     * Each setter stores its argument without checking it, so null is accepted and replaces the ""
     * default.
     */
    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setYgDeviceId(String ygDeviceId) {
        this.ygDeviceId = ygDeviceId;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setPhoneMarker(String phoneMarker) {
        this.phoneMarker = phoneMarker;
    }

    public void setIsEmulator(String isEmulator) {
        this.isEmulator = isEmulator;
    }

    public void setCpuType(String cpuType) {
        this.cpuType = cpuType;
    }

    public void setCpuSpeed(String cpuSpeed) {
        this.cpuSpeed = cpuSpeed;
    }

    public void setCpuSerial(String cpuSerial) {
        this.cpuSerial = cpuSerial;
    }

    public void setCpuHardware(String cpuHardware) {
        this.cpuHardware = cpuHardware;
    }

    public void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }

    public void setSimSerial(String simSerial) {
        this.simSerial = simSerial;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setBlueMac(String blueMac) {
        this.blueMac = blueMac;
    }

    public void setIsRoot(String isRoot) {
        this.isRoot = isRoot;
    }

    public void setSimPhone(String simPhone) {
        this.simPhone = simPhone;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
