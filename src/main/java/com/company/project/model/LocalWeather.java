/*
 * A Sugar ORM record for one weather report. Every field is a String and each setter stores its
 * argument unchanged, so nothing is parsed, checked or converted here.
 */
package com.company.project.model;

import com.orm.SugarRecord;

/**
 * 天气: the last weather report the device sent.
 */
public class LocalWeather extends SugarRecord {
    /**
     * This is a String, not a Date as in BestNewMessage, so its format is whatever the caller
     * supplied.
     */
    private String sendDate;
    private String tianQiXiaXiang;
    private String zuidiwendu;
    private String zuigaowendu;
    private String fengxiang;
    private String fengli;
    private String zhenfeng;
    private String langgao;
    private String nengjiandu;

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public void setTianQiXiaXiang(String tianQiXiaXiang) {
        this.tianQiXiaXiang = tianQiXiaXiang;
    }

    public void setZuidiwendu(String zuidiwendu) {
        this.zuidiwendu = zuidiwendu;
    }

    public void setZuigaowendu(String zuigaowendu) {
        this.zuigaowendu = zuigaowendu;
    }

    public void setFengxiang(String fengxiang) {
        this.fengxiang = fengxiang;
    }

    public void setFengli(String fengli) {
        this.fengli = fengli;
    }

    public void setZhenfeng(String zhenfeng) {
        this.zhenfeng = zhenfeng;
    }

    public void setLanggao(String langgao) {
        this.langgao = langgao;
    }

    public void setNengjiandu(String nengjiandu) {
        this.nengjiandu = nengjiandu;
    }
}
