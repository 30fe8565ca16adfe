/*
 * Groups plain value holders whose only logic is storing fields, returning them and formatting
 * them in toString. Classes ending in Send take every value through their constructor and carry
 * ACCOUNT, PASSWORD, CID and APP_NAME strings plus the arguments of one kind of call. The reply
 * classes share STATUS, REQ_FUNC and RESPONSE strings and differ in RESULT: a list of
 * DeviceLocationHistory, Geofence or Landmark elements, or a single string. No state is shared
 * between instances and no call order is required.
 */
package com.oblaro.customized.yjgps3gplus.network;

import java.util.List;

/**
 * Serves only as an enclosing scope: it declares no fields or methods of its own, and every nested
 * class is static, so each can be created without a JsonObject instance.
 */
public class JsonObject {
    /**
     * Carries one page of location history replies: the three status strings, four paging counts
     * and the list of points. No constructor or setter is declared, so a newly constructed
     * instance reports null for the strings and the list and 0 for every count unless its private
     * fields are filled reflectively.
     */
    public static class HttpRequestGetDeviceLocationHistory {
        private String STATUS;
        private String REQ_FUNC;
        private String RESPONSE;
        /**
         * The four paging counts are plain ints, so an absent value reads as 0 rather than null,
         * and a caller cannot tell a true zero from a count that was never set.
         */
        private int CURRENTPAGE;
        private int CURRENTPAGENODES;
        private int TOTALPAGES;
        private int MAXPAGENODES;
        /**
         * Holds the points of this page; getRESULT hands back this same list object, so changes
         * made through it are seen by every holder of the response.
         */
        private List<DeviceLocationHistory> RESULT;

        public String getSTATUS() {
            return STATUS;
        }

        public String getREQ_FUNC() {
            return REQ_FUNC;
        }

        public String getRESPONSE() {
            return RESPONSE;
        }

        public int getCURRENTPAGE() {
            return CURRENTPAGE;
        }

        public int getCURRENTPAGENODES() {
            return CURRENTPAGENODES;
        }

        public int getTOTALPAGES() {
            return TOTALPAGES;
        }

        public int getMAXPAGENODES() {
            return MAXPAGENODES;
        }

        public List<DeviceLocationHistory> getRESULT() {
            return RESULT;
        }

        /**
         * Labels RESULT as deviceLocationHistories and prints the list through each element's own
         * toString.
         */
        @Override
        public String toString() {
            return "HttpRequestGetDeviceLocationHistory{" +
                    "STATUS='" + STATUS + '\'' +
                    ", REQ_FUNC='" + REQ_FUNC + '\'' +
                    ", RESPONSE='" + RESPONSE + '\'' +
                    ", CURRENTPAGE=" + CURRENTPAGE +
                    ", CURRENTPAGENODES=" + CURRENTPAGENODES +
                    ", TOTALPAGES=" + TOTALPAGES +
                    ", MAXPAGENODES=" + MAXPAGENODES +
                    ", deviceLocationHistories=" + RESULT +
                    '}';
        }
    }

    /**
     * Gathers the arguments of a location history request. All nine values are strings fixed at
     * construction, with no setter, and the constructor stores them without checking format, so
     * times and the page pass through exactly as the caller wrote them.
     */
    public static class DeviceLocationHistorySend {
        private String ACCOUNT;
        private String PASSWORD;
        private String CID;
        private String APP_NAME;
        private String IMEI;
        private String STIME;
        private String ETIME;
        private String LBSINFO;
        /**
         * PAGE is text, unlike the int CURRENTPAGE of the reply, so a caller asking for page 2
         * supplies "2".
         */
        private String PAGE;

        /**
         * Parameter order matches field order: ACCOUNT, PASSWORD, CID, APP_NAME, IMEI, STIME,
         * ETIME, LBSINFO, PAGE; all are strings, so swapping two of them still compiles and
         * callers must keep this order.
         */
        public DeviceLocationHistorySend(String ACCOUNT, String PASSWORD, String CID, String APP_NAME, String IMEI, String STIME, String ETIME, String LBSINFO, String PAGE) {
            this.ACCOUNT = ACCOUNT;
            this.PASSWORD = PASSWORD;
            this.CID = CID;
            this.APP_NAME = APP_NAME;
            this.IMEI = IMEI;
            this.STIME = STIME;
            this.ETIME = ETIME;
            this.LBSINFO = LBSINFO;
            this.PAGE = PAGE;
        }

