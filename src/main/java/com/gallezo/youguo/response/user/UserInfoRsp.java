/*
 * Serializable response wrapping one user info entity; the entity starts null, so callers must
 * check it before reading fields.
 */
package com.gallezo.youguo.response.user;

import com.gallezo.youguo.entity.user.UserInfoEntity;

import java.io.Serializable;

public class UserInfoRsp implements Serializable
{
    private static final long serialVersionUID = -2240408498181632674L;
    
    //用户信息
    private UserInfoEntity userInfoEntity = null;
    
    public UserInfoEntity getUserInfoEntity()
    {
        return userInfoEntity;
    }
    
    public void setUserInfoEntity(UserInfoEntity userInfoEntity)
    {
        this.userInfoEntity = userInfoEntity;
    }
    
    @Override
    public String toString()
    {
        return "UserInfoRsp{" + "userInfoEntity=" + userInfoEntity + '}';
    }
}
