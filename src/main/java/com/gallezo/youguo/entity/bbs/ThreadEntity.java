/*
 * Holds one forum thread as a serializable bean: its text, counters, flags, share fields, author,
 * topic, optional sale and question parts, groups and images. Values go in and come out only
 * through plain getters and setters with no checks, so the entity holds whatever a caller or
 * parser gives it. Identity rests on tid: two instances with the same non-empty tid are equal and
 * hash alike, while threads with no tid fall back to object identity. canDisplayTopicInfo links
 * the thread to TopicEntity and needs that topic's id and name to be non-empty.
 */
package com.gallezo.youguo.entity.bbs;

import android.text.TextUtils;

import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class ThreadEntity implements Serializable {
    public static final String CACHE_TAG_THREAD_READ = "bbs_thread_read_state";

    /**
     * 普通帖子
     */
    public static final int TYPE_THREAD = 1;
    /**
     * 出售闲置商品
     */
    public static final int TYPE_SALE = 2;
    /**
     * 提问
     */
    public static final int TYPE_QUESTION = 3;
    /**
     * 回答提问
     */
    public static final int TYPE_ANSWER = 4;


    /**
     * Fixed serial id, so serialized threads still load after the class is rebuilt; changing it
     * makes data written under the old id fail to deserialize.
     */
    private static final long serialVersionUID = -4634760803212875952L;
    /**
     * Thread id and the only key that equals and hashCode look at; the empty default counts as
     * having no id.
     */
    private String tid = "";
    private String title = "";
    private String content = "";
    /**
     * Thread kind. The default 0 matches none of TYPE_THREAD (1) through TYPE_ANSWER (4), so a
     * thread that never had its type set belongs to none of them.
     */
    private int type = 0;
    private int viewCount = 0;   // 浏览数
    private int postCount = 0;   // 评论（回帖）数量
    private int likeCount = 0;
    private long creatTime = 0;
    private int status = 0;
    private boolean isHot = false;//是否是热点
    private boolean isSticky = false;//是否置顶
    private boolean isLike = false;//是否已点赞
    private boolean isFavorite = false;
    private boolean isRead = false;

    /**
     * Share fields start as empty strings, so their getters return non-null text unless a setter
     * is given null.
     */
    private String shareImg = "";
    private String shareTitle = "";
    private String shareUrl = "";
    private String shareDesc = "";

    /**
     * The linked objects start as null and stay null until set, so callers must check them first;
     * canDisplayTopicInfo does this for topic.
     */
    private UserInfoEntity user = null;
    private TopicEntity topic = null;
    private SaleEntity sale = null;
    private QuestionEntity question = null;
    /**
     * Both lists start empty rather than null, and the getters return these same list objects, so
     * adding to a returned list changes the thread itself.
     */
    private List<GroupEntity> groupList = new ArrayList<>();
    private List<ImageEntity> imgList = new ArrayList<>();

    /**
     * True only when a topic is attached and both its id and its name are non-empty (hasTitle
     * tests the name); a topic with id "5" and name "" gives false.
     */
    public boolean canDisplayTopicInfo() {
        return topic != null && topic.hasId() && topic.hasTitle();
    }

    /**
     * 判断相同的帖子（tid相同），否则按默认规则比较。
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ThreadEntity) {
            final ThreadEntity compObj = (ThreadEntity) obj;
            // Matching tids decide equality only when both sides have a non-empty tid; two threads
            // with tid "t1" are equal even if every other field differs.
            if (!TextUtils.isEmpty(compObj.getTid())
                    && !TextUtils.isEmpty(this.tid)
                    && this.tid.equals(compObj.getTid())) {
                return true;
            }
        }
        // Otherwise Object.equals applies, so threads with empty or different tids are equal only
        // when they are the same instance.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal non-empty tids give equal hashes, and threads without an id
        // use the identity hash. The hash changes with tid, so set tid before the thread goes into
        // a HashSet or becomes a HashMap key.
        return TextUtils.isEmpty(tid) ? super.hashCode() : tid.hashCode();
    }

    public String getContent() {
        return content;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public List<GroupEntity> getGroupList() {
        return groupList;
    }

    public List<ImageEntity> getImgList() {
        return imgList;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getPostCount() {
        return postCount;
    }

    public QuestionEntity getQuestion() {
        return question;
    }

    public SaleEntity getSale() {
        return sale;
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

    public int getStatus() {
        return status;
    }

    public String getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public TopicEntity getTopic() {
        return topic;
    }

    public int getType() {
        return type;
    }

    public UserInfoEntity getUser() {
        return user;
    }

    public int getViewCount() {
        return viewCount;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isHot() {
        return isHot;
    }

    public boolean isLike() {
        return isLike;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isSticky() {
        return isSticky;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * Stores the caller's list itself, not a copy; passing null makes getGroupList return null
     * instead of an empty list.
     */
    public void setGroupList(List<GroupEntity> groupList) {
        this.groupList = groupList;
    }

    public void setHot(boolean isHot) {
        this.isHot = isHot;
    }

    /**
     * Same as setGroupList: the given list is kept as is, and a null here makes getImgList return
     * null.
     */
    public void setImgList(List<ImageEntity> imgList) {
        this.imgList = imgList;
    }

    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public void setQuestion(QuestionEntity question) {
        this.question = question;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setSale(SaleEntity sale) {
        this.sale = sale;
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

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSticky(boolean isSticky) {
        this.isSticky = isSticky;
    }

    /**
     * Null is accepted. TextUtils.isEmpty treats null as empty, so a null tid sends equals and
     * hashCode back to identity, the same as "".
     */
    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopic(TopicEntity topic) {
        this.topic = topic;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser(UserInfoEntity user) {
        this.user = user;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    @Override
    public String toString() {
        // Includes every field and calls toString on the nested user, topic, sale and question and
        // on each list element; a nested object that is null prints as "null".
        return "ThreadEntity{" +
                "tid='" + tid + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", viewCount=" + viewCount +
                ", postCount=" + postCount +
                ", likeCount=" + likeCount +
                ", creatTime=" + creatTime +
                ", status=" + status +
                ", isHot=" + isHot +
                ", isSticky=" + isSticky +
                ", isLike=" + isLike +
                ", isFavorite=" + isFavorite +
                ", isRead=" + isRead +
                ", shareImg='" + shareImg + '\'' +
                ", shareTitle='" + shareTitle + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", shareDesc='" + shareDesc + '\'' +
                ", user=" + user +
                ", topic=" + topic +
                ", sale=" + sale +
                ", question=" + question +
                ", groupList=" + groupList +
                ", imgList=" + imgList +
                '}';
    }
}
