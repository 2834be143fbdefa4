/*
 * Maps the per-user cache table through the lib.db annotations. Each row holds a cache name, an
 * owner user id, an optional tag, a string data column and timing fields. When the table is first
 * created, the annotation runs an extra statement that builds a composite index over cache name,
 * user id and tag.
 */
package com.gallezo.youguo.cache.user.table;

import lib.db.annotation.Column;
import lib.db.annotation.Id;
import lib.db.annotation.NotNull;
import lib.db.annotation.Table;
import lib.db.annotation.Unique;

import java.io.Serializable;

/**
 * Column order in the index matters for SQLite: a query can use it when it filters on cacheName,
 * or cacheName then userId, or all three. It cannot use it for userId or cacheTag alone.
 */
@Table(
        name = UserCacheDataTable.TABLE_NAME
        ,execAfterTableCreated = "CREATE INDEX " + UserCacheDataTable.INDEX_NAME + " ON " + UserCacheDataTable.TABLE_NAME + "("
            + UserCacheDataTable.CACHE_NAME_COLUMN + ","
            + UserCacheDataTable.USER_ID_COLUMN + ","
            + UserCacheDataTable.CACHE_TAG_COLUMN
        + ")"
)
public class UserCacheDataTable implements Serializable {

    public static final String TABLE_NAME = "usercachedatav320170620";
    public static final String INDEX_NAME = "index_usercachedatav320170620";//创建数据库表时首次建立

    public static final String ID_COLUMN = "_id";
    public static final String CACHE_NAME_COLUMN = "cacheName";
    public static final String CACHE_TIME_COLUMN = "cacheTime";
    public static final String USER_ID_COLUMN = "userId";
    public static final String CACHE_ARRAY_COLUMN = "cacheArray";
    public static final String CACHE_TAG_COLUMN = "cacheTag";
    public static final String MAX_AGE_COLUMN = "maxAge";

    public static final String EXPIRES_COLUMN = "expires";
    /**
     * Fixed so that Java serialization of this Serializable class keeps a stable version id when
     * its fields change.
     */
    private static final long serialVersionUID = -9217421948441503647L;

    @Id
    @Column(column = ID_COLUMN)
    @Unique
    private int id;

    /**
     * cacheName, cacheTime and userId are all NotNull, so a row must set all three before it is
     * saved.
     */
    @Column(column = CACHE_NAME_COLUMN)
    @NotNull
    private String cacheName;

    @Column(column = CACHE_TIME_COLUMN)
    @NotNull
    private long cacheTime;

    @Column(column = USER_ID_COLUMN)
    @NotNull
    private String userId;

    /**
     * This column and cacheTag have no NotNull annotation, so either may be left null.
     */
    @Column(column = CACHE_ARRAY_COLUMN)
    private String cacheArray;

    @Column(column = CACHE_TAG_COLUMN)
    private String cacheTag;

    /**
     * Both maxAge and expires default to 0 when not set.
     */
    @Column(column = MAX_AGE_COLUMN)
    private long maxAge = 0;//有效时间
    @Column(column = EXPIRES_COLUMN)
    private long expires = 0;//过期时间

    public String getCacheArray() {
        return cacheArray;
    }

    public String getCacheName() {
        return cacheName;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public long getExpires() {
        return expires;
    }

    public long getMaxAge() {
        return maxAge;
    }

    public String getCacheTag() {
        return cacheTag;
    }

    public String getUserId() {
        return userId;
    }

    public int getId() {
        return id;
    }

    public void setCacheArray(String cacheArray) {
        this.cacheArray = cacheArray;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }

    public void setCacheTag(String cacheTag) {
        this.cacheTag = cacheTag;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "UserCacheDataTable{" +
                "_Id=" + id +
                ", cacheName='" + cacheName + '\'' +
                ", cacheTime=" + cacheTime +
                ", userId='" + userId + '\'' +
                ", cacheArray='" + cacheArray + '\'' +
                ", tag='" + cacheTag + '\'' +
                ", maxAge=" + maxAge +
                ", expires=" + expires +
                '}';
    }
}
