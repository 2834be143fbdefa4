/*
 * Serializable system configuration response carrying the sales platform list, the bank list and a
 * hot-words string. The lists start empty and the string starts as "", so getters return non-null
 * values unless a setter was passed null.
 */
package com.gallezo.youguo.response.common;

import com.gallezo.youguo.entity.common.BankEntity;
import com.gallezo.youguo.entity.common.TypeEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 系统配置响应
 */
public class CommonConfigRsp implements Serializable
{
    
    private static final long serialVersionUID = 5554460312102847354L;
    
    // 销售平台
    private ArrayList<TypeEntity> salePlatform = new ArrayList<>();
    
    // 银行列表
    private ArrayList<BankEntity> bankList = new ArrayList<>();
    
    // 热搜词
    private String hotWords = "";
    
    /**
     * Returns the stored list itself, not a copy, so a caller's edits change this response.
     */
    public ArrayList<BankEntity> getBankList()
    {
        return bankList;
    }
    
    public String getHotWords()
    {
        return hotWords;
    }
    
    public ArrayList<TypeEntity> getSalePlatform()
    {
        return salePlatform;
    }
    
    public void setBankList(ArrayList<BankEntity> bankList)
    {
        this.bankList = bankList;
    }
    
    public void setHotWords(String hotWords)
    {
        this.hotWords = hotWords;
    }
    
    public void setSalePlatform(ArrayList<TypeEntity> salePlatform)
    {
        this.salePlatform = salePlatform;
    }
    
    @Override
    public String toString()
    {
        // hotWords is wrapped in single quotes, so an empty value prints as hotWords='' and is
        // still visible in logs.
        return "CommonConfigRsp{" + "salePlatform=" + salePlatform + ", bankList=" + bankList + ", hotWords='" + hotWords + '\'' + '}';
    }
}
