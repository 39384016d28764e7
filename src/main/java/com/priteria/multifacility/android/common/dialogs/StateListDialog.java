/*
 * Shows a modal, searchable list of states from the shared state/city remote model and passes the
 * chosen state to the fragment that fills flContent. loadData sets the title and calls
 * createDialog, which records the host fragment, takes both remote models, finds the views and
 * calls reload; reload registers this dialog with the model and requests the states. When the
 * model calls update, the dialog unregisters and shows either the list or a retry panel with a
 * message. Picking a state updates the host and, for the two facility-selection hosts, also
 * refreshes their hospital list adapter before the dialog closes.
 */
package com.priteria.multifacility.android.common.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.adapters.StatesListRecyclerViewAdapter;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.models.GetFacilityLocationModel;
import com.priteria.multifacility.android.common.models.GetStateCityModel;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.adapters.DiagnosticOrderHospitalsListRecyclerViewAdapter;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.DiagnosticOrderSelectFacilityFragment;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.EditPickUpLocationFragment;
import com.priteria.multifacility.android.modules.myProfile.fragments.ProfileUpdateFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.PreferenceSelectFacilityFragment;

/**
 * Implements AbstractView so the state/city model can call update when loading ends;
 * setAppCompatActivity must be called before loadData, because the dialog, its title and the
 * fragment lookup all read the activity.
 */
public class StateListDialog implements AbstractView
{
    private String title;
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;
    private SearchView editsearch;
    private RecyclerView recyclerView;
    private StatesListRecyclerViewAdapter statesListRecyclerViewAdapter;
    private DiagnosticOrderHospitalsListRecyclerViewAdapter diagnosticOrderHospitalsListRecyclerViewAdapter;
    private ProgressBar progressBar;
    private LocalModel localModel;
    private AppCompatActivity appCompatActivity;
    private TextView txtMessage;
    private Button btnRetry;
    private LinearLayout linearLayoutRetry;
    private GetStateCityModel getStateCityModel;
    private GetFacilityLocationModel getFacilityLocationModel;
    /**
     * Simple name of the host fragment type, set by setParentFragment; it stays empty when the
     * host is not one of the four known fragments, and reload then requests the general state
     * list.
     */
    private String parentFragment = "";


    public AppCompatActivity getAppCompatActivity() {
        return appCompatActivity;
    }

    public void setAppCompatActivity(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
    }

    /**
     * setParentFragment and both model lookups run before reload, and the progress, retry and list
     * views are found before it too, because reload reads parentFragment, registers with the
     * state/city model and changes those views' visibility.
     */
    protected void createDialog()
    {
        this.setParentFragment();
        getStateCityModel = AppController.getInstance().getModelFacade().getRemoteModel().getStateCityModel();
        getFacilityLocationModel = AppController.getInstance().getModelFacade().getRemoteModel().getFacilityLocationModel();
        LayoutInflater inflater = this.getAppCompatActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_list_view, null);
        recyclerView = (RecyclerView) dialoglayout.findViewById(R.id.spinner_recyclerView);
        this.progressBar = (ProgressBar) dialoglayout.findViewById(R.id.progressBar);
        this.txtMessage = (TextView) dialoglayout.findViewById(R.id.txt_message);
        this.btnRetry = (Button) dialoglayout.findViewById(R.id.btn_retry);
        this.linearLayoutRetry = (LinearLayout) dialoglayout.findViewById(R.id.linearlayout_retry);

        reload();

        this.editsearch = (SearchView) dialoglayout.findViewById(R.id.search);

