/*
 * Builds an API request that pairs an ApiCode with two string-keyed maps: params, which are sent,
 * and extras, which are extra data. A static map keeps at most one pending ticket per ApiCode.
 * putTicket stores a ticket, and the next build() for that code removes it and adds it as the
 * "ticket" param, so each stored ticket goes into one request only. The private constructor copies
 * the builder's maps into new maps, so later builder calls do not change a request that is already
 * built.
 */
package com.gallezo.youguo.api;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Request Api数据类( 数据类使用HashMap 自己填充)<br/>
 */

public class ApiRequest implements Serializable {
    /*key*/
    private ApiCode key;
    /*参数*/
    private HashMap<String, Object> params = null;
    /*附加数据*/
    private HashMap<String, Object> extras = null;

    /*管理调用的key 与Ticket 的对应关系*/
    private static HashMap<ApiCode, String> tickets = new HashMap<>();
    
	/**
	 * Removes the ticket as it reads it, so a second call for the same code returns "". A null
	 * code or a missing entry also gives "". A ticket stored as null comes back as null, and
	 * build() treats that like "".
	 */
	private static String takeTicket(ApiCode apiCode) {
        if (apiCode != null && tickets != null && tickets.containsKey(apiCode)) {
            String ticket = tickets.get(apiCode);
            tickets.remove(apiCode);
            return ticket;
        }
        return "";
    }

    /**
     * A null code is ignored. A second ticket for the same code replaces the first, and the first
     * is never used.
     */
    public static void putTicket(ApiCode apiCode, String ticket) {
        if (apiCode == null) {
            return;
        }
        if (tickets == null) {
            tickets = new HashMap<>();
        }
        tickets.put(apiCode, ticket);
    }

    public ApiCode getKey() {
        return key;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }
    
    public HashMap<String, Object> getExtras() {
        return extras;
    }
    
    /**
     * Fresh maps are filled from the arguments. Null arguments leave the request with empty maps
     * rather than null ones.
     */
    private ApiRequest(ApiCode key, HashMap<String, Object> params, HashMap<String, Object> extras) {
        this.key = key;
        if (this.extras == null) {
            this.extras = new HashMap<>();
        } else {
            this.extras.clear();
        }
        if (extras != null) {
            this.extras.putAll(extras);
        }
        if (this.params == null) {
            this.params = new HashMap<>();
        } else {
            this.params.clear();
        }
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public static class ApiRequestBuilder {
        private HashMap<String, Object> extras = new HashMap<>();
        private HashMap<String, Object> params = new HashMap<>();
        private ApiCode key;

        public ApiRequestBuilder(ApiCode key) {
            if (extras == null) {
                extras = new HashMap<>();
            } else {
                extras.clear();
            }
            if (this.params == null) {
                this.params = new HashMap<>();
            } else {
                this.params.clear();
            }
            this.key = key;
        }

        /**
         * A null or empty key is silently dropped, and the builder is still returned so chaining
         * goes on. A null value is kept, and a repeated key replaces the earlier value.
         */
        public ApiRequestBuilder putParam(String key, Object value) {
            if (params == null) {
                this.params = new HashMap<>();
            }
            if (TextUtils.isEmpty(key)) {
                return this;
            }
            params.put(key, value);
            return this;
        }

        public ApiRequestBuilder putExtra(String key, Object value) {
            if (extras == null) {
                this.extras = new HashMap<>();
            }
            if (TextUtils.isEmpty(key)) {
                return this;
            }
            extras.put(key, value);
            return this;
        }
        
        /**
         * With replace false, an existing key keeps its value. For example, with "a"→1 already
         * present, putExtraWithFlag("a", 2, false) leaves 1. A key whose value is null still
         * counts as present.
         */
        public ApiRequestBuilder putExtraWithFlag(String key, Object value, boolean replace) {
            if (extras == null) {
                this.extras = new HashMap<>();
            }
            if (TextUtils.isEmpty(key)) {
                return this;
            }
            if (!replace && extras.containsKey(key)) {
                return this;
            }
            extras.put(key, value);
            return this;
        }
        
        /**
         * The ticket is taken before the request is made. If there is one, it overwrites any
         * "ticket" param the caller put. It is written into the builder's own params map, so it
         * stays there if the same builder builds again.
         */
        public ApiRequest build() {
            String ticket = takeTicket(key);
            if (!TextUtils.isEmpty(ticket)) {
                params.put("ticket", ticket);
            }
            return new ApiRequest(key, params, extras);
        }
    }
}