        public String getACCOUNT() {
            return ACCOUNT;
        }

        public String getPASSWORD() {
            return PASSWORD;
        }

        public String getCID() {
            return CID;
        }

        public String getAPP_NAME() {
            return APP_NAME;
        }

        public String getIMEI() {
            return IMEI;
        }

        public String getSTIME() {
            return STIME;
        }

        public String getETIME() {
            return ETIME;
        }

        public String getLBSINFO() {
            return LBSINFO;
        }

        public String getPAGE() {
            return PAGE;
        }

        @Override
        public String toString() {
            return "DeviceLocationHistorySend{" +
                    "ACCOUNT='" + ACCOUNT + '\'' +
                    ", PASSWORD='" + PASSWORD + '\'' +
                    ", CID='" + CID + '\'' +
                    ", APP_NAME='" + APP_NAME + '\'' +
                    ", IMEI='" + IMEI + '\'' +
                    ", STIME='" + STIME + '\'' +
                    ", ETIME='" + ETIME + '\'' +
                    ", LBSINFO='" + LBSINFO + '\'' +
                    ", PAGE='" + PAGE + '\'' +
                    '}';
        }
    }

    /**
     * Describes one recorded point. Every field, including LAT, LNG, SPEED and the counts, is a
     * String, so callers parse numbers themselves, and a value never set stays null.
     */
    public static class DeviceLocationHistory {
        private String TYPE;
        private String GPS_TIME;
        private String GPS_NUM;
        private String GPS_SIGNAL;
        private String GLONASS_NUM;
        private String GLONASS_SIGNAL;
        private String LAT;
        private String LNG;
        private String SPEED;
        private String DIRECTION;
        private String DISTANCE;
        private String BATTERY_VOLTAGE;
        private String GSM_CSQ;
        private String GSM_LAC;
        private String GSM_CID;
        private String PARK;

        public String getTYPE() {
            return TYPE;
        }

        /**
         * Each setter stores the value as given, with no parsing or range check, and replaces only
         * its own field.
         */
        public void setTYPE(String TYPE) {
            this.TYPE = TYPE;
        }

        public String getGPS_TIME() {
            return GPS_TIME;
        }

        public void setGPS_TIME(String GPS_TIME) {
            this.GPS_TIME = GPS_TIME;
        }

        public String getGPS_NUM() {
            return GPS_NUM;
        }

        public void setGPS_NUM(String GPS_NUM) {
            this.GPS_NUM = GPS_NUM;
        }

        public String getGPS_SIGNAL() {
            return GPS_SIGNAL;
        }

        public void setGPS_SIGNAL(String GPS_SIGNAL) {
            this.GPS_SIGNAL = GPS_SIGNAL;
        }

        public String getGLONASS_NUM() {
            return GLONASS_NUM;
        }

        public void setGLONASS_NUM(String GLONASS_NUM) {
            this.GLONASS_NUM = GLONASS_NUM;
        }

        public String getGLONASS_SIGNAL() {
            return GLONASS_SIGNAL;
        }

        public void setGLONASS_SIGNAL(String GLONASS_SIGNAL) {
            this.GLONASS_SIGNAL = GLONASS_SIGNAL;
        }

        public String getLAT() {
            return LAT;
        }

        public void setLAT(String LAT) {
            this.LAT = LAT;
        }

        public String getLNG() {
            return LNG;
        }

        public void setLNG(String LNG) {
            this.LNG = LNG;
        }

        public String getSPEED() {
            return SPEED;
        }

        public void setSPEED(String SPEED) {
            this.SPEED = SPEED;
        }

        public String getDIRECTION() {
            return DIRECTION;
        }

        public void setDIRECTION(String DIRECTION) {
            this.DIRECTION = DIRECTION;
        }

        public String getDISTANCE() {
            return DISTANCE;
        }

