/*
 * A Sugar ORM record for one position. The String coordinates (jindu, weidu) and the doubles
 * (latitude, longitude) are set separately, and nothing here keeps them in agreement.
 */
package com.company.project.model;

import com.orm.SugarRecord;

/**
 * 友邻: a neighbour's position.
 */
public class YouLinData extends SugarRecord {
    private String jindu;
    private String weidu;
    private String cardNum;
    private double latitude;
    private double longitude;
    private String content;

    public void setJindu(String jindu) {
        this.jindu = jindu;
    }

    public void setWeidu(String weidu) {
        this.weidu = weidu;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
