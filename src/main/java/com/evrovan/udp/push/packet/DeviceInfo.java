/*
 * Holds device properties as strings and renders them as one JSON object of eleven quoted string
 * values in a fixed order. Every value goes through builder, so numbers such as memory sizes are
 * emitted as strings too. toJson rebuilds sb from scratch on each call, so the builder made by the
 * constructor is replaced and repeated calls do not accumulate.
 */
package com.evrovan.udp.push.packet;

import com.evrovan.udp.push.util.Utils;

public class DeviceInfo {
	protected final String QUOT = "\"";// "
	protected StringBuilder sb;

	private String BRAND;// Build.BRAND
	private String MANUFACTURER;// Build.MANUFACTURER
	private String MODEL;// Build.MODEL
	private String PRODUCT;// Build.PRODUCT
	private String SDK;// Build.VERSION.SDK
	private String RELEASE; // Build.VERSION.RELEASE
	private String AVAIL_MEMORY;// memoryInfo.availMem
	private String TATOL_MEMORY;// memoryInfo.totalMem
	private String IS_ROOT;
	private String ENCRYPT_TYPE;
	private String SOME_APP;

	public DeviceInfo() {
		sb = new StringBuilder("");
	}

	/**
	 * Skips the whole pair when Utils.isEmpty reports the key empty, but toJson still writes its
	 * comma; values are not escaped and a null prints as the quoted text null.
	 */
	protected void builder(String key, String value) {
		if (!Utils.isEmpty(key)) {
			sb.append(QUOT).append(key).append(QUOT).append(":").append(QUOT)
					.append(value).append(QUOT);
		}
	}

	public String getAVAIL_MEMORY() {
		return AVAIL_MEMORY;
	}

	public String getBRAND() {
		return BRAND;
	}

	public String getENCRYPT_TYPE() {
		return ENCRYPT_TYPE;
	}

	public String getIS_ROOT() {
		return IS_ROOT;
	}

	public String getMANUFACTURER() {
		return MANUFACTURER;
	}

	public String getMODEL() {
		return MODEL;
	}

	public String getPRODUCT() {
		return PRODUCT;
	}

	public String getRELEASE() {
		return RELEASE;
	}

	public String getSDK() {
		return SDK;
	}

	public String getSOME_APP() {
		return SOME_APP;
	}

	public String getTATOL_MEMORY() {
		return TATOL_MEMORY;
	}

	public void setAVAIL_MEMORY(String aVAIL_MEMORY) {
		AVAIL_MEMORY = aVAIL_MEMORY;
	}

	public void setBRAND(String bRAND) {
		BRAND = bRAND;
	}

	public void setENCRYPT_TYPE(String eNCRYPT_TYPE) {
		ENCRYPT_TYPE = eNCRYPT_TYPE;
	}

	public void setIS_ROOT(String iS_ROOT) {
		IS_ROOT = iS_ROOT;
	}

	public void setMANUFACTURER(String mANUFACTURER) {
		MANUFACTURER = mANUFACTURER;
	}

	public void setMODEL(String mODEL) {
		MODEL = mODEL;
	}

	public void setPRODUCT(String pRODUCT) {
		PRODUCT = pRODUCT;
	}

	public void setRELEASE(String rELEASE) {
		RELEASE = rELEASE;
	}

	public void setSDK(String sDK) {
		SDK = sDK;
	}

	public void setSOME_APP(String sOME_APP) {
		SOME_APP = sOME_APP;
	}

	public void setTATOL_MEMORY(String tATOL_MEMORY) {
		TATOL_MEMORY = tATOL_MEMORY;
	}

	public String toJson() {
		sb = new StringBuilder("");
		sb.append("{");
		builder("BRAND", getBRAND());
		sb.append(",");
		builder("MANUFACTURER", getMANUFACTURER());
		sb.append(",");
		builder("MODEL", getMODEL());
		sb.append(",");
		builder("PRODUCT", getPRODUCT());
		sb.append(",");
		builder("SDK", getSDK());
		sb.append(",");
		// RELEASE is written under the key VERSION.RELEASE, not RELEASE, so readers of this JSON
		// must use that dotted name.
		builder("VERSION.RELEASE", getRELEASE());
		sb.append(",");
		builder("AVAIL_MEMORY", getAVAIL_MEMORY());
		sb.append(",");
		// The key TATOL_MEMORY is emitted exactly as written; changing it changes the JSON field
		// that receivers see.
		builder("TATOL_MEMORY", getTATOL_MEMORY());
		sb.append(",");
		builder("IS_ROOT", getIS_ROOT());
		sb.append(",");
		builder("ENCRYPT_TYPE", getENCRYPT_TYPE());
		sb.append(",");
		builder("SOME_APP", getSOME_APP());
		// The last pair gets no trailing comma, so the object closes without an empty member.
		sb.append("}");
		return sb.toString();
	}
}