        public void setDISTANCE(String DISTANCE) {
            this.DISTANCE = DISTANCE;
        }

        public String getBATTERY_VOLTAGE() {
            return BATTERY_VOLTAGE;
        }

        public void setBATTERY_VOLTAGE(String BATTERY_VOLTAGE) {
            this.BATTERY_VOLTAGE = BATTERY_VOLTAGE;
        }

        public String getGSM_CSQ() {
            return GSM_CSQ;
        }

        public void setGSM_CSQ(String GSM_CSQ) {
            this.GSM_CSQ = GSM_CSQ;
        }

        public String getGSM_LAC() {
            return GSM_LAC;
        }

        public void setGSM_LAC(String GSM_LAC) {
            this.GSM_LAC = GSM_LAC;
        }

        public String getGSM_CID() {
            return GSM_CID;
        }

        public void setGSM_CID(String GSM_CID) {
            this.GSM_CID = GSM_CID;
        }

        public String getPARK() {
            return PARK;
        }

        public void setPARK(String PARK) {
            this.PARK = PARK;
        }

        /**
         * Prints all sixteen fields in declaration order, each inside single quotes; a null field
         * appears as 'null', the same as the four-letter string "null".
         */
        @Override
        public String toString() {
            return "DeviceLocationHistory{" +
                    "TYPE='" + TYPE + '\'' +
                    ", GPS_TIME='" + GPS_TIME + '\'' +
                    ", GPS_NUM='" + GPS_NUM + '\'' +
                    ", GPS_SIGNAL='" + GPS_SIGNAL + '\'' +
                    ", GLONASS_NUM='" + GLONASS_NUM + '\'' +
                    ", GLONASS_SIGNAL='" + GLONASS_SIGNAL + '\'' +
                    ", LAT='" + LAT + '\'' +
                    ", LNG='" + LNG + '\'' +
                    ", SPEED='" + SPEED + '\'' +
                    ", DIRECTION='" + DIRECTION + '\'' +
                    ", DISTANCE='" + DISTANCE + '\'' +
                    ", BATTERY_VOLTAGE='" + BATTERY_VOLTAGE + '\'' +
                    ", GSM_CSQ='" + GSM_CSQ + '\'' +
                    ", GSM_LAC='" + GSM_LAC + '\'' +
                    ", GSM_CID='" + GSM_CID + '\'' +
                    ", PARK='" + PARK + '\'' +
                    '}';
        }
    }

    /**
     * Reply to a geofence call: the shared STATUS, REQ_FUNC and RESPONSE strings plus a list of
     * Geofence entries, all four set only through the constructor and with no setters.
     */
    public static class HttpsRequestGeofenceResponse {
        private String STATUS;
        private String REQ_FUNC;
        private String RESPONSE;
        private List<Geofence> RESULT;

        public HttpsRequestGeofenceResponse(String STATUS, String REQ_FUNC, String RESPONSE, List<Geofence> RESULT) {
            this.STATUS = STATUS;
            this.REQ_FUNC = REQ_FUNC;
            this.RESPONSE = RESPONSE;
            this.RESULT = RESULT;
        }

        public String getSTATUS() {
            return this.STATUS;
        }

        public String getREQ_FUNC() {
            return this.REQ_FUNC;
        }

        public String getRESPONSE() {
            return this.RESPONSE;
        }

        /**
         * Returns the stored list itself, not a copy; a null list passed to the constructor comes
         * back as null, so callers check before iterating.
         */
        public List<Geofence> getRESULT() {
            return this.RESULT;
        }

        @Override
        public String toString() {
            return "HttpsRequestLandmarkResponse{" +
                    "STATUS='" + STATUS + '\'' +
                    ", REQ_FUNC='" + REQ_FUNC + '\'' +
                    ", RESPONSE='" + RESPONSE + '\'' +
                    ", RESULT=" + RESULT +
                    '}';
        }
    }

    /**
     * Gathers the arguments of a geofence call. It is the only request class with a setter, for
     * IMEI, so IMEI can change after construction while the other five values stay fixed.
     */
    public static class GeofenceSend {
        private String ACCOUNT;
        private String PASSWORD;
        private String CID;
        private String IMEI;
        private String APP_NAME;
        private String PARAMETER;

