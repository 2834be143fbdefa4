/*
 * Serializable response to an SMS login submit, wrapping the logged-in user's entity; it starts
 * null, so callers must check it before use.
 */
package com.gallezo.youguo.response.user;

import com.gallezo.youguo.entity.user.LoginUserInfoEntity;

import java.io.Serializable;

/**
 * 短信登录提交响应
 */
public class UserLoginSmsSubmitRsp implements Serializable
{
    private static final long serialVersionUID = -1733142960652718329L;
    
    // 登录用户信息
    private LoginUserInfoEntity loginUserInfoEntity = null;
    
    /**
     * Null until setLoginUserInfoEntity has been called.
     */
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
        return "UserLoginSmsSubmitRsp{" + "loginUserInfoEntity=" + loginUserInfoEntity + '}';
    }
}
