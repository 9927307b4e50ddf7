/*
 * Holds one participant as eight independent strings, each with a plain getter and setter. Nothing
 * is checked or derived, so a field never set reads back as null.
 */
package com.ixbevan.opticexpo.Bean;

/**
 * One participant with company, stall and contact details.
 */
public class Bean_Participation {
    /**
     * The fields are package-private, so classes in this package can reach them without the
     * accessors; the getter and setter names follow the field names exactly, stoal included.
     */
    String id,name,img,email,mobile,company,stoal,dealing;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getStoal() {
        return stoal;
    }

    public void setStoal(String stoal) {
        this.stoal = stoal;
    }

    public String getDealing() {
        return dealing;
    }

    public void setDealing(String dealing) {
        this.dealing = dealing;
    }

}