        /**
         * The parameter order puts APP_NAME before IMEI, unlike the field order; both are strings,
         * so passing them the other way round compiles and stores each in the other's field.
         */
        public GeofenceSend(String ACCOUNT, String PASSWORD, String CID, String APP_NAME, String IMEI, String PARAMETER) {
            this.ACCOUNT = ACCOUNT;
            this.PASSWORD = PASSWORD;
            this.CID = CID;
            this.IMEI = IMEI;
            this.APP_NAME = APP_NAME;
            this.PARAMETER = PARAMETER;
        }

        public String getACCOUNT() {
            return ACCOUNT;
        }

        public String getPASSWORD() {
            return PASSWORD;
        }

        public String getCID() {
            return CID;
        }

        public String getAPP_NAME() {
            return APP_NAME;
        }

        public String getPARAMETER() {
            return PARAMETER;
        }

        public String getIMEI() {
            return IMEI;
        }

        public void setIMEI(String IMEI) {
            this.IMEI = IMEI;
        }

        /**
         * PARAMETER is printed without quotes, unlike the other five fields.
         */
        @Override
        public String toString() {
            return "LandmarkSend{" +
                    "ACCOUNT='" + ACCOUNT + '\'' +
                    ", PASSWORD='" + PASSWORD + '\'' +
                    ", CID='" + CID + '\'' +
                    ", APP_NAME='" + APP_NAME + '\'' +
                    ", IMEI='" + IMEI + '\'' +
                    ", PARAMETER=" + PARAMETER +
                    '}';
        }
    }

    /**
     * Describes one geofence entry. Four fields are ints and read as 0 when never set, while
     * GEO_NAME, GEO_COORDINATE and ADDRESS read as null; there is no declared constructor, so
     * values arrive through the setters or reflectively.
     */
    public static class Geofence {
        private int GEO_NO;
        private int ENABLE;
        private int RADIUS;
        private int MODE;
        private String GEO_NAME;
        /**
         * GEO_COORDINATE is kept as one string; nothing here splits or parses it, so any parsing
         * happens in the caller.
         */
        private String GEO_COORDINATE;
        private String ADDRESS;

        public int getGEO_NO() {
            return this.GEO_NO;
        }

        public void setGEO_NO(int GEO_NO) {
            this.GEO_NO = GEO_NO;
        }

        public int getENABLE() {
            return this.ENABLE;
        }

        public void setENABLE(int ENABLE) {
            this.ENABLE = ENABLE;
        }

        public int getRADIUS() {
            return this.RADIUS;
        }

        public void setRADIUS(int RADIUS) {
            this.RADIUS = RADIUS;
        }

        public int getMODE() {
            return this.MODE;
        }

        public void setMODE(int MODE) {
            this.MODE = MODE;
        }

        public String getGEO_NAME() {
            return this.GEO_NAME;
        }

        public void setGEO_NAME(String GEO_NAME) {
            this.GEO_NAME = GEO_NAME;
        }

        public String getGEO_COORDINATE() {
            return this.GEO_COORDINATE;
        }

        public void setGEO_COORDINATE(String GEO_COORDINATE) {
            this.GEO_COORDINATE = GEO_COORDINATE;
        }

        public String getADDRESS() {
            return this.ADDRESS;
        }

        public void setADDRESS(String ADDRESS) {
            this.ADDRESS = ADDRESS;
        }

        /**
         * Int fields print bare and string fields quoted, so an entry with GEO_NO 3 and no name
         * prints GEO_NO=3 and GEO_NAME='null'.
         */
        @Override
        public String toString() {
            return "Geofence{" +
                    "GEO_NO=" + GEO_NO +
                    ", ENABLE=" + ENABLE +
                    ", RADIUS=" + RADIUS +
                    ", MODE=" + MODE +
                    ", GEO_NAME='" + GEO_NAME + '\'' +
                    ", GEO_COORDINATE='" + GEO_COORDINATE + '\'' +
                    ", ADDRESS='" + ADDRESS + '\'' +
                    '}';
        }
    }

