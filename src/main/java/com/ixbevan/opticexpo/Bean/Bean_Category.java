/*
 * Holds one category's cid and ctitle strings together with the list of Bean_Products filed under
 * it; the list is stored and returned by reference, so changes made through getArrayList show in
 * the bean.
 */
package com.ixbevan.opticexpo.Bean;

import java.util.ArrayList;

/**
 * One market category with its products.
 */
public class Bean_Category {
    String cid,ctitle;
    ArrayList<Bean_Products> arrayList;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCtitle() {
        return ctitle;
    }

    public void setCtitle(String ctitle) {
        this.ctitle = ctitle;
    }

    public ArrayList<Bean_Products> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<Bean_Products> arrayList) {
        this.arrayList = arrayList;
    }

}
