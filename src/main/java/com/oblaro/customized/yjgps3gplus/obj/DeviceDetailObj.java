/*
 * Serializable data holder for one tracked device's latest report: identity, GPS and GLONASS fix
 * data, base-station position, geofence, voltage, signal, online state and address. Every value is
 * kept as a String exactly as set, with no parsing, checking or conversion, so units and formats
 * are whatever the filling code supplies. Each field starts null until set. Most fields are
 * private behind plain getter and setter pairs, and a few are public and written directly.
 * toString prints every field as name='value'.
 */
package com.oblaro.customized.yjgps3gplus.obj;

import java.io.Serializable;

public class DeviceDetailObj implements Serializable {
    /**
     * GENERAL_ACCOUNT and FW_VERSION are public and have no getter or setter, so they are read and
     * written directly; toString still includes them.
     */
    public String GENERAL_ACCOUNT;
    public String FW_VERSION;
    /**
     * LBS_LNG and LBS_LAT are public yet also have accessors further down; writing the field
     * directly and calling the setter change the same value.
     */
    public String LBS_LNG;
    public String LBS_LAT;
    /**
     * lac and cid are stored apart from LACCID_Lat and LACCID_Lng; nothing in this class derives
     * one pair from the other.
     */
    private String lac;
    private String cid;
    /**
     * The three geofence values are independent strings; nothing checks that a centre and a radius
     * are set together.
     */
    private String GeoFenceCenter_Lng;
    private String GeoFenceCenter_Lat;
    private String GeoFenceCenter_Radius;
    private String icon;
    /**
     * Stored as given; no date or time format is applied or checked.
     */
    private String Last_response_Time;
    private String nickName;//device name
    private String imei;
    private String gpsFixTime;
    private String gpsTime;
    /**
     * The hemisphere text is kept apart from lat, and lngWE apart from Lng; no method here
     * combines them into a signed coordinate.
     */
    private String latNS;//North or South latitude 纬度
    private String lat;//latitude
    private String lngWE;//East or West longitude 经度
    private String Lng;// 经度
    /**
     * Speed, Dir and Dist carry no unit here and are returned exactly as set.
     */
    private String Speed;
    private String Dir;// direction
    private String Dist;
    private String Volt;// Device voltage
    private String CSQ;// Base station signal
    private String GpsState;
    private String GPS_Num;// number of GPS satellites
    private String GPS_Signal;// GPS signal
    private String Glonass_Num;// number of GLONASS satellites
    private String Glonass_Signal;// GLONASS signal
    /**
     * This position pair is separate from LBS_LAT and LBS_LNG; both pairs are stored and printed
     * with no link between them.
     */
    private String LACCID_Lat;// base station latitude
    private String LACCID_Lng;// base station longitude
    /**
     * Held as text rather than a boolean; this class defines no allowed values.
     */
    private String Online;// On-line status;
    private String address;
    private String tbKey;
    private String BTN_Park;
    /**
     * Public with no accessors, like GENERAL_ACCOUNT and FW_VERSION.
     */
    public String SCNUM;
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTbKey() {
        return tbKey;
    }

    public void setTbKey(String tbKey) {
        this.tbKey = tbKey;
    }

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getGeoFenceCenter_Lat() {
        return GeoFenceCenter_Lat;
    }

    public void setGeoFenceCenter_Lat(String geoFenceCenter_Lat) {
        GeoFenceCenter_Lat = geoFenceCenter_Lat;
    }

    public String getGeoFenceCenter_Lng() {
        return GeoFenceCenter_Lng;
    }

    public void setGeoFenceCenter_Lng(String geoFenceCenter_Lng) {
        GeoFenceCenter_Lng = geoFenceCenter_Lng;
    }

    public String getGeoFenceCenter_Radius() {
        return GeoFenceCenter_Radius;
    }

