/*
 * Plain holder linking an app version ID to an OS type and an update time kept as text; there is
 * no logic, so each field is null until its setter runs.
 */
package com.mx.brisarex;

public class MxServerOutdatedAppVersion {

	/**
	 * Both IDs are boxed Integer, so unset values are null, not 0.
	 */
	private Integer outdateAppVersionID;
	private Integer appVersionID;
	private String appOSType;
	private String updatedTime;

	public Integer getOutdateAppVersionID() {
		return outdateAppVersionID;
	}

	public void setOutdateAppVersionID(Integer outdateAppVersionID) {
		this.outdateAppVersionID = outdateAppVersionID;
	}

	public Integer getAppVersionID() {
		return appVersionID;
	}

	public void setAppVersionID(Integer appVersionID) {
		this.appVersionID = appVersionID;
	}

	public String getAppOSType() {
		return appOSType;
	}

	public void setAppOSType(String appOSType) {
		this.appOSType = appOSType;
	}

	public String getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}

}
