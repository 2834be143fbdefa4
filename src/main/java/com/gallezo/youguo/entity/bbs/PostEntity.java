/*
 * Models one forum post together with its like state, the users attached to it, an optionally
 * quoted thread or post, nested comments that are PostEntity too, and images. As with GroupEntity,
 * identity comes from pid: a shared non-empty pid makes two posts equal and gives the same hash,
 * otherwise only the same instance matches. Lists start empty and object references start null, so
 * code reading publisher, user, replyUser or the quoted items must allow for null.
 */
package com.gallezo.youguo.entity.bbs;

import android.text.TextUtils;

import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostEntity implements Serializable
{
	private static final long	serialVersionUID	= -9185847278468751802L;
	
	private String				tid					= "";
	private String				pid					= "";
	private String				content				= "";
	private boolean				isLike				= false;
	private int					likeCount			= 0;
	private long				creatTime			= 0;
	private int					postCount			= 0;
	private boolean				isAuthor			= false;
	
	private UserInfoEntity		publisher			= null;
	private UserInfoEntity		user				= null;
	private UserInfoEntity		replyUser			= null;
	private ThreadEntity		quoteThread			= null;
	/**
	 * Self-typed, so a post can quote another post, and toString prints the quoted post in full
	 * inside this one.
	 */
	private PostEntity			quotePost			= null;
	/**
	 * Comments are full PostEntity objects and may hold their own comments, so the structure can
	 * nest to any depth.
	 */
	private List<PostEntity>	commentsList		= new ArrayList<PostEntity>();
	private List<ImageEntity>	imgList				= new ArrayList<ImageEntity>();
	
	@Override
	public boolean equals(Object o)
	{
		if (o != null && o instanceof PostEntity)
		{
			PostEntity entity = (PostEntity) o;
			
			// A pid of "" never makes two posts equal; e.g. two newly built posts stay unequal
			// unless they are the same object.
			if (!TextUtils.isEmpty(entity.getPid()) && !TextUtils.isEmpty(this.pid) && this.pid.equals(entity.getPid()))
			{
				
				return true;
			}
		}
		
		return super.equals(o);
	}
	
	@Override
	public int hashCode()
	{
		// Matches equals: a non-empty pid gives its hash, otherwise Object identity.
		if (!TextUtils.isEmpty(this.pid))
		{
			return this.pid.hashCode();
		}
		
		return super.hashCode();
	}
	
	public List<PostEntity> getCommentsList()
	{
		return commentsList;
	}
	
	public String getContent()
	{
		return content;
	}
	
	public long getCreatTime()
	{
		return creatTime;
	}
	
	public List<ImageEntity> getImgList()
	{
		return imgList;
	}
	
	public int getLikeCount()
	{
		return likeCount;
	}
	
	public String getPid()
	{
		return pid;
	}
	
	public int getPostCount()
	{
		return postCount;
	}
	
	public UserInfoEntity getPublisher()
	{
		return publisher;
	}
	
	public PostEntity getQuotePost()
	{
		return quotePost;
	}
	
	public ThreadEntity getQuoteThread()
	{
		return quoteThread;
	}
	
	public UserInfoEntity getReplyUser()
	{
		return replyUser;
	}
	
	public String getTid()
	{
		return tid;
	}
	
	public UserInfoEntity getUser()
	{
		return user;
	}
	
	public boolean isAuthor()
	{
		return isAuthor;
	}
	
	public boolean isLike()
	{
		return isLike;
	}
	
	public void setAuthor(boolean isAuthor)
	{
		this.isAuthor = isAuthor;
	}
	
	public void setCommentsList(List<PostEntity> commentsList)
	{
		this.commentsList = commentsList;
	}
	
	public void setContent(String content)
	{
		this.content = content;
	}
	
	public void setCreatTime(long creatTime)
	{
		this.creatTime = creatTime;
	}
	
	public void setImgList(List<ImageEntity> imgList)
	{
		this.imgList = imgList;
	}
	
	public void setLike(boolean isLike)
	{
		this.isLike = isLike;
	}
	
	public void setLikeCount(int likeCount)
	{
		this.likeCount = likeCount;
	}
	
	public void setPid(String pid)
	{
		this.pid = pid;
	}
	
	public void setPostCount(int postCount)
	{
		this.postCount = postCount;
	}
	
	public void setPublisher(UserInfoEntity publisher)
	{
		this.publisher = publisher;
	}
	
	public void setQuotePost(PostEntity quotePost)
	{
		this.quotePost = quotePost;
	}
	
	public void setQuoteThread(ThreadEntity quoteThread)
	{
		this.quoteThread = quoteThread;
	}
	
	public void setReplyUser(UserInfoEntity replyUser)
	{
		this.replyUser = replyUser;
	}
	
	public void setTid(String tid)
	{
		this.tid = tid;
	}
	
	public void setUser(UserInfoEntity user)
	{
		this.user = user;
	}
	
	@Override
	public String toString()
	{
		// Nested posts, users and lists are printed through their own toString, so the text grows
		// with the depth of quotes and comments.
		return "PostEntity{" +
				"tid='" + tid +
				", pid='" + pid +
				", content='" + content +
				", isLike=" + isLike +
				", likeCount=" + likeCount +
				", creatTime=" + creatTime +
				", postCount=" + postCount +
				", isAuthor=" + isAuthor +
				", publisher=" + publisher +
				", user=" + user +
				", replyUser=" + replyUser +
				", quoteThread=" + quoteThread +
				", quotePost=" + quotePost +
				", commentsList=" + commentsList +
				", imgList=" + imgList +
				'}';
	}
	
	/**
	 * Clamps the argument, not the likeCount field, into 0..99 for display: -3 gives 0, 42 gives
	 * 42 and 150 gives 99.
	 */
	public int getLikeDisplayCount(int LikeCount)
	{
		if (LikeCount <= 0)
		{
			LikeCount = 0;
		}
		else if (LikeCount >= 99)
		{
			LikeCount = 99;
		}
		
		return LikeCount;
	}
}
