/*
 * Holds one sale offer tied to a platform, with a count, province and city ids, a start and end
 * time and free text content.
 */
package com.gallezo.youguo.entity.bbs;

import java.io.Serializable;

public class SaleEntity implements Serializable
{
	private static final long	serialVersionUID			= -8873003729536776403L;
	
	/**
	 * Values for platformType; the field defaults to 0, which matches neither, until a setter
	 * assigns one.
	 */
	public static final int		SALE_PLATFORM_TYPE_CREDIT	= 1;												// 信用卡
	public static final int		SALE_PLATFORM_TYPE_COMMERCE	= 2;												// 电商
	
	private int					platformType				= 0;
	private String				platformId					= "";
	private String				platformName				= "";
	private int					count						= 0;
	private String				provinceId					= "";
	private String				cityId						= "";
	/**
	 * Times are stored and returned as given; no unit or ordering between start and end is checked
	 * here.
	 */
	private long				startTime					= 0;
	private long				endTime						= 0;
	/**
	 * Unlike the other strings this has no initializer, so it is null until set and toString
	 * prints content='null'.
	 */
	private String				content;
	
	public String getCityId()
	{
		return cityId;
	}
	
	public String getContent()
	{
		return content;
	}
	
	public int getCount()
	{
		return count;
	}
	
	public long getEndTime()
	{
		return endTime;
	}
	
	public String getPlatformId()
	{
		return platformId;
	}
	
	public String getPlatformName()
	{
		return platformName;
	}
	
	public int getPlatformType()
	{
		return platformType;
	}
	
	public String getProvinceId()
	{
		return provinceId;
	}
	
	public long getStartTime()
	{
		return startTime;
	}
	
	public void setCityId(String cityId)
	{
		this.cityId = cityId;
	}
	
	public void setContent(String content)
	{
		this.content = content;
	}
	
	public void setCount(int count)
	{
		this.count = count;
	}
	
	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}
	
	public void setPlatformId(String platformId)
	{
		this.platformId = platformId;
	}
	
	public void setPlatformName(String platformName)
	{
		this.platformName = platformName;
	}
	
	/**
	 * Accepts any int, not only the two constants above.
	 */
	public void setPlatformType(int platformType)
	{
		this.platformType = platformType;
	}
	
	public void setProvinceId(String provinceId)
	{
		this.provinceId = provinceId;
	}
	
	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}
	
	@Override
	public String toString()
	{
		return "SaleEntity{" +
				"platformType=" + platformType +
				", platformId='" + platformId + '\'' +
				", platformName='" + platformName + '\'' +
				", count=" + count +
				", provinceId='" + provinceId + '\'' +
				", cityId='" + cityId + '\'' +
				", startTime=" + startTime +
				", endTime=" + endTime +
				", content='" + content + '\'' +
				'}';
	}
}
