/*
 * Holds the settings of the currently selected device in one shared instance. setDeviceParameters
 * fills the nickname, expiry, sensor mode and level, and report time in one call, then logs them.
 * IMEI and preset_image are set separately and left untouched by it, so they keep their earlier
 * values.
 */
package com.oblaro.customized.yjgps3gplus.without_database;

import android.util.Log;

public class DeviceParameters {

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static DeviceParameters parameters = new DeviceParameters();
    String TAG = "DeviceParameters";

	private String IMEI;
	//DEVICE_NAME
	private String NICKNAME;
	private String EXPIRATION_DATE;
	private String GSENSOR_MODE;
    /**
     * Stays 0 until setDeviceParameters runs, as does REPORT_TIME.
     */
    private int GSENSOR_LEVEL;
    private int REPORT_TIME;

	private String preset_image;

	private DeviceParameters() {

	}

	public static DeviceParameters getInstance() {
		return parameters;
	}

	public void setDeviceParameters(
			String nickName,
			String EXPIRED_DATE,
			String GSENSOR_MODE,
			int REPORT_TIME,
			int GSENSOR_LEVEL) {
		setParameters(nickName, EXPIRED_DATE, GSENSOR_MODE,REPORT_TIME,GSENSOR_LEVEL);
	}

	private void setParameters(
			String nickName,
			String EXPIRED_DATE,
			String GSENSOR_MODE,
			int REPORT_TIME,
			int GSENSOR_LEVEL) {

		this.NICKNAME = nickName;
		this.EXPIRATION_DATE = EXPIRED_DATE;
		this.GSENSOR_MODE = GSENSOR_MODE;
		this.GSENSOR_LEVEL= GSENSOR_LEVEL;
		this.REPORT_TIME= REPORT_TIME;
        // Logs at verbose level the whole state, including an IMEI set earlier through setIMEI.
        Log.v(TAG,_toString());
	}

	/**
	 * Leaves out preset_image.
	 */
	private String _toString() {
		return "\nDeviceParameters{" +
                "\nIMEI='" + IMEI + '\'' +
                ", \nNICKNAME='" + NICKNAME + '\'' +
                ", \nEXPIRATION_DATE='" + EXPIRATION_DATE + '\'' +
                ", \nGSENSOR_MODE='" + GSENSOR_MODE + '\'' +
                ", \nGSENSOR_LEVEL=" + GSENSOR_LEVEL +
                ", \nREPORT_TIME=" + REPORT_TIME +
                '}';
	}

	public int getGSENSOR_LEVEL() {
		return GSENSOR_LEVEL;
	}

	public int getREPORT_TIME() {
		return REPORT_TIME;
	}

	public String getEXPIRATION_DATE() {
		return EXPIRATION_DATE;
	}

	public String getGSENSOR_MODE() {
		return GSENSOR_MODE;
	}

	public String getNICKNAME() {
		return NICKNAME;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String imei){
		this.IMEI=imei;
	}

	public String getPreset_image() {
		return preset_image;
	}

	public void setPreset_image(String preset_image) {
		this.preset_image = preset_image;
	}
}
