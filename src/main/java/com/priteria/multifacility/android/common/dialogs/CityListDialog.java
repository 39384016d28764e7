/*
 * Shows a modal list of cities for one state, fetched through the shared state/city remote model,
 * and passes the picked city to whichever fragment fills the flContent container. loadData sets
 * the title and calls createDialog, which finds the views, records the host fragment and calls
 * reload; reload registers this dialog with the model and starts the request. The model later
 * calls update, which unregisters the dialog and shows either a filterable list or a retry panel
 * with a message. The host fragment decides both which city request is used and what happens after
 * a city is chosen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.adapters.CityListRecyclerViewAdapter;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.models.GetFacilityLocationModel;
import com.priteria.multifacility.android.common.models.GetStateCityModel;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.DiagnosticOrderSelectFacilityFragment;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.EditPickUpLocationFragment;
import com.priteria.multifacility.android.modules.myProfile.fragments.ProfileUpdateFragment;
import com.priteria.multifacility.android.modules.preferences.fragments.PreferenceSelectFacilityFragment;

/**
 * Implements AbstractView so the state/city model can call update when its request ends;
 * setAppCompatActivity must be called before loadData, because every later step reads the
 * activity.
 */
public class CityListDialog implements AbstractView
{
    private String title;
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;
    private SearchView editsearch;
    private CityListRecyclerViewAdapter cityListRecyclerViewAdapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LocalModel localModel;
    private AppCompatActivity appCompatActivity;
    private TextView txtMessage;
    private Button btnRetry;
    private LinearLayout linearLayoutRetry;
    private GetStateCityModel getStateCityModel;
    private GetFacilityLocationModel getFacilityLocationModel;
    /**
     * Holds the simple name of the host fragment type, set by setParentFragment; it stays empty
     * when the host is none of the four known fragments, and then reload uses the general city
     * request.
     */
    private String parentFragment = "";

    public AppCompatActivity getAppCompatActivity() {
        return appCompatActivity;
    }

    public void setAppCompatActivity(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
    }

    /**
     * Order matters here: the host fragment, both models and the progress, retry and list views
     * must all be set before reload runs, since reload reads parentFragment, registers with the
     * model and changes those views' visibility.
     */
    protected void createDialog(final String stateName)
    {
        setParentFragment();
        getFacilityLocationModel = AppController.getInstance().getModelFacade().getRemoteModel().getFacilityLocationModel();
        getStateCityModel = AppController.getInstance().getModelFacade().getRemoteModel().getStateCityModel();

        LayoutInflater inflater = this.getAppCompatActivity().getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_list_view, null);
        this.recyclerView = (RecyclerView) dialoglayout.findViewById(R.id.spinner_recyclerView);
        this.progressBar = (ProgressBar) dialoglayout.findViewById(R.id.progressBar);
        this.txtMessage = (TextView) dialoglayout.findViewById(R.id.txt_message);
        this.btnRetry = (Button) dialoglayout.findViewById(R.id.btn_retry);
        this.linearLayoutRetry = (LinearLayout) dialoglayout.findViewById(R.id.linearlayout_retry);

        reload(stateName);

        this.editsearch = (SearchView) dialoglayout.findViewById(R.id.search);

