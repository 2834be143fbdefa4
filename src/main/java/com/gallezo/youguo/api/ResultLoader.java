/*
 * Base for loaders that deliver a result of type T through a RequestManager.RequestCallback
 * instead of returning it.
 */
package com.gallezo.youguo.api;

import android.content.Context;

import com.gallezo.youguo.manager.RequestManager;

/**
 * Api扩展类, 结果通过回调返回<br/>
 */
public abstract class ResultLoader<T> {
    
    public abstract void load(Context context,
                              RequestManager.RequestCallback<T> callback);
    
}
