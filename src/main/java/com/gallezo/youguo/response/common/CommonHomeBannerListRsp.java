/*
 * Serializable response holding the list of banner ad entities; the list starts empty rather than
 * null.
 */
package com.gallezo.youguo.response.common;

import com.gallezo.youguo.entity.common.AdsEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Banner信息列表
 */
public class CommonHomeBannerListRsp implements Serializable
{
    private static final long serialVersionUID = 5907998635618421516L;
    
    private List<AdsEntity> adsList = new ArrayList<>();
    
    public List<AdsEntity> getAdsList()
    {
        // Returns the stored list itself, so adding or removing items changes this response.
        return adsList;
    }
    
    public void setAdsList(List<AdsEntity> adsList)
    {
        this.adsList = adsList;
    }
    
    @Override
    public String toString()
    {
        return "CommonHomeBannerListRsp{" + "adsList=" + adsList + '}';
    }
}
