/*
 * Supplies WebPageFragment with its title, its usage entry, and a URL that the help model builds
 * from the app's version code. It sends the session headers so that the server's own page loads
 * for the signed-in session.
 */
package com.priteria.multifacility.android.common.fragments;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.defines.AppDefines;

import java.util.Map;

/**
 * The server's contact page for this version of the app.
 */
public class ContactUsFragment extends WebPageFragment {

    @Override
    protected int getTitle() {
        return R.string.contact_us;
    }

    @Override
    protected String getUrl() {
        // localModel is assigned in WebPageFragment.onCreateView before the first load, so this
        // works only from that point on. getSessionHeaders also calls it.
        return AppController.getInstance().getModelFacade().getRemoteModel().getHelpModel()
                .loadContactUsWebView(localModel.getVerCode());
    }

    @Override
    protected String getActivityType() {
        return AppDefines.USER_ACTIVITY_ACCESSESED_CONTACT_US;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return getSessionHeaders();
    }
}
