/*
 * Converts a typed list of cached items to and from a UserCacheDataTable row. getDbUserTableEntity
 * writes the list as a Gson JSON array plus its metadata, and the two-argument constructor reads
 * such a row back, decoding each element through the given class because the element type T is not
 * available at runtime. In both directions a null or empty list ends up as a null dataList rather
 * than an empty one.
 */
package com.gallezo.youguo.entity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gallezo.youguo.cache.user.table.UserCacheDataTable;
import com.gallezo.youguo.util.LogController;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 用户缓存数据，通过泛型<T>指定数据的类型
 */
public class UserCacheDataEntity<T> implements Serializable
{
	
	/**
	 * log tag
	 */
	private static final String			TAGS				= "UserCacheDataEntity";
	
	private static final long			serialVersionUID	= 3669094612463290480L;
	
	private long						cacheTime;
	private String						userId;
	private String						tag					= "";
	private ArrayList<T>				dataList			= null;
	private long						maxAge				= 0;
	private long						expires				= 0;
	
	public UserCacheDataEntity()
	{
	}
	
	public long getCacheTime()
	{
		return cacheTime;
	}
	
	public ArrayList<T> getDataList()
	{
		return dataList;
	}
	
	public UserCacheDataTable getDbUserTableEntity(Class<T> cls)
	{
		UserCacheDataTable entity = new UserCacheDataTable();
		entity.setCacheTime(cacheTime);
		// The row is labelled with the element class's canonical name, which Java gives as null
		// for local and anonymous classes.
		entity.setCacheName(cls.getCanonicalName());
		entity.setCacheTag(tag);
		entity.setUserId(userId);
		entity.setMaxAge(maxAge);
		entity.setExpires(expires);
		
		// With no items, cacheArray is left unset, so reading this row back yields a null
		// dataList.
		if (dataList != null && dataList.size() > 0)
		{
			entity.setCacheArray(new Gson().toJson(dataList));
		}
		
		return entity;
	}
	
	public long getExpires()
	{
		return expires;
	}
	
	public long getMaxAge()
	{
		return maxAge;
	}
	
	public String getTag()
	{
		return tag;
	}
	
	public String getUserId()
	{
		return userId;
	}
	
	public void setCacheTime(long cacheTime)
	{
		this.cacheTime = cacheTime;
	}
	
	public void setDataList(ArrayList<T> dataList)
	{
		// Removes every null from the caller's own list in place before keeping it, e.g. [a, null,
		// b, null] becomes [a, b].
		if (dataList != null && dataList.size() > 0)
		{
			ArrayList<T> nullList = new ArrayList<T>();
			nullList.add(null);
			dataList.removeAll(nullList);
		}
		this.dataList = dataList;
	}
	
	public void setExpires(long expires)
	{
		this.expires = expires;
	}
	
	public void setMaxAge(long maxAge)
	{
		this.maxAge = maxAge;
	}
	
	public void setTag(String tag)
	{
		this.tag = tag;
	}
	
	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	
	@Override
	public String toString()
	{
		return "UserCacheDataEntity{" +
				"cacheTime=" + cacheTime +
				", userId='" + userId + '\'' +
				", tag='" + tag + '\'' +
				", dataList=" + dataList +
				", maxAge=" + maxAge +
				", expires=" + expires +
				'}';
	}
	
	/**
	 * 通过class和类型决定对应的类型，通过指定的类型，从数据库中获取相应实体对象
	 */
	@SuppressWarnings("unchecked")
	public UserCacheDataEntity(Class<T> cls, UserCacheDataTable entity)
	{
		// When entity is null all fields keep their defaults: cacheTime 0, userId null, tag empty
		// and dataList null.
		ArrayList<T> list = null;
		dataList = null;
		maxAge = 0;
		expires = 0;
		
		if (entity != null)
		{
			cacheTime = entity.getCacheTime();
			userId = entity.getUserId();
			tag = entity.getCacheTag();
			maxAge = entity.getMaxAge();
			expires = entity.getExpires();
			
			if (entity.getCacheArray() != null && entity.getCacheArray().length() > 0)
			{
				try
				{
					// String and boxed primitives are JSON primitives, not objects, so they are
					// read as a JSON array and each element converted through cls. The JsonObject
					// branch cannot read them.
					if (cls == String.class ||
							cls == Boolean.class ||
							cls == Character.class ||
							cls == Byte.class ||
							cls == Short.class ||
							cls == Integer.class ||
							cls == Long.class ||
							cls == Float.class ||
							cls == Double.class)
					{
						JsonArray primitiveArray = new Gson().fromJson(entity.getCacheArray(), JsonArray.class);
						if (primitiveArray != null)
						{
							list = new ArrayList<T>();
							for (JsonElement element : primitiveArray)
							{
								list.add(new Gson().fromJson(element, cls));
							}
						}
					}
					else
					{
						// The anonymous subclass lets Gson see the generic type
						// ArrayList<JsonObject>, which a plain class literal cannot express.
						Type type = new TypeToken<ArrayList<JsonObject>>()
						{
						}.getType();
						
						ArrayList<JsonObject> jsonArray = new Gson().fromJson(entity.getCacheArray(), type);
						
						if (jsonArray != null && jsonArray.size() > 0)
						{
							list = new ArrayList<T>();
							
							for (JsonObject jsonObject : jsonArray)
							{
								list.add(new Gson().fromJson(jsonObject, cls));
							}
						}
					}
				}
				catch (Exception e)
				{
					// Malformed JSON or elements that do not fit cls are logged and swallowed; the
					// metadata copied above stays set while dataList stays null.
					LogController.errorWithTag(TAGS, "create entity from db error, class = " + cls + ",db = " + entity + ", " + e.toString());
				}
				
				// A fresh list is filled only if decoding produced at least one item, so a stored
				// "[]" also ends as a null dataList.
				if (list != null && list.size() > 0)
				{
					dataList = new ArrayList<T>();
					dataList.addAll(list);
				}
			}
		}
	}
}
