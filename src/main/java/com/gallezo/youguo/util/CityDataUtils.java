/*
 * Loads province, city and county data from three JSON asset files on a background thread and
 * keeps it as index-aligned nested lists for a three-level picker. parseProvinceData must run
 * first and puts a nationwide entry at the front. parseCityData then looks up each province id in
 * a JSON object and builds that province's city list, headed by a whole-province "不限" entry.
 * parseCountyData finally looks up each city id and builds county lists in the same order. The
 * getters return the live lists, which stay empty until the loading thread has finished, and
 * getSaleCityInfo maps a province id and city id back to a stored city entry.
 */
package com.gallezo.youguo.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.entity.common.CityEntity;
import com.gallezo.youguo.entity.common.CountyEntity;
import com.gallezo.youguo.entity.common.ProvinceEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市数据处理控制类<br>
 * 1、调用 loadData()方法初始化城市数据<br>
 * 2、getProvinceList()、getCityList()、getCountyList()方法获取省市区三级数据
 */
public class CityDataUtils {

    private static String TAG = "PickerViewCityDataUtils";

    /**
     * After a non-empty parse, index 0 is the nationwide entry with an empty id and the rest
     * follow the order of province.json.
     */
    private ArrayList<ProvinceEntity> provinceList;
    /**
     * cityList.get(i) is the same list object as the city list of the i-th province, with "不限"
     * first; a null province adds no row, so the rows line up with provinceList only while it
     * holds no nulls.
     */
    private ArrayList<ArrayList<CityEntity>> cityList;
    /**
     * Keyed by non-empty province id and sharing the list objects held in cityList; the nationwide
     * entry has no key here.
     */
    private HashMap<String, ArrayList<CityEntity>> cityMap;
    /**
     * countyList.get(i).get(k) holds the counties of cityList.get(i).get(k); a city without county
     * data gets an empty list so the indexes stay aligned.
     */
    private ArrayList<ArrayList<ArrayList<CountyEntity>>> countyList;

    private static CityDataUtils instance;

    /**
     * Creates the single instance on first call with empty lists; nothing is loaded until loadData
     * runs.
     */
    public static CityDataUtils getInstance() {
        if (instance == null) {
            instance = new CityDataUtils();
        }
        return instance;
    }

    private CityDataUtils() {
        provinceList = new ArrayList<>();
        cityList = new ArrayList<>();
        cityMap = new HashMap<>();
        countyList = new ArrayList<>();
    }

