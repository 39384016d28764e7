/*
 * Records one user activity entry: the login ID and its source, the mobile number, the activity
 * type, the app version name and an update time. All fields are plain values with no checks or
 * conversions.
 */
package com.mx.ralvivik.common;

public class MxServerUserActivityLogs {

    /**
     * Primitive long, so an entry not yet given an ID reads as 0 rather than null.
     */
    private long userActivityLogsID;
    private String loginID;
    private String loginSource;
    private String mobileNo;
    private String activityType;
    private String appVersionName;
    /**
     * Stored as text exactly as set; this class applies no timestamp formatting.
     */
    private String updatedTime;

    public long getUserActivityLogsID() {
        return userActivityLogsID;
    }

    public void setUserActivityLogsID(long userActivityLogsID) {
        this.userActivityLogsID = userActivityLogsID;
    }

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public String getLoginSource() {
        return loginSource;
    }

    public void setLoginSource(String loginSource) {
        this.loginSource = loginSource;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

}
