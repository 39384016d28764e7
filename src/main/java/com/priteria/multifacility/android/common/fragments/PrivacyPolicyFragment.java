/*
 * Loads a fixed link from AppDefines. Unlike the help and contact pages, it keeps the default
 * empty header map, so no session headers go with the request.
 */
package com.priteria.multifacility.android.common.fragments;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.defines.AppDefines;

/**
 * The privacy policy page of the web site.
 */
public class PrivacyPolicyFragment extends WebPageFragment {

    @Override
    protected int getTitle() {
        return R.string.privacy_policy;
    }

    @Override
    protected String getUrl() {
        return AppDefines.privacy_policy_link;
    }

    @Override
    protected String getActivityType() {
        return AppDefines.USER_ACTIVITY_PRIVACY_POLICY;
    }
}
