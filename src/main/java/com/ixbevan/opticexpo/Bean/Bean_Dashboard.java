/*
 * Holds one dashboard entry: a title, an integer image value and a flag telling whether the entry
 * is a logo, all fixed at construction.
 */
package com.ixbevan.opticexpo.Bean;

public class Bean_Dashboard {
    private String title;
    private int img,id;
    private boolean isLogo;


    public Bean_Dashboard(String title,int img, boolean isLogo){
        this.title = title;
        this.img = img;
        this.isLogo = isLogo;
    }

    public boolean isLogo() {
        return isLogo;
    }
    public String getTitle() {
        return title;
    }
    public int getImg() {
        return img;
    }


}