    /**
     * Reply to a password change: unlike the other replies, RESULT is a single string rather than
     * a list, and all four values are fixed at construction.
     */
    public static class HttpsRequestChangeAccountPasswordResponse {
        private String STATUS;
        private String REQ_FUNC;
        private String RESPONSE;
        private String RESULT;

        public HttpsRequestChangeAccountPasswordResponse(String STATUS, String REQ_FUNC, String RESPONSE, String RESULT) {
            this.STATUS = STATUS;
            this.REQ_FUNC = REQ_FUNC;
            this.RESPONSE = RESPONSE;
            this.RESULT = RESULT;
        }

        public String getSTATUS() {
            return STATUS;
        }

        public String getREQ_FUNC() {
            return REQ_FUNC;
        }

        public String getRESPONSE() {
            return RESPONSE;
        }

        public String getRESULT() {
            return RESULT;
        }

        @Override
        public String toString() {
            return "HttpsRequestAccountPasswordResponse{" +
                    "STATUS='" + STATUS + '\'' +
                    ", REQ_FUNC='" + REQ_FUNC + '\'' +
                    ", RESPONSE='" + RESPONSE + '\'' +
                    ", RESULT='" + RESULT + '\'' +
                    '}';
        }
    }

    /**
     * Gathers the arguments of a password change: the current PASSWORD and NEWPASSWORD travel
     * together with ACCOUNT, CID and APP_NAME, all fixed at construction.
     */
    public static class AccountPasswordSend {
        private String ACCOUNT;
        private String PASSWORD;
        private String NEWPASSWORD;
        private String CID;
        private String APP_NAME;

        /**
         * Order is ACCOUNT, PASSWORD, NEWPASSWORD, CID, APP_NAME; the two passwords are adjacent
         * strings, so a swapped pair still compiles.
         */
        public AccountPasswordSend(String ACCOUNT, String PASSWORD, String NEWPASSWORD, String CID, String APP_NAME) {
            this.ACCOUNT = ACCOUNT;
            this.PASSWORD = PASSWORD;
            this.NEWPASSWORD = NEWPASSWORD;
            this.CID = CID;
            this.APP_NAME = APP_NAME;
        }

        public String getACCOUNT() {
            return ACCOUNT;
        }

        public String getPASSWORD() {
            return PASSWORD;
        }

        public String getNEWPASSWORD() {
            return NEWPASSWORD;
        }

        public String getCID() {
            return CID;
        }

        public String getAPP_NAME() {
            return APP_NAME;
        }

        @Override
        public String toString() {
            return "AccountPasswordSend{" +
                    "ACCOUNT='" + ACCOUNT + '\'' +
                    ", PASSWORD='" + PASSWORD + '\'' +
                    ", NEWPASSWORD='" + NEWPASSWORD + '\'' +
                    ", CID='" + CID + '\'' +
                    ", APP_NAME='" + APP_NAME + '\'' +
                    '}';
        }
    }

    /**
     * Reply to a landmark call; it adds LASTUPDATE to the shared status strings and carries
     * Landmark entries in RESULT, all set once through the constructor.
     */
    public static class HttpsRequestLandmarkResponse {
        private String STATUS;
        private String REQ_FUNC;
        private String LASTUPDATE;
        private String RESPONSE;
        private List<Landmark> RESULT;

        /**
         * LASTUPDATE comes third, between REQ_FUNC and RESPONSE, so positional callers must pass
         * it there rather than at the end.
         */
        public HttpsRequestLandmarkResponse(String STATUS, String REQ_FUNC, String LASTUPDATE, String RESPONSE, List<Landmark> RESULT) {
            this.STATUS = STATUS;
            this.REQ_FUNC = REQ_FUNC;
            this.LASTUPDATE = LASTUPDATE;
            this.RESPONSE = RESPONSE;
            this.RESULT = RESULT;
        }

        public String getSTATUS() {
            return this.STATUS;
        }

        public String getREQ_FUNC() {
            return this.REQ_FUNC;
        }

        public String getLASTUPDATE() {
            return this.LASTUPDATE;
        }

        public String getRESPONSE() {
            return this.RESPONSE;
        }

        public List<Landmark> getRESULT() {
            return this.RESULT;
        }

