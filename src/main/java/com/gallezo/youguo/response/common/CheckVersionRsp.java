/*
 * Serializable response holding the version update entity returned by a version check; the entity
 * starts null, so callers must null-check it when no update data was set.
 */
package com.gallezo.youguo.response.common;

import com.gallezo.youguo.entity.common.VersionUpdateEntity;

import java.io.Serializable;

/**
 * 检查是否需要更新
 */
public class CheckVersionRsp implements Serializable
{
    /**
     * A fixed serialVersionUID keeps stored instances readable across compatible changes.
     */
    private static final long serialVersionUID = 8601340575816089893L;
    
    private VersionUpdateEntity versionUpdateEntity = null;
    
    public VersionUpdateEntity getVersionUpdateEntity()
    {
        return versionUpdateEntity;
    }
    
    public void setVersionUpdateEntity(VersionUpdateEntity versionUpdateEntity)
    {
        this.versionUpdateEntity = versionUpdateEntity;
    }
    
    @Override
    public String toString()
    {
        return "CheckVersionRsp{" + "versionUpdateEntity=" + versionUpdateEntity + '}';
    }
}
