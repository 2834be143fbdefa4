/*
 * Describes one forum topic as a serializable bean: id, name, description, follow state, tag,
 * counts and share fields. Every field starts as an empty string, false or zero and changes only
 * through its setter. hasId and hasTitle report whether the id and the name are non-empty, and
 * ThreadEntity.canDisplayTopicInfo needs both before it shows a thread's topic. No equals is
 * defined here, so two topics are equal only when they are the same instance.
 */
package com.gallezo.youguo.entity.bbs;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 话题实体类
 */
@SuppressWarnings("serial")
public class TopicEntity implements Serializable {


    /**
     * Fixed serial id that keeps serialized topics readable, including those stored inside a
     * serialized ThreadEntity.
     */
    private static final long serialVersionUID = -7963443780474241359L;
    private String id = "";
    private String name = "";
    private String desc = "";
    private boolean isFollow = false;
    private int tag = 0;
    private int threadCount = 0;
    private int followCount = 0;

    private String shareImg = "";
    private String shareTitle = "";
    private String shareUrl = "";
    private String shareDesc = "";


    public String getDesc() {
        return desc;
    }

    public int getFollowCount() {
        return followCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public String getShareImg() {
        return shareImg;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getTag() {
        return tag;
    }

    public int getThreadCount() {
        return threadCount;
    }

    /**
     * False for both "" and null, because TextUtils.isEmpty treats null as empty.
     */
    public boolean hasId() {
        return !TextUtils.isEmpty(id);
    }

    /**
     * Checks name, since the class has no title field; a name of "" or null gives false and makes
     * canDisplayTopicInfo on the owning thread false.
     */
    public boolean hasTitle() {
        return !TextUtils.isEmpty(name);
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    @Override
    public String toString() {
        // Prints every field, with string values in single quotes, e.g. id='7', name='Pets'.
        return "TopicEntity{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", isFollow=" + isFollow +
                ", tag=" + tag +
                ", threadCount=" + threadCount +
                ", followCount=" + followCount +
                ", shareImg='" + shareImg + '\'' +
                ", shareTitle='" + shareTitle + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", shareDesc='" + shareDesc + '\'' +
                '}';
    }
}
