/*
 * A Sugar ORM record for one stored point, and each setter keeps its value as given.
 */
package com.company.project.model;

import com.orm.SugarRecord;

/**
 * 路书: one point of a road book.
 */
public class LuShuItem extends SugarRecord {
    private int sort;
    /**
     * The String pair and the double pair are set separately and nothing derives one from the
     * other, so callers must keep them in agreement.
     */
    private String jingDu;
    private String weiDu;
    private double latitude;
    private double longitude;

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setJingDu(String jingDu) {
        this.jingDu = jingDu;
    }

    public void setWeiDu(String weiDu) {
        this.weiDu = weiDu;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
