/*
 * Describes one image, either remote (imageUrl and thumbUrl) or a local file (localPath) that gets
 * a fid once uploaded. The two display getters choose what to show by falling back from thumbnail
 * to full image to local path. All fields start as "" so these fallbacks check for empty strings.
 */
package com.gallezo.youguo.entity.common;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 图片实体类：网络图片(imageUrl/thumbUrl)，或待上传的本地图片(localPath)，上传后得到fid
 */
@SuppressWarnings("serial")
public class ImageEntity implements Serializable {

    private String fid = "";
    private String fileName = "";
    private String imageUrl = "";
    private String thumbUrl = "";
    private String localPath = "";
    private String desc = "";

    public String getFid() {
        return fid;
    }

    public String getFileName() {
        return fileName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * 显示用的大图地址：网络地址优先，没有则用本地路径
     */
    public String getImgUrlDisplay() {
        // For example, imageUrl "" and localPath "/sdcard/a.jpg" gives "/sdcard/a.jpg". If both
        // are empty, the result is "".
        return TextUtils.isEmpty(imageUrl) ? localPath : imageUrl;
    }

    /**
     * 显示用的缩略图地址：没有缩略图则用大图地址
     */
    public String getThumbUrlDisplay() {
        // With thumbUrl "" and imageUrl "" this falls through twice and ends at localPath.
        return TextUtils.isEmpty(thumbUrl) ? getImgUrlDisplay() : thumbUrl;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * desc has no getter; it is read back only in toString.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "ImageEntity{" +
                "fid='" + fid + '\'' +
                ", fileName='" + fileName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", localPath='" + localPath + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
