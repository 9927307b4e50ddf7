/*
 * Holds one member record as nine independent strings, each with a plain getter and setter.
 * Nothing is validated, trimmed or derived, so a field that was never set reads back as null.
 */
package com.ixbevan.opticexpo.Bean;

/**
 * One member with company, person, dealing, logo and contact details.
 */
public class Bean_Members {
    /**
     * The fields are package-private, so classes in this package can reach them directly as well
     * as through the accessors, and each setter simply replaces the value.
     */
    String id,compny,name,deal,logo,mobile,type,email,desi;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompny() {
        return compny;
    }

    public void setCompny(String compny) {
        this.compny = compny;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeal() {
        return deal;
    }

    public void setDeal(String deal) {
        this.deal = deal;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDesi() {
        return desi;
    }

    public void setDesi(String desi) {
        this.desi = desi;
    }

}
