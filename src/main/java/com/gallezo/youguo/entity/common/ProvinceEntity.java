/*
 * A province in the region picker, identified by its id, with its cities in a mutable list. The
 * list has no setter, so callers fill it through the list getCityList returns. equals and hashCode
 * both key on id, so provinces can serve as HashMap or HashSet keys and be found with indexOf by
 * id.
 */
package com.gallezo.youguo.entity.common;

import com.gallezo.youguo.entity.pickerview.BasePickerViewData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 省份实体类（province.json 的 id、name），下属城市在 cityList
 */
@SuppressWarnings("serial")
public class ProvinceEntity extends BasePickerViewData implements Serializable {

    private String id = "";
    private String name = "";
    private ArrayList<CityEntity> cityList = new ArrayList<>();

    @Override
    public boolean equals(Object obj) {
        // Provinces are equal on identical ids (the 全国 entry has the empty id).
        if (obj instanceof ProvinceEntity) {
            final ProvinceEntity compObj = (ProvinceEntity) obj;
            // Two provinces with the same id are equal even if their names differ. When the other
            // id is null, this falls back to identity.
            if (compObj.getId() != null && compObj.getId().equals(this.id)) {
                return true;
            }
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same id gives the same hash. A null id uses the identity hash, which
        // agrees with the identity fallback in equals.
        return id != null ? id.hashCode() : super.hashCode();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CityEntity> getCityList() {
        return cityList;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
