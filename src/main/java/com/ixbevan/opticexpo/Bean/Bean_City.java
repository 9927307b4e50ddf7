package com.ixbevan.opticexpo.Bean;

/**
 * One city: its id and name, the id/label pair of the city picker.
 */
public class Bean_City extends Bean_Type {

    public Bean_City() {
    }

    public Bean_City(String cityId, String cityName) {
        super(cityId, cityName);
    }

    public void setCityId(String cityId) {
        setId(cityId);
    }

    public void setCityName(String cityName) {
        setType(cityName);
    }

}
