/*
 * Builds URLs for the contact-us and help HTML pages for the Android platform, and records in
 * networkRequestID which of the two was last requested.
 */
package com.priteria.multifacility.android.common.models;

import com.priteria.multifacility.android.defines.AppDefines;

public class HelpModel  extends BaseModel
{
    public static final int NETWORK_REQUEST_CONTACT_US_WEB_VIEW = 1;
    public static final int NETWORK_REQUEST_HELP_WEB_VIEW = 2;

    private int networkRequestID = -1;




    public String loadContactUsWebView(long id) {




        networkRequestID = NETWORK_REQUEST_CONTACT_US_WEB_VIEW;


        // With id 42 this yields AppDefines.URL followed by
        // ws/feature/help/contactUS/html/ANDROID/42.
        return String.format(AppDefines.URL + "ws/feature/help/contactUS/html/%s/%s","ANDROID",id);
    }

    public String loadHelpWebView(long id) {

        networkRequestID = NETWORK_REQUEST_HELP_WEB_VIEW;

        return String.format(AppDefines.URL + "ws/feature/help/help/html/%s/%s","ANDROID",id);
    }
}
