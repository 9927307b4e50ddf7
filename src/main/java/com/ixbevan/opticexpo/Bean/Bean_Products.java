/*
 * Holds one product as the four strings pid, ptitle, ucmp and pimg with plain accessors;
 * Bean_Category keeps a list of these as its products, and unset fields read as null.
 */
package com.ixbevan.opticexpo.Bean;

/**
 * One product: id, title, company and image url.
 */
public class Bean_Products {
    String pid,ptitle,ucmp,pimg;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPtitle() {
        return ptitle;
    }

    public void setPtitle(String ptitle) {
        this.ptitle = ptitle;
    }

    public String getUcmp() {
        return ucmp;
    }

    public void setUcmp(String ucmp) {
        this.ucmp = ucmp;
    }

    public String getPimg() {
        return pimg;
    }

    public void setPimg(String pimg) {
        this.pimg = pimg;
    }

}
