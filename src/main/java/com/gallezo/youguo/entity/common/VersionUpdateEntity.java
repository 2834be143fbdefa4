/*
 * Describes an available app update: version code and name, an int type, a cache-clearing flag,
 * notes, a download url and the file's MD5. isEffective is the only check here, and it looks at
 * just the name and the url. The meaning of type and cleanCache is left to the code that reads
 * them.
 */
package com.gallezo.youguo.entity.common;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 版本更新实体类
 */
@SuppressWarnings("serial")
public class VersionUpdateEntity implements Serializable {

    private int appVersionCode = 0;
    private String versionName = "";
    private int type = 0;
    private boolean cleanCache = false;
    private String desc = "";
    private String url = "";
    private String fileMd5 = "";

    /**
     * 版本号和下载链接都不为空才有效
     */
    public boolean isEffective() {
        // For example, versionName set but url "" gives false. appVersionCode plays no part, so a
        // code of 0 with both strings set still counts as valid.
        return !TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(url);
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getType() {
        return type;
    }

    public boolean isCleanCache() {
        return cleanCache;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCleanCache(boolean cleanCache) {
        this.cleanCache = cleanCache;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    @Override
    public String toString() {
        return "VersionUpdateEntity{" +
                "appVersionCode=" + appVersionCode +
                ", versionName='" + versionName + '\'' +
                ", type=" + type +
                ", cleanCache=" + cleanCache +
                ", desc='" + desc + '\'' +
                ", url='" + url + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                '}';
    }
}
