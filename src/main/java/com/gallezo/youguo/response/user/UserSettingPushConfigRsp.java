/*
 * Serializable response carrying a single push-enabled flag for user settings.
 */
package com.gallezo.youguo.response.user;

import java.io.Serializable;

/**
 * 设置用户推送配置
 */
public class UserSettingPushConfigRsp implements Serializable
{
    private static final long serialVersionUID = -1297998893389187607L;
    
    // 是否开启推送
    private boolean isOpenPush = false;
    
    /**
     * Returns false, meaning push off, until the setter is called with true.
     */
    public boolean getIsOpenPush()
    {
        return isOpenPush;
    }
    
    public void setIsOpenPush(boolean isOpenPush)
    {
        this.isOpenPush = isOpenPush;
    }
    
    @Override
    public String toString()
    {
        return "UserSettingPushConfigRsp{" + "isOpenPush=" + isOpenPush + '}';
    }
}
