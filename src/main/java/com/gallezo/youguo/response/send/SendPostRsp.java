/*
 * Serializable response wrapping the post entity returned after sending a post; it stays null
 * until set.
 */
package com.gallezo.youguo.response.send;

import com.gallezo.youguo.entity.bbs.PostEntity;

import java.io.Serializable;

public class SendPostRsp implements Serializable
{
    private static final long serialVersionUID = 800632489828608486L;
    
    private PostEntity postEntity = null;
    
    public PostEntity getPostEntity()
    {
        return postEntity;
    }
    
    public void setPostEntity(PostEntity postEntity)
    {
        this.postEntity = postEntity;
    }
    
    @Override
    public String toString()
    {
        return "SendPostRsp{" + "postEntity=" + postEntity + '}';
    }
}