        @Override
        public String toString() {
            return "HttpsRequestLandmarkResponse{" +
                    "STATUS='" + STATUS + '\'' +
                    ", REQ_FUNC='" + REQ_FUNC + '\'' +
                    ", LASTUPDATE='" + LASTUPDATE + '\'' +
                    ", RESPONSE='" + RESPONSE + '\'' +
                    ", RESULT=" + RESULT +
                    '}';
        }
    }

    /**
     * Gathers the arguments of a landmark call. Unlike GeofenceSend it has no IMEI field, and the
     * call-specific data travels in PARAMETER.
     */
    public static class LandmarkSend {
        private String ACCOUNT;
        private String PASSWORD;
        private String CID;
        private String APP_NAME;
        private String PARAMETER;

        public LandmarkSend(String ACCOUNT, String PASSWORD, String CID, String APP_NAME, String PARAMETER) {
            this.ACCOUNT = ACCOUNT;
            this.PASSWORD = PASSWORD;
            this.CID = CID;
            this.APP_NAME = APP_NAME;
            this.PARAMETER = PARAMETER;
        }

        public String getACCOUNT() {
            return ACCOUNT;
        }

        public String getPASSWORD() {
            return PASSWORD;
        }

        public String getCID() {
            return CID;
        }

        public String getAPP_NAME() {
            return APP_NAME;
        }

        public String getPARAMETER() {
            return PARAMETER;
        }

        @Override
        public String toString() {
            return "LandmarkSend{" +
                    "ACCOUNT='" + ACCOUNT + '\'' +
                    ", PASSWORD='" + PASSWORD + '\'' +
                    ", CID='" + CID + '\'' +
                    ", APP_NAME='" + APP_NAME + '\'' +
                    ", PARAMETER=" + PARAMETER +
                    '}';
        }
    }

    /**
     * One landmark: an int key with name, address and coordinate text. Fields are fixed at
     * construction and have no setters, so a changed landmark means building a new instance.
     */
    public static class Landmark {
        private int MARK_KEY;
        private String MARK_NAME;
        private String MARK_ADDRESS;
        private String MARK_COORDINATE;

        public Landmark(int MARK_KEY, String MARK_NAME, String MARK_ADDRESS, String MARK_COORDINATE) {
            this.MARK_KEY = MARK_KEY;
            this.MARK_NAME = MARK_NAME;
            this.MARK_ADDRESS = MARK_ADDRESS;
            this.MARK_COORDINATE = MARK_COORDINATE;
        }

        public int getMARK_KEY() {
            return this.MARK_KEY;
        }

        public String getMARK_NAME() {
            return this.MARK_NAME;
        }

        public String getMARK_ADDRESS() {
            return this.MARK_ADDRESS;
        }

        public String getMARK_COORDINATE() {
            return this.MARK_COORDINATE;
        }

        /**
         * Prints MARK_KEY last although it is declared and passed first.
         */
        @Override
        public String toString() {
            return "Landmark{" +
                    "MARK_NAME='" + MARK_NAME + '\'' +
                    ", MARK_ADDRESS='" + MARK_ADDRESS + '\'' +
                    ", MARK_COORDINATE='" + MARK_COORDINATE + '\'' +
                    ", MARK_KEY=" + MARK_KEY +
                    '}';
        }
    }


    /**
     * Holds just a MARK_KEY and a MARK_NAME, leaving out the address and coordinate that Landmark
     * holds; both values are fixed at construction.
     */
    public static class UpdateLandmark {
        private int MARK_KEY;
        private String MARK_NAME;

        public UpdateLandmark(int MARK_KEY, String MARK_NAME) {
            this.MARK_KEY = MARK_KEY;
            this.MARK_NAME = MARK_NAME;
        }

        public int getMARK_KEY() {
            return this.MARK_KEY;
        }

        public String getMARK_NAME() {
            return this.MARK_NAME;
        }

        @Override
        public String toString() {
            return "Landmark{" +
                    "MARK_NAME='" + MARK_NAME + '\'' +
                    ", MARK_KEY=" + MARK_KEY +
                    '}';
        }
    }
}
