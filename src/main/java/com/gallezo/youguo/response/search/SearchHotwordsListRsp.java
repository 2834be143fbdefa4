/*
 * Serializable response holding the search hot words as plain strings, in a list that starts
 * empty.
 */
package com.gallezo.youguo.response.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索热词列表
 */
public class SearchHotwordsListRsp implements Serializable
{
    private static final long serialVersionUID = 5380904107674929493L;
    
    private List<String> hotWordList = new ArrayList<>();
    
    public List<String> getHotWordList()
    {
        // Returns the live list, not a copy; edits change this response.
        return hotWordList;
    }
    
    public void setHotWordList(List<String> hotWordList)
    {
        this.hotWordList = hotWordList;
    }
    
    @Override
    public String toString()
    {
        return "SearchHotwordsListRsp{" + "hotWordList=" + hotWordList + '}';
    }
}
