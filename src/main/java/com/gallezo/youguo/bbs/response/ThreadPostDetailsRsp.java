/*
 * Wraps a single reply to a thread in a serializable response; postEntity stays null until
 * setPostEntity assigns it.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.PostEntity;

import java.io.Serializable;

/**
 *<论坛贴回帖详情服务应答类>
 */
public class ThreadPostDetailsRsp implements Serializable {

	/**
	 * Fixed so serialized forms stay compatible; changing the value breaks deserialization of
	 * instances written earlier.
	 */
	private static final long serialVersionUID = -3704310924821502406L;
	

	/**
	 * <论坛贴回帖>
	 */
	private PostEntity postEntity = null;

	/**
	 * get论坛贴回帖
	 * @return 论坛贴回帖
	 */
	public PostEntity getPostEntity() {
		return postEntity;
	}

	/**
	 * set论坛贴回帖
	 * @param postEntity 论坛贴回帖
	 */
	public void setPostEntity(PostEntity postEntity) {
		this.postEntity = postEntity;
	}

	@Override
	public String toString() {
		return "BBSThreadPostDetailsRsp{" +
				"postEntity=" + postEntity +
				'}';
	}

}
