/*
 * Wraps an event payload as a list of items together with an EventType, the payload Class and a
 * tag string, so one Serializable object can carry a single item or a whole list.
 */
package com.gallezo.youguo.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventEntity<T> implements Serializable {

    private EventType type = EventType.UNKNOWN;
    private List<T> data;
    /**
     * Constructors take a raw Class, so whether cls really matches T is not checked.
     */
    private Class<T> cls;
    private String tags = "";


    public EventEntity(Class cls, EventType type) {
        this.cls = cls;
        this.type = type;
    }

    /**
     * Single-item constructor: setItem builds the list, so getFirst returns this item at once.
     */
    public EventEntity(Class cls, EventType type, T item) {
        this.cls = cls;
        this.type = type;
        setItem(item);
    }

    public EventEntity(Class cls, EventType type, T item, String tags) {
        this.cls = cls;
        this.type = type;
        this.tags = tags;
        setItem(item);
    }

    public Class<T> getCls() {
        return cls;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Returns null both when there is no data and when the first stored item is itself null.
     */
    public T getFirst() {
        if (data != null && data.size() > 0) {
            return data.get(0);
        }
        return null;
    }

    public String getTags() {
        return tags;
    }

    public EventType getType() {
        return type;
    }

    public void setCls(Class<T> cls) {
        this.cls = cls;
    }

    // Replaces the current data with a single item
    public void setItem(T item) {
        // The list is created lazily and then reused, so a list handed in through setData is
        // cleared and written to in place, changing the caller's list too.
        if (data == null) {
            data = new ArrayList<>();
        }
        data.clear();
        data.add(item);
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "YGEventEntity{" +
                "type=" + type +
                ", data=" + data +
                ", cls=" + cls +
                ", tags='" + tags + '\'' +
                '}';
    }
}
