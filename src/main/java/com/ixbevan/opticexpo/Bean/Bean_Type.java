package com.ixbevan.opticexpo.Bean;

/**
 * One id/label pair for the member type and category pickers.
 */
public class Bean_Type {
    String id,type;

    public Bean_Type() {
    }

    public Bean_Type(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
