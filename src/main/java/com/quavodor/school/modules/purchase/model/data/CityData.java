/*
 * Holds one spinner entry for a city. The state id is fixed at construction, and the setters
 * return this so an entry can be built in one chain, e.g. new
 * CityData(5).setCityId(12).setCityName("Pune").
 */
package com.quavodor.school.modules.purchase.model.data;

/**
 * A city of a state. Id -1 is the "Select City" placeholder.
 */
public class CityData {

    private final int stateId;
    private int cityId;
    private String cityName;

    public CityData(int stateId) {
        this.stateId = stateId;
    }

    public int getCityId() { return cityId; }
    public String getCityName() { return cityName; }

    public CityData setCityId(int cityId) {
        this.cityId = cityId;
        return this;
    }

    public CityData setCityName(String cityName) {
        this.cityName = cityName;
        return this;
    }
}
