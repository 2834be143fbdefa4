/*
 * Carries forum channels, as TypeEntity items, in a serializable response. The list starts as an
 * empty ArrayList, so getChannelList returns an empty list rather than null until setChannelList
 * replaces it.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.common.TypeEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛频道列表服务应答类>
 */
public class ChannelListRsp implements Serializable {

	private static final long serialVersionUID = 8963512236270669600L;
	
	/**
	 * <频道列表>
	 */
	private List<TypeEntity> channelList = new ArrayList<TypeEntity>();

	/**
	 * get频道列表
	 * @return 频道列表
	 */
	public List<TypeEntity> getChannelList() {
		return channelList;
	}

	/**
	 * set频道列表
	 * @param channelList 频道列表
	 */
	public void setChannelList(List<TypeEntity> channelList) {
		// Stores the given reference as is, so a null argument makes getChannelList return null.
		this.channelList = channelList;
	}

	@Override
	public String toString() {
		return "BBSChannelListRsp{" +
				"channelList=" + channelList +
				'}';
	}

}