        // Typing filters the state adapter built in update; returning false keeps the SearchView's
        // default behaviour.
        editsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                statesListRecyclerViewAdapter.getFilter().filter(newText);
                return false;
            }
        });

        // Retry runs the same state request again; no argument is needed, since the choice depends
        // only on parentFragment.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        builder = new AlertDialog.Builder(this.getAppCompatActivity());
        builder.setTitle(this.getTitle());

        // Cancel hides the spinner and closes the dialog; it does not unregister from the model,
        // which is done only in update.
        builder.setPositiveButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressBar.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

        // Returns true for every key, so the dialog consumes all key presses, including back. Back
        // only hides the spinner, and the dialog stays open until cancel or a selection.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    progressBar.setVisibility(View.GONE);
                }
                return true;
            }
        });

        builder.setView(dialoglayout);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Entry point for callers: the title is read from string resources before createDialog,
     * because the builder takes it from getTitle.
     */
    public void loadData()
    {
        this.setTitle(this.getAppCompatActivity().getString(R.string.select_state_name));
        createDialog();
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Checks the fragment in flContent against the four known types in order; the first match is
     * stored, and a null or unknown fragment leaves the earlier value.
     */
    public void setParentFragment()
    {
        Fragment currentFragment = this.appCompatActivity.getSupportFragmentManager().findFragmentById(R.id.flContent);

        if (currentFragment instanceof DiagnosticOrderSelectFacilityFragment)
        {
            parentFragment = "DiagnosticOrderSelectFacilityFragment";
        }
        else if(currentFragment instanceof PreferenceSelectFacilityFragment)
        {
            parentFragment = "PreferenceSelectFacilityFragment";
        }
        else if(currentFragment instanceof ProfileUpdateFragment)
        {
            parentFragment = "ProfileUpdateFragment";
        }
        else if(currentFragment instanceof EditPickUpLocationFragment)
        {
            parentFragment = "EditPickUpLocationFragment";
        }
    }

    /**
     * Called by the state/city model after a request. The spinner and search box are hidden and
     * the dialog unregisters first, so one reload yields one update; the model's state code then
     * chooses the list, a retry message or a session timeout.
     */
    @Override
    public void update()
    {
        this.progressBar.setVisibility(View.GONE);
        this.getStateCityModel.unRegisterView(this);
        this.editsearch.setVisibility(View.GONE);

        // State 11 shows the loaded states; only this branch makes the search box visible again.
        if(this.getStateCityModel.getState() == 11)
        {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.editsearch.setVisibility(View.VISIBLE);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(AQUtility.getContext());
            this.recyclerView.setLayoutManager(mLayoutManager);
            this.recyclerView.setItemAnimator(new DefaultItemAnimator());
            // A new adapter is built on each successful update, over the model's current state
            // array.
            this.statesListRecyclerViewAdapter = new StatesListRecyclerViewAdapter(AQUtility.getContext(), this.getStateCityModel.getStateArray(), this.recyclerView,
                    new StatesListRecyclerViewAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(String item) {

                            // The host fragment is looked up again when the item is clicked, not
                            // taken from parentFragment.
                            Fragment currentFragment = appCompatActivity.getSupportFragmentManager().findFragmentById(R.id.flContent);
                            // Facility results are reset before the state changes, so hospitals
                            // from a previous selection are cleared.
                            getFacilityLocationModel.resetData();

                            if (currentFragment instanceof DiagnosticOrderSelectFacilityFragment)
                            {
                                // The facility-selection hosts get the new state, then their
                                // hospital adapter is notified and marked loaded so it shows the
                                // cleared results.
                                DiagnosticOrderSelectFacilityFragment.getInstance().setState(item);
                                DiagnosticOrderSelectFacilityFragment.getInstance().getDiagnosticOrderHospitalsListRecyclerViewAdapter().notifyDataSetChanged();
                                DiagnosticOrderSelectFacilityFragment.getInstance().getDiagnosticOrderHospitalsListRecyclerViewAdapter().setLoaded();
                            }
                            else if(currentFragment instanceof PreferenceSelectFacilityFragment)
                            {
                                PreferenceSelectFacilityFragment.getInstance().setState(item);
                                PreferenceSelectFacilityFragment.getInstance().getPreferenceSelectHospitalsListRecyclerViewAdapter().notifyDataSetChanged();
                                PreferenceSelectFacilityFragment.getInstance().getPreferenceSelectHospitalsListRecyclerViewAdapter().setLoaded();
                            }
                            else if(currentFragment instanceof ProfileUpdateFragment)
                            {
                                // Profile and pick-up hosts only receive the state; no list
                                // refresh is done for them.
                                ProfileUpdateFragment.getInstance().setState(item);
                            }
                            else if(currentFragment instanceof EditPickUpLocationFragment)
                            {
                                EditPickUpLocationFragment.getInstance().setState(item);
                            }

                            alertDialog.dismiss();
                        }
                    });

            recyclerView.setAdapter(statesListRecyclerViewAdapter);

        }
        else if(this.getStateCityModel.getState() == 2)
        {
            // Failure states show the retry panel: state 2 with the server error message, state 3
            // with the no-internet message and state 7 with the no-data message.
            this.linearLayoutRetry.setVisibility(View.VISIBLE);
            this.txtMessage.setText(R.string.server_error);
        }
        else if(getStateCityModel.getState() == 3)
        {
            this.linearLayoutRetry.setVisibility(View.VISIBLE);
            this.txtMessage.setText(R.string.internet_not_available);
        }
        else if(this.getStateCityModel.getState() == 7)
        {
            this.editsearch.setVisibility(View.GONE);
            this.linearLayoutRetry.setVisibility(View.VISIBLE);
            this.txtMessage.setText(R.string.msg_no_data_found);
        }
        else if(this.getStateCityModel.getState() == 6)
        {
            // State 6 is passed to the app controller's timeOutSession, with no message or retry
            // panel.
            AppController.getInstance().timeOutSession();
        }
    }

    /**
     * Shows the spinner and hides the retry panel and list, then registers with the model before
     * the request starts, so update can reach this dialog.
     */
    public void reload()
    {
        this.progressBar.setVisibility(View.VISIBLE);
        this.linearLayoutRetry.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.GONE);
        this.getStateCityModel.registerView(this);

        // Profile and pick-up hosts use the profile state request; all other hosts, including an
        // unrecorded one, use the general state request.
        if(this.parentFragment.equals("ProfileUpdateFragment") || this.parentFragment.equals("EditPickUpLocationFragment"))
        {
            this.getStateCityModel.executeGetProfileStates();
        }
        else
        {
            this.getStateCityModel.executeGetStates();
        }
    }
}