    /**
     * <p>
     * 功能描述: 读取assets目录里的json文件
     *
     * @param context 上下文
     * @param fileName json文件名称
     *
     * @return String 文本
     */
    private String readAssetFile(Context context, String fileName) {

        LogController.logInfoWithTag(TAG, "getJsonInAssets() fileName = " + fileName);

        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            InputStreamReader inputReader = new InputStreamReader(context.getAssets().open(fileName));
            reader = new BufferedReader(inputReader);
            // Lines are joined without separators, which leaves valid JSON unchanged because raw
            // line breaks can only sit between tokens.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // On a read failure the text read so far is returned; an empty or cut-off result fails
            // the bracket checks in the safeCreate helpers, so the matching list stays empty.
            LogController.errorWithTag(TAG, "getJsonInAssets() e = " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogController.errorWithTag(TAG, "getJsonInAssets() close e = " + e);
                }
            }
        }

        return sb.toString();
    }

    /**
     * <p>
     * 功能描述:  解析所有城市数据
     *
     * @param result 文本
     *
     * @return void
     */
    private void parseCityData(String result) {

        // Needs parseProvinceData to have run first; with no provinces no cities are built.
        if (provinceList == null || provinceList.isEmpty()) {
            return;
        }

        int provinceSize = provinceList.size();
        try {
            // result must be one JSON object whose keys are province ids and whose values are
            // arrays of city objects with id and name fields.
            JSONObject cityJsonObject = safeCreateJsonObject(result);
            if (cityJsonObject == null) {
                return;
            }
            for (int i = 0; i < provinceSize; i++) {
                ProvinceEntity province = provinceList.get(i);
                if (province == null) {
                    continue;
                }
                String provinceId = province.getId();
                // The nationwide entry, and any province with an empty id, gets a single "不限" city
                // with empty ids and no cityMap key.
                if (TextUtils.isEmpty(provinceId)) {
                    //可以不限
                    CityEntity unlimitedCity = new CityEntity();
                    unlimitedCity.setProvinceId("");
                    unlimitedCity.setCityId("");
                    unlimitedCity.setCityName("不限");
                    province.getCityList().add(unlimitedCity);
                    cityList.add(province.getCityList());
                    continue;
                }
                // optString yields the stored array as JSON text, which is parsed again here; a
                // missing key gives "", which safeCreateJsonArray turns into null.
                JSONArray cityJsonArray = safeCreateJsonArray(cityJsonObject.optString(provinceId));
                // A province with no city array gets only the whole-province option, so cityList
                // indexes keep matching provinceList indexes.
                if (cityJsonArray == null || cityJsonArray.length() <= 0) {
                    cityJsonArray = new JSONArray();
                }
                for (int j = 0; j < cityJsonArray.length(); j++) {
                    // A non-object element throws ClassCastException; the outer catch logs it and
                    // ends the loop, so later provinces get no city row.
                    JSONObject cityJsonObj = (JSONObject) cityJsonArray.get(j);
                    if (cityJsonObj == null) {
                        continue;
                    }
                    CityEntity city = parseCity(cityJsonObj, province);
                    if (city != null) {
                        province.getCityList().add(city);
                    }
                }
                // 添加整个省的选项
                CityEntity allCity = new CityEntity();
                allCity.setProvinceId(provinceId);
                allCity.setCityId(provinceId);
                allCity.setCityName("不限");
                // Inserting at index 0 puts the whole-province entry first, so cities A, B become
                // [不限, A, B]. Its city id equals the province id, and parseCountyData later uses
                // that as a lookup key.
                province.getCityList().add(0, allCity);
                cityList.add(province.getCityList());

                cityMap.put(provinceId, province.getCityList());
            }

        } catch (Exception e) {
            LogController.logInfoWithTag(TAG, "parseCityData() e " + e);
        }

        LogController.logInfoWithTag(TAG, "mCityList = " + cityList.size());
    }

    /**
     * <p>
     * 功能描述: 解析city
     *
     * @param cityJsonObj json
     * @param counties 所属省份
     *
     * @return CityEntity
     */
    private CityEntity parseCity(JSONObject cityJsonObj, ProvinceEntity counties) {
        // Takes id and name from the JSON, as empty strings when absent, plus the id and name of
        // the owning province passed in.
        if (cityJsonObj == null || counties == null) {
            return null;
        }
        CityEntity city = new CityEntity();
        city.setCityId(cityJsonObj.optString("id"));
        city.setCityName(cityJsonObj.optString("name"));
        city.setProvinceId(counties.getId());
        city.setProvinceName(counties.getName());

        return city;
    }

    /**
     * <p>
     * 功能描述: 解析所有的县数据
     *
     * @param result 文本
     *
     * @return void
     */
    private void parseCountyData(String result) {
        // Depends on parseCityData having filled cityList; one county row is built for each city
        // row, in the same order.
        if (cityList == null || cityList.isEmpty()) {
            return;
        }

        try {
            // result must be a JSON object keyed by city id, each value an array of county objects
            // with id and name fields.
            JSONObject countyJsonObject = safeCreateJsonObject(result);
            if (countyJsonObject == null) {
                return;
            }
            int cityListSize = cityList.size();

            for (int i = 0; i < cityListSize; i++) {
                ArrayList<CityEntity> cityTempList = cityList.get(i);
                if (cityTempList == null || cityTempList.isEmpty()) {
                    continue;
                }
                int cityTempListSize = cityTempList.size();
                ArrayList<ArrayList<CountyEntity>> countyTempList = new ArrayList<>();
                for (int k = 0; k < cityTempListSize; k++) {
                    CityEntity cityC = cityTempList.get(k);
                    if (cityC == null) {
                        continue;
                    }
                    // "不限" entries carry an empty id or the province id as their cityId, so they
                    // get counties only if county.json has that key; otherwise they get an empty
                    // list.
                    JSONArray countyJsonArray = safeCreateJsonArray(countyJsonObject.optString(cityC.getCityId()));
                    // A city with no county array adds an empty entry, so countyTempList indexes
                    // keep matching cityTempList.
                    if (countyJsonArray != null && countyJsonArray.length() > 0) {
                        ArrayList<CountyEntity> counties = new ArrayList<>();
                        for (int j = 0; j < countyJsonArray.length(); j++) {
                            JSONObject countyJsonObj = (JSONObject) countyJsonArray.get(j);
                            if (countyJsonObj == null) {
                                continue;
                            }
                            CountyEntity county = parseCounty(countyJsonObj, cityC);
                            if (county != null) {
                                counties.add(county);
                            }
                        }
                        // The county list is stored on the city entity, and that same list object
                        // goes into countyList.
                        cityC.setCountyList(counties);
                        countyTempList.add(cityC.getCountyList());
                    } else {
                        countyTempList.add(new ArrayList<CountyEntity>());
                    }
                }
                countyList.add(countyTempList);
            }
        } catch (Exception e) {
            LogController.logInfoWithTag(TAG, "parseCountyData() e " + e);
        }
        LogController.logInfoWithTag(TAG, "mCountyList = " + countyList.size());
    }

    /**
     * <p>
     * 功能描述: 解析县
     *
     * @param countyJsonObj json
     * @param city 所属城市
     *
     * @return CountyEntity
     */
    private CountyEntity parseCounty(JSONObject countyJsonObj, CityEntity city) {
        // Each county records its city's name, and the city id as its city code; missing JSON
        // fields become empty strings.
        if (countyJsonObj == null || city == null) {
            return null;
        }
        CountyEntity county = new CountyEntity();
        county.setCityName(city.getCityName());
        county.setCityCode(city.getCityId());
        county.setCountyName(countyJsonObj.optString("name"));
        county.setCountyCode(countyJsonObj.optString("id"));

        return county;
    }

    /**
     * <p>
     * 功能描述: 解析所有省份数据
     *
     * @param result 文本
     *
     * @return void
     */
    private void parseProvinceData(String result) {

        try {
            // result must be a JSON array of province objects; Gson maps each object onto
            // ProvinceEntity.
            JSONArray provinceJsonArray = safeCreateJsonArray(result);
            if (provinceJsonArray != null && provinceJsonArray.length() > 0) {
                Gson gson = new Gson();
                for (int i = 0; i < provinceJsonArray.length(); i++) {
                    // optJSONObject returns null for a non-object element and the toString call
                    // then throws; the catch keeps the provinces added so far, without the
                    // nationwide entry.
                    JSONObject provinceJsonObj = provinceJsonArray.optJSONObject(i);
                    ProvinceEntity provinceObj = gson.fromJson(provinceJsonObj.toString(), ProvinceEntity.class);
                    provinceList.add(provinceObj);
                }

                // 添加整个中国的选项
                ProvinceEntity allProvince = new ProvinceEntity();
                allProvince.setName("全国");
                allProvince.setId("");
                // The nationwide entry is added only when the array had elements; real provinces
                // then start at index 1.
                provinceList.add(0, allProvince);
            }
        } catch (Exception e) {
            LogController.logInfoWithTag(TAG, "parseProvinceData() e " + e);
        }

        LogController.logInfoWithTag(TAG, "mProvinceList = " + provinceList.size());
    }

    /**
     * <p>
     * 功能描述: 创建JSONArray
     *
     * @param jsonStr json格式的字符串
     *
     * @return JSONArray
     */
    private JSONArray safeCreateJsonArray(String jsonStr) throws JSONException {
        LogController.logInfoWithTag(TAG, "safeCreateJsonArray() jsonStr = " + jsonStr);
        try {
            if(jsonStr == null || jsonStr.length() <= 0) {
                return null;
            }
            // The bracket check rejects non-array text before parsing, including the "" that
            // optString gives for a missing key, and also text with leading or trailing
            // whitespace. Every rejection or parse error returns null.
            if(!jsonStr.startsWith("[") || !jsonStr.endsWith("]")) {
                return null;
            }
            return new JSONArray(jsonStr);
        } catch (JSONException e) {
            LogController.errorWithTag(TAG, "safeCreateJsonArray() failed, " + e.toString());
        }
        return null;
    }

    /**
     * <p>
     * 功能描述: 创建JSONObject
     *
     * @param jsonStr json格式的字符串
     *
     * @return JSONObject
     */
    private JSONObject safeCreateJsonObject(String jsonStr) {
        try {
            if(jsonStr == null || jsonStr.length() <= 0) {
                return null;
            }
            if(!jsonStr.startsWith("{") || !jsonStr.endsWith("}")) {
                return null;
            }
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            LogController.errorWithTag(TAG, "safeCreateJsonObject() failed, " + e.toString());
        }
        return null;
    }

    /**
     * <p>
     * 功能描述:  获取城市列表
     *
     * @return ArrayList<ArrayList<CityEntity>>
     */
    public ArrayList<ArrayList<CityEntity>> getCityList() {
        // Returns the live list, filled in place by the loading thread.
        return cityList;
    }

    /**
     * <p>
     * 功能描述: 获取对应城市
     *
     * @return HashMap<String, ArrayList<CityEntity>>
     */
    public HashMap<String, ArrayList<CityEntity>> getCityMap() {
        return cityMap;
    }

    /**
     * <p>
     * 功能描述: 获取县列表
     *
     * @return ArrayList<ArrayList<ArrayList<CountyEntity>>>
     */
    public ArrayList<ArrayList<ArrayList<CountyEntity>>> getCountyList() {
        return countyList;
    }

    /**
     * <p>
     * 功能描述:获取省份列表
     *
     * @return ArrayList<ProvinceEntity>
     */
    public ArrayList<ProvinceEntity> getProvinceList() {
        return provinceList;
    }

    /**
     * <p>
     * 功能描述: 获取省市信息
     *
     * @param countyCode 省编号
     * @param cityCode 市编号
     *
     * @return CityEntity
     */
    public CityEntity getSaleCityInfo(String countyCode, String cityCode) {
        // countyCode is handled as the province id: it becomes provinceId and is the cityMap key.
        LogController.logInfoWithTag(TAG, "getSaleCityInfo() provinceId = " + countyCode + ", cityId = " + cityCode);
        CityEntity saleCity = new CityEntity();

        // An empty or "0" id returns a blank entity with no ids set.
        if (TextUtils.isEmpty(countyCode) || TextUtils.isEmpty(cityCode)) {
            return saleCity;
        }

        if (countyCode.equals("0") || cityCode.equals("0")) {
            // 默认值
            return saleCity;
        }

        // The ids are set first so the probe can be found by contains and indexOf, which use
        // CityEntity's equals; on a match the stored entity, names included, replaces the probe.
        saleCity.setProvinceId(countyCode);
        saleCity.setCityId(cityCode);

        HashMap<String, ArrayList<CityEntity>> cityMap = getCityMap();
        ArrayList<CityEntity> citys = cityMap.get(countyCode);

        if (citys != null && !citys.isEmpty() && citys.contains(saleCity)) {
            // 获取市
            saleCity = citys.get(citys.indexOf(saleCity));
        }

        // 当为整个省的选项时，省和市的ID相同
        if (saleCity != null && saleCity.getCityId() == saleCity.getProvinceId()) {
            // A probe ProvinceEntity holding only the id is matched against provinceList through
            // ProvinceEntity's equals to fill in the province name.
            ProvinceEntity province = new ProvinceEntity();
            province.setId(saleCity.getProvinceId());

            if (provinceList.contains(province)) {
                int pidExit = provinceList.indexOf(province);
                saleCity.setProvinceName(provinceList.get(pidExit).getName());
                return saleCity;
            }
        }

        if (saleCity != null && !TextUtils.isEmpty(saleCity.getProvinceName()) && !TextUtils.isEmpty(saleCity.getCityName())) {
            saleCity.setProvinceName(saleCity.getProvinceName());
            saleCity.setCityName(saleCity.getCityName());
        }

        // Without a match the result holds only the two ids and no names.
        return saleCity;
    }

    /**
     * <p>
     * 功能描述: 加载所有jsom文件数据的主方法
     *
     */
    public void loadData() {
        // Loading starts only while some list is empty. The three files are read and parsed on a
        // new thread in a fixed order, because cities need provinces and counties need cityList.
        if (provinceList.isEmpty() || cityList.isEmpty() || countyList.isEmpty()) {
            new Thread() {
                @Override
                public void run() {
                    String provinceStr = readAssetFile(YGApplication.getInstance(), "province.json");
                    String cityStr = readAssetFile(YGApplication.getInstance(), "city.json");
                    String districtStr = readAssetFile(YGApplication.getInstance(), "county.json");

                    parseProvinceData(provinceStr);
                    parseCityData(cityStr);
                    parseCountyData(districtStr);
                }
            }.start();
        }
    }
}
