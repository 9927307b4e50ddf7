/*
 * Holds one visitor pass: its number and the path of its PDF, set through setters after a
 * no-argument construction.
 */
package com.ixbevan.opticexpo.Bean;

public class Bean_Passes {
    String passNo,pdfPath;

    public String getPassNo() {
        return passNo;
    }

    public void setPassNo(String passNo) {
        this.passNo = passNo;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

}
