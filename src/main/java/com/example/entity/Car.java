/*
 * Holds a car's id, seat count and car number string. The fields are public, so the accessors are
 * not the only way to read or change them.
 */
package com.example.entity;

public class Car {
    public int carid;
    public int seating;
    public String carnumber;

    public int getCarid() {
        return carid;
    }

    public void setCarid(int carid) {
        this.carid = carid;
    }

    public int getSeating() {
        return seating;
    }

    public void setSeating(int seating) {
        this.seating = seating;
    }

    public String getCarnumber() {
        return carnumber;
    }

    public void setCarnumber(String carnumber) {
        this.carnumber = carnumber;
    }
}
