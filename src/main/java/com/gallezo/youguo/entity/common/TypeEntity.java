/*
 * A generic id and name pair reused for choices and lists, with a free-form attr value. The
 * selected flag can be set only through the four-argument constructor and is read only in
 * toString, since no accessor is declared for it.
 */
package com.gallezo.youguo.entity.common;

import java.io.Serializable;

/**
 * 类型实体类：id + 名称（频道、电商平台、举报原因、性别、搜索历史等），attr 为附加值
 */
@SuppressWarnings("serial")
public class TypeEntity implements Serializable {

    private String typeId = "";
    private String typeName = "";
    /**
     * No getter or setter exists for this flag, so it keeps the value given to the constructor, or
     * false.
     */
    private boolean isSelected = false;
    private String attr = "";

    public TypeEntity() {
    }

    /**
     * Stores the arguments as given, nulls included, which replace the "" defaults.
     */
    public TypeEntity(String typeId, String typeName, boolean isSelected, String attr) {
        this.typeId = typeId;
        this.typeName = typeName;
        this.isSelected = isSelected;
        this.attr = attr;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getAttr() {
        return attr;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    @Override
    public String toString() {
        return "TypeEntity{" +
                "typeId='" + typeId + '\'' +
                ", typeName='" + typeName + '\'' +
                ", isSelected=" + isSelected +
                ", attr='" + attr + '\'' +
                '}';
    }
}
