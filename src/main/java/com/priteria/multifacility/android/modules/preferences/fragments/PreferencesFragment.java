/*
 * Shows two rows and turns a tap on each into an AppController event, so the controller, not this
 * fragment, opens the linked facility list or the preferred hospital list. The toolbar title is
 * set both when the view is built and in onFragmentResume(), so it is set again on resume and not
 * only on first creation.
 */
package com.priteria.multifacility.android.modules.preferences.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.defines.AppDefines;

/**
 * The preferences screen: it leads to the linked facilities and to the preferred facility.
 */
public class PreferencesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The system recreates fragments through this no-argument constructor.
     */
    public PreferencesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The main activity must already exist and have a support action bar when this view is
        // built.
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.preferences));
        View view = inflater.inflate(R.layout.fragment_preferences, container, false);
        view.findViewById(R.id.linked_facilities).setOnClickListener(this);
        view.findViewById(R.id.preferred_facility).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only these two rows get this listener; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.linked_facilities:
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_LINKED_FACILITY_LIST_SCREEN);
                break;
            case R.id.preferred_facility:
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_PREFERRED_HOSPITAL_LIST_SCREEN);
                break;
        }
    }

    @Override
    public void onFragmentResume() {
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.preferences));
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
