/*
 * Fills in WebPageFragment's hooks for the help page: the title, the usage entry, the session
 * headers, and a URL the help model builds from the version code.
 */
package com.priteria.multifacility.android.common.fragments;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.defines.AppDefines;

import java.util.Map;

/**
 * The server's help page for this version of the app.
 */
public class HelpFragment extends WebPageFragment {

    @Override
    protected int getTitle() {
        return R.string.help;
    }

    @Override
    protected String getUrl() {
        // Called from both loadPage and getSessionHeaders, so every load rebuilds the URL from
        // localModel, which WebPageFragment sets in onCreateView.
        return AppController.getInstance().getModelFacade().getRemoteModel().getHelpModel()
                .loadHelpWebView(localModel.getVerCode());
    }

    @Override
    protected String getActivityType() {
        return AppDefines.USER_ACTIVITY_ACCESSESED_HELP;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return getSessionHeaders();
    }
}
