package com.ixbevan.opticexpo.Bean;

/**
 * One city: its id and name.
 */
public class Bean_City {
    String cityId,cityName;

    public Bean_City() {
    }

    public Bean_City(String cityId, String cityName) {
        this.cityId = cityId;
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

}
