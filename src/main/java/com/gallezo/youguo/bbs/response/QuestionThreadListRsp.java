/*
 * Carries a question's threads together with an int type marker in a serializable response. The
 * type defaults to 0, which equals neither TYPE_FIRST (1) nor TYPE_SECOND (2), so an unset
 * response matches neither constant.
 */
package com.gallezo.youguo.bbs.response;

import com.gallezo.youguo.entity.bbs.ThreadEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<论坛问题贴列表服务应答类>
 */
public class QuestionThreadListRsp implements Serializable {

	private static final long serialVersionUID = -6998147215222166623L;

	public static final int TYPE_FIRST = 1;

	public static final int TYPE_SECOND = 2;

	/**
	 * Public as well as reachable through getType and setType; setType accepts any int, not only
	 * the two constants.
	 */
	public int type = 0;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * <问题贴列表>
	 */
	private List<ThreadEntity> threadList = new ArrayList<ThreadEntity>();

	/**
	 * get问题贴列表
	 * @return 问题贴列表
	 */
	public List<ThreadEntity> getThreadList() {
		return threadList;
	}

	/**
	 * set问题贴列表
	 * @param threadList 问题贴列表
	 */
	public void setThreadList(List<ThreadEntity> threadList) {
		this.threadList = threadList;
	}

	@Override
	public String toString() {
		// Only threadList is printed; the type does not appear in this output.
		return "BBSQuestionThreadListRsp{" +
				"threadList=" + threadList +
				'}';
	}

}
