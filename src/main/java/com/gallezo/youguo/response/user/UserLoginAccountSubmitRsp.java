/*
 * Serializable response to an account login, wrapping the logged-in user's entity. The entity
 * starts null and stays so until the setter runs, so callers must null-check it.
 */
package com.gallezo.youguo.response.user;

import com.gallezo.youguo.entity.user.LoginUserInfoEntity;

import java.io.Serializable;

/**
 * 用户登录
 */
public class UserLoginAccountSubmitRsp implements Serializable
{
    private static final long serialVersionUID = 7570047940964456873L;
    
    // 登录用户信息
    private LoginUserInfoEntity loginUserInfoEntity = null;
    
    public LoginUserInfoEntity getLoginUserInfoEntity()
    {
        return loginUserInfoEntity;
    }
    
    public void setLoginUserInfoEntity(LoginUserInfoEntity loginUserInfoEntity)
    {
        this.loginUserInfoEntity = loginUserInfoEntity;
    }
    
    @Override
    public String toString()
    {
        return "UserLoginAccountSubmitRsp{" + "loginUserInfoEntity=" + loginUserInfoEntity + '}';
    }
}
