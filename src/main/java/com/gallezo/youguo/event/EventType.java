/*
 * Kinds of change an EventEntity can announce, each paired with an int code from 0 to 10.
 */
package com.gallezo.youguo.event;

public enum EventType {

    UNKNOWN(0),
    INSER(1),
    UPDATE(2),
    DELETE(3),
    INSERT_LIST(4),
    UPDATE_LIST(5),
    DELETE_LIST(6),
    DELETE_ALL(7),
    USER_LOGIN_STATUS_UPDATE(8),
    CONFIG_CHANGED(9),
    USER_LOGOUT(10);


    int code;

    EventType(int code) {
        this.code = code;
    }
}
