/*
 * One entry of the stored device list, with every field starting as an empty string.
 */
package com.oblaro.customized.yjgps3gplus.without_database;

public class Obj_ImeiList {
	public String IMEI = "";
	public String EXPIRATION_DATE = "";
	public String NICKNAME = "";
	public String VAS = "";
}
