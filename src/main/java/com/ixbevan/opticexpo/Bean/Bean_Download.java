/*
 * Plain holder of four strings, name, des, url and icon, each read and written through its own
 * getter and setter with no checks, so a field never set reads back as null.
 */
package com.ixbevan.opticexpo.Bean;

/**
 * One downloadable file: title, date, file url and icon url.
 */
public class Bean_Download {
    String name,des,url,icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}