        // Each keystroke filters the adapter built in update; returning false leaves the
        // SearchView's default handling in place.
        editsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                cityListRecyclerViewAdapter.getFilter().filter(newText);
                return false;
            }
        });

        // Retry repeats the request for the same state captured when the dialog was built.
        this.btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload(stateName);
            }
        });
        this.builder = new AlertDialog.Builder(this.getAppCompatActivity());
        this.builder.setTitle(this.getTitle());

        // The only button, labelled cancel, stops the spinner and detaches from both models before
        // closing, so a response that arrives late does not reach this dialog.
        this.builder.setPositiveButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelHouseKeeping();
                dialog.dismiss();
            }
        });

        this.builder.setView(dialoglayout);
        this.alertDialog = this.builder.create();
        this.alertDialog.show();
    }

    /**
     * Removes every view from the facility-location model, but only this dialog from the
     * state/city model.
     */
    private void cancelHouseKeeping()
    {
        this.progressBar.setVisibility(View.GONE);
        this.getFacilityLocationModel.unRegisterAllView();
        this.getStateCityModel.unRegisterView(this);
    }

    /**
     * Entry point for callers: the title comes from string resources and must be set before
     * createDialog, because the builder reads getTitle.
     */
    public void loadData(String stateName)
    {
        this.setTitle(this.getAppCompatActivity().getString(R.string.select_city_name));
        createDialog(stateName);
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
     * Records which known fragment is in flContent; the first matching instanceof wins, and an
     * unknown or null fragment leaves the previous value unchanged.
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
     * Called by the state/city model when a request ends. Spinner, retry panel and search box are
     * hidden and the dialog unregisters first, so each reload produces one update; the model's
     * state then selects the list, a retry message or a session timeout.
     */
    @Override
    public void update()
    {
        this.progressBar.setVisibility(View.GONE);
        this.linearLayoutRetry.setVisibility(View.GONE);
        this.editsearch.setVisibility(View.GONE);
        this.getStateCityModel.unRegisterView(this);

        // State 10 shows the loaded cities; the search box is made visible again only in this
        // branch, so filtering is offered only when a list exists.
        if(this.getStateCityModel.getState() == 10)
        {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.editsearch.setVisibility(View.VISIBLE);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(AQUtility.getContext());
            this.recyclerView.setLayoutManager(mLayoutManager);
            this.recyclerView.setItemAnimator(new DefaultItemAnimator());

            // A new adapter is built on each successful update, over the model's current city
            // array.
            this.cityListRecyclerViewAdapter = new CityListRecyclerViewAdapter(AQUtility.getContext(), this.getStateCityModel.getCityArray(), this.recyclerView,
                    new CityListRecyclerViewAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(String item) {
                            // The host is looked up again at click time rather than read from
                            // parentFragment.
                            Fragment currentFragment = appCompatActivity.getSupportFragmentManager().findFragmentById(R.id.flContent);
                            // Facility results are cleared before the new city is applied, so
                            // hospitals from an earlier city are not kept.
                            getFacilityLocationModel.resetData();

                            if (currentFragment instanceof DiagnosticOrderSelectFacilityFragment)
                            {
                                DiagnosticOrderSelectFacilityFragment.getInstance().setCity(item);
                                // For the two facility-selection hosts, the hospital search runs
                                // with the state text shown on that fragment, the chosen city and
                                // a label naming the calling screen.
                                getFacilityLocationModel.executeGetHospital(DiagnosticOrderSelectFacilityFragment.getInstance().getSTATE_NAME().getText().toString(),
                                        item, "Create Diagnostic Order");
                            }
                            else if(currentFragment instanceof PreferenceSelectFacilityFragment)
                            {
                                PreferenceSelectFacilityFragment.getInstance().setCity(item);
                                getFacilityLocationModel.executeGetHospital(PreferenceSelectFacilityFragment.getInstance().getSTATE_NAME().getText().toString(),
                                        item, "Preference");
                            }
                            else if(currentFragment instanceof ProfileUpdateFragment)
                            {
                                // Profile and pick-up hosts only receive the city; no hospital
                                // request is started for them.
                                ProfileUpdateFragment.getInstance().setCity(item);
                            }
                            else if(currentFragment instanceof EditPickUpLocationFragment)
                            {
                                EditPickUpLocationFragment.getInstance().setCity(item);
                            }

                            alertDialog.dismiss();
                        }
                    });

            this.recyclerView.setAdapter(this.cityListRecyclerViewAdapter);

        }
        else if(this.getStateCityModel.getState() == 2)
        {
            // Failure states leave the list hidden and show the retry panel: state 2 with the
            // server error message, state 3 with the no-internet message and state 7 with the
            // no-data message.
            this.linearLayoutRetry.setVisibility(View.VISIBLE);
            this.txtMessage.setText(R.string.server_error);
        }
        else if(this.getStateCityModel.getState() == 3)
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
            // State 6 is passed to the app controller's timeOutSession; no message or retry panel
            // is shown.
            AppController.getInstance().timeOutSession();
        }


    }

    /**
     * Shows the spinner and hides the retry panel and list, then registers before starting the
     * request, so the model can reach this dialog through update.
     */
    public void reload(final String stateName)
    {
        this.progressBar.setVisibility(View.VISIBLE);
        this.linearLayoutRetry.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.GONE);
        this.getStateCityModel.registerView(this);

        // Profile and pick-up hosts use the profile city request; every other host, including an
        // unrecorded one, uses the general city request.
        if(this.parentFragment.equals("ProfileUpdateFragment") || this.parentFragment.equals("EditPickUpLocationFragment"))
        {
            this.getStateCityModel.executeGetProfileCity(stateName);
        }
        else
        {
            this.getStateCityModel.executeGetCity(stateName);
        }

    }
}
