/*
 * Describes a question: title and description, counts and follow state, an optional topic and
 * thread, related groups, a UserInfoEntity, images and share texts. As with the group and post
 * entities, a non-empty qid decides equality and hashing, and an empty qid leaves each instance
 * equal only to itself. Strings and lists start empty, while the topic, thread and userInfo
 * references start null.
 */
package com.gallezo.youguo.entity.bbs;

import android.text.TextUtils;

import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionEntity implements Serializable
{
	private static final long	serialVersionUID	= 7543522537475165532L;
	
	private String				qid					= "";
	private String				title				= "";
	private String				desc				= "";
	private int					threadCount			= 0;
	private int					followCount			= 0;
	private boolean				isFollow			= false;
	/**
	 * Nested objects are stored as given without checks; a null is kept and printed as null.
	 */
	private TopicEntity			topic				= null;
	private ThreadEntity		thread				= null;
	/**
	 * Getters return these lists themselves, so edits made through them change the question;
	 * setters store the reference given, including null.
	 */
	private List<GroupEntity>	groupList			= new ArrayList<GroupEntity>();
	private UserInfoEntity		userInfo			= null;
	private List<ImageEntity>	imgList				= new ArrayList<ImageEntity>();
	private String				shareImg			= "";															// 分享图
	private String				shareTitle			= "";															// 分享标题
	private String				shareUrl			= "";															// 分享链接
	private String				shareDesc			= "";															// 分享描述
	
	@Override
	public boolean equals(Object o)
	{
		if (o != null && o instanceof QuestionEntity)
		{
			QuestionEntity entity = (QuestionEntity) o;
			
			// Both qids must be non-empty and equal; "q1" against "q1" matches, while "" against
			// "" drops to Object's identity check.
			if (!TextUtils.isEmpty(entity.getQid()) && !TextUtils.isEmpty(this.getQid()) && this.qid.equals(entity.getQid()))
			{
				return true;
			}
			
		}
		
		// Reached for null, for objects of other types, and whenever either qid is empty.
		return super.equals(o);
	}
	
	/**
	 * If qid changes while the question is a hash key or set member, lookups under the old hash
	 * fail.
	 */
	@Override
	public int hashCode()
	{
		// Matches equals: the qid hash when it is non-empty, otherwise identity.
		return TextUtils.isEmpty(qid) ? super.hashCode() : qid.hashCode();
	}
	
	public String getDesc()
	{
		return desc;
	}
	
	public int getFollowCount()
	{
		return followCount;
	}
	
	public List<GroupEntity> getGroupList()
	{
		return groupList;
	}
	
	public List<ImageEntity> getImgList()
	{
		return imgList;
	}
	
	public String getQid()
	{
		return qid;
	}
	
	public String getShareDesc()
	{
		return shareDesc;
	}
	
	public String getShareImg()
	{
		return shareImg;
	}
	
	public String getShareTitle()
	{
		return shareTitle;
	}
	
	public String getShareUrl()
	{
		return shareUrl;
	}
	
	public ThreadEntity getThread()
	{
		return thread;
	}
	
	public int getThreadCount()
	{
		return threadCount;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public TopicEntity getTopic()
	{
		return topic;
	}
	
	public UserInfoEntity getUserInfo()
	{
		return userInfo;
	}
	
	public boolean isFollow()
	{
		return isFollow;
	}
	
	public void setDesc(String desc)
	{
		this.desc = desc;
	}
	
	public void setFollow(boolean isFollow)
	{
		this.isFollow = isFollow;
	}
	
	public void setFollowCount(int followCount)
	{
		this.followCount = followCount;
	}
	
	public void setGroupList(List<GroupEntity> groupList)
	{
		this.groupList = groupList;
	}
	
	public void setImgList(List<ImageEntity> imgList)
	{
		this.imgList = imgList;
	}
	
	public void setQid(String qid)
	{
		this.qid = qid;
	}
	
	public void setShareDesc(String shareDesc)
	{
		this.shareDesc = shareDesc;
	}
	
	public void setShareImg(String shareImg)
	{
		this.shareImg = shareImg;
	}
	
	public void setShareTitle(String shareTitle)
	{
		this.shareTitle = shareTitle;
	}
	
	public void setShareUrl(String shareUrl)
	{
		this.shareUrl = shareUrl;
	}
	
	public void setThread(ThreadEntity thread)
	{
		this.thread = thread;
	}
	
	public void setThreadCount(int threadCount)
	{
		this.threadCount = threadCount;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public void setTopic(TopicEntity topic)
	{
		this.topic = topic;
	}
	
	public void setUserInfo(UserInfoEntity userInfo)
	{
		this.userInfo = userInfo;
	}
	
	@Override
	public String toString()
	{
		// The four share fields are left out of this text, so two questions that differ only there
		// print the same.
		return "QuestionEntity{" +
				"qid='" + qid + '\'' +
				", title='" + title + '\'' +
				", desc='" + desc + '\'' +
				", threadCount=" + threadCount +
				", followCount=" + followCount +
				", isFollow=" + isFollow +
				", topic=" + topic +
				", thread=" + thread +
				", groupList=" + groupList +
				", userInfo=" + userInfo +
				", imgList=" + imgList +
				'}';
	}
}
