/*
 * One message row: a system message, a reply or like notice, or a push payload.
 * YGJPushMessageReceiver fills it from JSON with Gson. Because the class keeps Java's implicit
 * no-argument constructor, Gson starts from the field defaults, so keys missing from the JSON
 * leave strings at "", creatTime at 0, isRead false and the nested entities null. The reply
 * targets and the like targets are separate fields of the same types, so code reading a message
 * checks which of them is non-null.
 */
package com.gallezo.youguo.entity.common;

import com.gallezo.youguo.entity.bbs.PostEntity;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;

import java.io.Serializable;

/**
 * 消息实体类：系统消息、互动消息（回复、点赞），以及推送消息
 */
@SuppressWarnings("serial")
public class MessageEntity implements Serializable {

    private String mid = "";
    private String msgType = "";
    private String title = "";
    private String content = "";
    /**
     * img has a setter but no getter; outside toString it is read only by reflection.
     */
    private String img = "";
    /**
     * Stays 0 when the source gives no time; the unit is whatever the sender used, since nothing
     * here converts it.
     */
    private long creatTime = 0;
    private String targetUrl = "";
    /**
     * The setter is named setRead and there is no getter, so a JSON key "isRead" matches this
     * field by name, not through the setter.
     */
    private boolean isRead = false;
    private String source = "";
    private String pushPlatform = "";
    private String pushId = "";
    /**
     * The nested entities default to null, unlike the string fields, so readers must null-check
     * them before use.
     */
    private UserInfoEntity user = null;
    private ThreadEntity threadEntity = null;
    private PostEntity postEntity = null;
    /**
     * The replied-to answer is typed QuestionEntity, and so is likeAnswerEntity below.
     */
    private QuestionEntity answerEntity = null;
    private ThreadEntity likeThreadEntity = null;
    private PostEntity likePostEntity = null;
    private QuestionEntity likeAnswerEntity = null;

    public String getMid() {
        return mid;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getSource() {
        return source;
    }

    public String getPushPlatform() {
        return pushPlatform;
    }

    public String getPushId() {
        return pushId;
    }

    public UserInfoEntity getUser() {
        return user;
    }

    public ThreadEntity getThreadEntity() {
        return threadEntity;
    }

    public PostEntity getPostEntity() {
        return postEntity;
    }

    public QuestionEntity getAnswerEntity() {
        return answerEntity;
    }

    public ThreadEntity getLikeThreadEntity() {
        return likeThreadEntity;
    }

    public PostEntity getLikePostEntity() {
        return likePostEntity;
    }

    public QuestionEntity getLikeAnswerEntity() {
        return likeAnswerEntity;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * Only this setter changes the read flag.
     */
    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setUser(UserInfoEntity user) {
        this.user = user;
    }

    public void setThreadEntity(ThreadEntity threadEntity) {
        this.threadEntity = threadEntity;
    }

    public void setPostEntity(PostEntity postEntity) {
        this.postEntity = postEntity;
    }

    public void setAnswerEntity(QuestionEntity answerEntity) {
        this.answerEntity = answerEntity;
    }

    public void setLikeThreadEntity(ThreadEntity likeThreadEntity) {
        this.likeThreadEntity = likeThreadEntity;
    }

    public void setLikePostEntity(PostEntity likePostEntity) {
        this.likePostEntity = likePostEntity;
    }

    public void setLikeAnswerEntity(QuestionEntity likeAnswerEntity) {
        this.likeAnswerEntity = likeAnswerEntity;
    }

    @Override
    public String toString() {
        // Nested entities are joined by string conversion, so unset ones print as null and set
        // ones use their own toString.
        return "MessageEntity{" +
                "mid='" + mid + '\'' +
                ", msgType='" + msgType + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", img='" + img + '\'' +
                ", creatTime=" + creatTime +
                ", targetUrl='" + targetUrl + '\'' +
                ", isRead=" + isRead +
                ", source='" + source + '\'' +
                ", pushPlatform='" + pushPlatform + '\'' +
                ", pushId='" + pushId + '\'' +
                ", user=" + user +
                ", threadEntity=" + threadEntity +
                ", postEntity=" + postEntity +
                ", answerEntity=" + answerEntity +
                ", likeThreadEntity=" + likeThreadEntity +
                ", likePostEntity=" + likePostEntity +
                ", likeAnswerEntity=" + likeAnswerEntity +
                '}';
    }
}
