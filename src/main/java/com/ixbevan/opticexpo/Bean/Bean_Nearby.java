/*
 * Holds one place as four strings; lat and lng stay text, as read from the server reply, so a
 * caller must parse them before using them as coordinates.
 */
package com.ixbevan.opticexpo.Bean;

/**
 * One nearby place: name, address and coordinates.
 */
public class Bean_Nearby {
    String name,address,lat,lng;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

}
