/*
 * Carries the request for an image browser: which images to show, the index to open at, a display
 * mode and an optional extra object of any type. Defaults of NORMAL, position 0 and an empty list
 * let a new instance be passed on without calling any setter.
 */
package com.gallezo.youguo.entity;

import com.gallezo.youguo.entity.common.ImageEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片浏览实体
 */
public class ImageBrowserEntity implements Serializable
{
	private static final long			serialVersionUID	= 7435910258770857204L;

	// *****************************************************************************************************************
	private ImageBrowserType			showType			= ImageBrowserType.NORMAL;
	/**
	 * Stored as given; nothing in this class checks it against the size of imageList.
	 */
	private int							currentPosition		= 0;
	private ArrayList<ImageEntity>		imageList			= new ArrayList<ImageEntity>();
	/**
	 * Because the class is Serializable, whatever object is put here must also be serializable, or
	 * Java serialization of the whole entity fails.
	 */
	private Object						extend;

	// *****************************************************************************************************************
	public enum ImageBrowserType
	{
		NORMAL(0), BBS(1);

		int	value;

		ImageBrowserType(int value)
		{
			this.value = value;
		}
	};

	// *****************************************************************************************************************
	public int getCurrentPosition()
	{
		return currentPosition;
	}
	
	public Object getExtend()
	{
		return extend;
	}
	
	public ArrayList<ImageEntity> getImageList()
	{
		return imageList;
	}
	
	public ImageBrowserType getShowType()
	{
		return showType;
	}
	
	public void setCurrentPosition(int currentPosition)
	{
		this.currentPosition = currentPosition;
	}
	
	public void setExtend(Object extend)
	{
		this.extend = extend;
	}
	
	public void setImageList(ArrayList<ImageEntity> imageList)
	{
		this.imageList = imageList;
	}
	
	public void setShowType(ImageBrowserType showType)
	{
		this.showType = showType;
	}
	
	@Override
	public String toString()
	{
		return "ImageBrowserEntity [showType=" + showType
				+ ", currentPosition=" + currentPosition + ", imageList="
				+ imageList + ", extend=" + extend + "]";
	}
}
