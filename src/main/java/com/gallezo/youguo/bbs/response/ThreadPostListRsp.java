/*
 * Carries one batch of a thread's replies together with a reply count in a serializable response.
 * The count and the list are set independently, and nothing links totalCount to postList.size(),
 * so a response can hold 20 posts with a totalCount of 135.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.PostEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛贴回帖列表服务应答类>
 */
public class ThreadPostListRsp implements Serializable {

    /**
     * Int markers 1 and 2 are declared on the class, but no field of this class stores a type.
     */
    public static final int TYPE_FIRST = 1;

    public static final int TYPE_SECOND = 2;

	private static final long serialVersionUID = 2509531969662807768L;

    /**
     * <贴内的所有回帖数>
     */
    private int totalCount = 0;

    /**
     * <贴内的所有回帖>
     */
    private List<PostEntity> postList = new ArrayList<PostEntity>();

    /**
     * get贴内的所有回帖
     * @return 贴内的所有回帖
     */
    public List<PostEntity> getPostList() {
        return postList;
    }

    /**
     * get贴内的所有回帖数
     * @return 贴内的所有回帖数
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * set贴内的所有回帖
     * @param postList 贴内的所有回帖
     */
    public void setPostList(List<PostEntity> postList) {
        this.postList = postList;
    }

    /**
     * set贴内的所有回帖数
     * @param totalCount 贴内的所有回帖数
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public String toString() {
        // Prints the count under the key "totleCount", followed by the list.
        return "BBSThreadPostListRsp{" +
                "totleCount=" + totalCount +
                ", postList=" + postList +
                '}';
    }
	
}
