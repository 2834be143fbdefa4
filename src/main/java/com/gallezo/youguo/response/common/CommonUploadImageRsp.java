/*
 * Serializable image-upload response holding the uploaded image entities in a list that starts
 * empty, plus two upload type constants.
 */
package com.gallezo.youguo.response.common;

import com.gallezo.youguo.entity.common.ImageEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片上传
 */
public class CommonUploadImageRsp implements Serializable
{
    private static final long serialVersionUID = 6805557604657131181L;
    
    /**
     * Type codes offered to callers; this response does not store which type was used.
     */
    public final static int UPLOAD_TYPE_BASE = 0;
    public final static int UPLOAD_TYPE_ALT = 1;
    
    private List<ImageEntity> imgList = new ArrayList<>();
    
    public List<ImageEntity> getImgList()
    {
        return imgList;
    }
    
    public void setImgList(List<ImageEntity> imgList)
    {
        this.imgList = imgList;
    }
    
    @Override
    public String toString()
    {
        return "CommonUploadImageRsp{" + "imgList=" + imgList + '}';
    }
}