    public void setGeoFenceCenter_Radius(String geoFenceCenter_Radius) {
        GeoFenceCenter_Radius = geoFenceCenter_Radius;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLast_response_Time() {
        return Last_response_Time;
    }

    public void setLast_response_Time(String last_response_Time) {
        Last_response_Time = last_response_Time;
    }

    public String getCSQ() {
        return CSQ;
    }

    public void setCSQ(String CSQ) {
        this.CSQ = CSQ;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImei() {
        return imei;
    }

    public String getLatNS() {
        return latNS;
    }

    public void setLatNS(String latNS) {
        this.latNS = latNS;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getGpsFixTime() {
        return gpsFixTime;
    }

    public void setGpsFixTime(String gpsFixTime) {
        this.gpsFixTime = gpsFixTime;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(String gpsTime) {
        this.gpsTime = gpsTime;
    }

    public String getLngWE() {
        return lngWE;
    }

    public void setLngWE(String lngWE) {
        this.lngWE = lngWE;
    }

    public String getLng() {
        return Lng;
    }

    public void setLng(String lng) {
        Lng = lng;
    }

    public String getSpeed() {
        return Speed;
    }

    public void setSpeed(String speed) {
        Speed = speed;
    }

    public String getDir() {
        return Dir;
    }

    public void setDir(String dir) {
        Dir = dir;
    }

    public String getDist() {
        return Dist;
    }

    public void setDist(String dist) {
        Dist = dist;
    }

    public String getVolt() {
        return Volt;
    }

    public void setVolt(String volt) {
        Volt = volt;
    }

    public String getGpsState() {
        return GpsState;
    }

    public void setGpsState(String gpsState) {
        GpsState = gpsState;
    }

    public String getGPS_Num() {
        return GPS_Num;
    }

    public void setGPS_Num(String GPS_Num) {
        this.GPS_Num = GPS_Num;
    }

    public String getGPS_Signal() {
        return GPS_Signal;
    }

    public void setGPS_Signal(String GPS_Signal) {
        this.GPS_Signal = GPS_Signal;
    }

    public String getGlonass_Num() {
        return Glonass_Num;
    }

    public void setGlonass_Num(String glonass_Num) {
        Glonass_Num = glonass_Num;
    }

    public String getGlonass_Signal() {
        return Glonass_Signal;
    }

    public void setGlonass_Signal(String glonass_Signal) {
        Glonass_Signal = glonass_Signal;
    }

    public String getLACCID_Lat() {
        return LACCID_Lat;
    }

    public void setLACCID_Lat(String LACCID_Lat) {
        this.LACCID_Lat = LACCID_Lat;
    }

    public String getLACCID_Lng() {
        return LACCID_Lng;
    }

    public void setLACCID_Lng(String LACCID_Lng) {
        this.LACCID_Lng = LACCID_Lng;
    }

    public String getOnline() {
        return Online;
    }

    public void setOnline(String online) {
        Online = online;
    }

    public String getBTN_Park() {
        return BTN_Park;
    }

    public void setBTN_Park(String BTN_Park) {
        this.BTN_Park = BTN_Park;
    }

    /**
     * These accessors read and write the public LBS fields directly, with no copy or check.
     */
    public String getLBS_LAT() {
        return LBS_LAT;
    }

    public void setLBS_LAT(String LBS_LAT) {
        this.LBS_LAT = LBS_LAT;
    }

    public String getLBS_LNG() {
        return LBS_LNG;
    }

    public void setLBS_LNG(String LBS_LNG) {
        this.LBS_LNG = LBS_LNG;
    }

    @Override
    public String toString() {
        // Builds one line of name='value' pairs in a fixed order that differs from declaration
        // order. Unset fields print as null; e.g. a fresh object shows nickName='null'. Values are
        // inserted verbatim, so a quote inside a value is not escaped.
        return "DeviceDetailObj{" +
                "nickName='" + nickName + '\'' +
                ", imei='" + imei + '\'' +
                ", gpsFixTime='" + gpsFixTime + '\'' +
                ", gpsTime='" + gpsTime + '\'' +
                ", latNS='" + latNS + '\'' +
                ", lat='" + lat + '\'' +
                ", lngWE='" + lngWE + '\'' +
                ", Lng='" + Lng + '\'' +
                ", Speed='" + Speed + '\'' +
                ", Dir='" + Dir + '\'' +
                ", Dist='" + Dist + '\'' +
                ", Volt='" + Volt + '\'' +
                ", CSQ='" + CSQ + '\'' +
                ", GpsState='" + GpsState + '\'' +
                ", GPS_Num='" + GPS_Num + '\'' +
                ", GPS_Signal='" + GPS_Signal + '\'' +
                ", Glonass_Num='" + Glonass_Num + '\'' +
                ", Glonass_Signal='" + Glonass_Signal + '\'' +
                ", LACCID_Lat='" + LACCID_Lat + '\'' +
                ", LACCID_Lng='" + LACCID_Lng + '\'' +
                ", Online='" + Online + '\'' +
                ", Last_response_Time='" + Last_response_Time + '\'' +
                ", icon='" + icon + '\'' +
                ", GeoFenceCenter_Lat='" + GeoFenceCenter_Lat + '\'' +
                ", GeoFenceCenter_Lng='" + GeoFenceCenter_Lng + '\'' +
                ", GeoFenceCenter_Radius='" + GeoFenceCenter_Radius + '\'' +
                ", lac='" + lac + '\'' +
                ", cid='" + cid + '\'' +
                ", tbKey='" + tbKey + '\'' +
                ", address='" + address + '\'' +
                ", BTN_Park='" + BTN_Park + '\'' +
                ", GENERAL_ACCOUNT='" + GENERAL_ACCOUNT + '\'' +
                ", SCNUM='" + SCNUM + '\'' +
                ", LBS_LAT='" + LBS_LAT + '\'' +
                ", LBS_LNG='" + LBS_LNG + '\'' +
                ", FW_VERSION='" + FW_VERSION + '\'' +
                '}';
    }
}
