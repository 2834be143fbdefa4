/*
 * Holds one group's profile, counts, follow state and sharing fields. Identity rests on gid: two
 * instances with the same non-empty gid are equal and hash alike, while entities without a gid are
 * equal only to themselves. Because gid can be changed through setGid, changing it while the
 * entity sits in a hash set or serves as a map key breaks later lookups.
 */
package com.gallezo.youguo.entity.bbs;

import android.text.TextUtils;

import java.io.Serializable;

public class GroupEntity implements Serializable
{
	private static final long	serialVersionUID	= -4317774545738179657L;
	
	/**
	 * Empty by default, as are all string fields, so getters return null only if a setter was
	 * given null.
	 */
	private String				groupCategoryId		= "";
	private String				gid					= "";
	private String				name				= "";
	private String				desc				= "";
	private String				logo				= "";
	private boolean				isFollow			= false;
	private int					threadCount			= 0;
	private int					followCount			= 0;
	private String				shareImg			= "";
	private String				shareTitle			= "";
	private String				shareUrl			= "";
	private String				shareDesc			= "";
	
	@Override
	public boolean equals(Object o)
	{
		if (o != null && o instanceof GroupEntity)
		{
			GroupEntity entity = (GroupEntity) o;
			
			// Both gids must be non-empty; e.g. gid "12" against "12" is equal, but "" against ""
			// falls through to the identity check below.
			if (!TextUtils.isEmpty(entity.getGid()) && !TextUtils.isEmpty(this.gid) && this.gid.equals(entity.getGid()))
			{
				
				return true;
			}
		}
		
		// Object's equals, so two distinct instances without a usable gid never compare equal.
		return super.equals(o);
	}
	
	@Override
	public int hashCode()
	{
		// Kept in step with equals: equal gids give equal hashes, and without a gid the identity
		// hash is used.
		return TextUtils.isEmpty(gid) ? super.hashCode() : gid.hashCode();
	}
	
	public String getDesc()
	{
		return desc;
	}
	
	public int getFollowCount()
	{
		return followCount;
	}
	
	public String getGid()
	{
		return gid;
	}
	
	public String getGroupCategoryId()
	{
		return groupCategoryId;
	}
	
	public String getLogo()
	{
		return logo;
	}
	
	public String getName()
	{
		return name;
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
	
	public int getThreadCount()
	{
		return threadCount;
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
	
	public void setGid(String gid)
	{
		this.gid = gid;
	}
	
	public void setGroupCategoryId(String groupCategoryId)
	{
		this.groupCategoryId = groupCategoryId;
	}
	
	public void setLogo(String logo)
	{
		this.logo = logo;
	}
	
	public void setName(String name)
	{
		this.name = name;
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
	
	public void setThreadCount(int threadCount)
	{
		this.threadCount = threadCount;
	}
	
	@Override
	public String toString()
	{
		return "GroupEntity{" +
				"groupCategoryId='" + groupCategoryId + '\'' +
				", gid='" + gid + '\'' +
				", name='" + name + '\'' +
				", desc='" + desc + '\'' +
				", logo='" + logo + '\'' +
				", isFollow=" + isFollow +
				", threadCount=" + threadCount +
				", followCount=" + followCount +
				", shareImg='" + shareImg + '\'' +
				", shareTitle='" + shareTitle + '\'' +
				", shareUrl='" + shareUrl + '\'' +
				", shareDesc='" + shareDesc + '\'' +
				'}';
	}
}
