/*
 * Shows the hospitals linked to the user as a paged RecyclerView list backed by
 * GetHospitalsLinkedListModel. Building the view registers this fragment with the model, resets
 * the model's data and fetches the first page. The adapter's load-more callback appends a null
 * entry, raises the page number and fetches the next page. Each reply reaches update, which
 * unregisters the fragment and either refreshes the list or shows a retry panel with a message.
 * The retry button reloads from a reset model, and the add-hospital menu item raises the event for
 * the facility selection screen.
 */
package com.priteria.multifacility.android.modules.preferences.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.listeners.OnLoadMoreListener;
import com.priteria.multifacility.android.modules.preferences.adapters.PreferredLinkedHospitalsListRecyclerViewAdapter;
import com.priteria.multifacility.android.modules.preferences.models.GetHospitalsLinkedListModel;

public  class LinkPreferredHospitalFragment extends BaseFragment implements AbstractView, View.OnClickListener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    RecyclerView facilityListRecyclerView;
    PreferredLinkedHospitalsListRecyclerViewAdapter preferredLinkedHospitalsListRecyclerViewAdapter;
    /**
     * Taken from the shared model facade in onCreate, so its list and page number are kept across
     * views until resetData is called.
     */
    GetHospitalsLinkedListModel getHospitalsLinkedListModel;
    ProgressBar progressBar;
    TextView txtMessage;
    Button btnRetry;
    LinearLayout linearLayoutRetry;
    RadioButton radioButton;

    public LinkPreferredHospitalFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment LinkPreferredHospitalFragment.
     */
    public static LinkPreferredHospitalFragment newInstance(String param1, String param2) {
        LinkPreferredHospitalFragment fragment = new LinkPreferredHospitalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        getHospitalsLinkedListModel = AppController.getInstance().getModelFacade().getRemoteModel().getHospitalsLinkedListModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.selectPreferredFacility));
        View view = inflater.inflate(R.layout.fragment_select_facility_hospital, container, false);

        initializeComponents(view);

        return view;
    }

    private void initializeComponents(View view) {
        facilityListRecyclerView = (RecyclerView) view.findViewById(R.id.facility_list_recycler_view);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        txtMessage = (TextView)view.findViewById(R.id.txt_message) ;
        btnRetry = (Button) view.findViewById(R.id.btn_retry);
        linearLayoutRetry = (LinearLayout) view.findViewById(R.id.linearlayout_retry);
        btnRetry.setOnClickListener(this);

        // The fragment is registered before the fetch starts, and the model's data is reset first
        // so that an old list or page number is not carried into this view.
        getHospitalsLinkedListModel.registerView(this);
        getHospitalsLinkedListModel.resetData();
        getHospitalsLinkedListModel.executeGetHospitalLinkedList();


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        facilityListRecyclerView.setLayoutManager(mLayoutManager);
        facilityListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is built over the model's hospital list. The list is later refreshed only
        // through notify calls on this adapter.
        preferredLinkedHospitalsListRecyclerViewAdapter = new PreferredLinkedHospitalsListRecyclerViewAdapter(getContext(), getHospitalsLinkedListModel.getHospitalLinkListArray(), facilityListRecyclerView);
        facilityListRecyclerView.setAdapter(preferredLinkedHospitalsListRecyclerViewAdapter);

        preferredLinkedHospitalsListRecyclerViewAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d("Select facility","Load more");
                // A further page is requested only when the adapter is not already loading and the
                // last pagination reports a next page. A null pagination, such as before the first
                // reply, loads nothing.
                if (!preferredLinkedHospitalsListRecyclerViewAdapter.isLoading()){
                    if (getHospitalsLinkedListModel.getPagination() != null && getHospitalsLinkedListModel.getPagination().isHas_next_page()){
                        // A null entry is appended and announced at the last index. For example,
                        // with 10 hospitals the null goes in at index 9 + 1 = 10, and the insert
                        // notice names index 10.
                        getHospitalsLinkedListModel.getHospitalLinkListArray().add(null);
                        preferredLinkedHospitalsListRecyclerViewAdapter.notifyItemInserted(getHospitalsLinkedListModel.getHospitalLinkListArray().size() - 1);

                        // The page number is raised before the fetch so that the model requests
                        // the next page, and the fragment registers again because update
                        // unregistered it.
                        getHospitalsLinkedListModel.setPageNumber(getHospitalsLinkedListModel.getPageNumber() + 1);
                        getHospitalsLinkedListModel.registerView(LinkPreferredHospitalFragment.this);
                        getHospitalsLinkedListModel.executeGetHospitalLinkedList();
                    }
                }
            }
        });

    }

    /**
     * Forwards to the host only when it implements OnFragmentInteractionListener, as checked in
     * onAttach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so a reply that arrives after the views are gone does not call update.
        getHospitalsLinkedListModel.unRegisterView(this);
    }

    @Override
    public void update() {

        // Unregistering on every reply means each fetch gets exactly one update; the load-more and
        // reload paths register again before fetching.
        getHospitalsLinkedListModel.unRegisterView(this);
        if (getHospitalsLinkedListModel.getState() == 1) {

            facilityListRecyclerView.setVisibility(View.VISIBLE);
            // On success the whole list is redrawn, and setLoaded lets the adapter accept the next
            // load-more trigger.
            preferredLinkedHospitalsListRecyclerViewAdapter.notifyDataSetChanged();
            preferredLinkedHospitalsListRecyclerViewAdapter.setLoaded();

        } else if (getHospitalsLinkedListModel.getState() == 2) {
            // Each failure state shows the retry panel with its own message. State 6 ends the
            // session, state 19 offers an app upgrade, and any other state only hides the progress
            // bar.
            linearLayoutRetry.setVisibility(View.VISIBLE);
            txtMessage.setText(R.string.server_error);
        } else if (getHospitalsLinkedListModel.getState() == 3) {
            linearLayoutRetry.setVisibility(View.VISIBLE);
            txtMessage.setText(R.string.internet_not_available);
        } else if(getHospitalsLinkedListModel.getState() == 7){
            linearLayoutRetry.setVisibility(View.VISIBLE);
            txtMessage.setText(R.string.msg_no_data_found);
        }
        else if (getHospitalsLinkedListModel.getState() == 6) {
            AppController.getInstance().timeOutSession();
        }
        else if (getHospitalsLinkedListModel.getState() == 19) {
            openDialogToUpgradeApp();
        }


        // The progress bar is hidden on every reply, whatever the state.
        progressBar.setVisibility(View.GONE);


    }

    @Override
    public void onFragmentResume() {
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.selectPreferredFacility));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Unlike the MRN linking screen, this leaves the menu as built, so items added by the host
        // stay visible.
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean toReturn = false;
        switch (item.getItemId())
        {
            // Raises the event for the facility selection screen and reports the item as handled;
            // other items go to the superclass.
            case  R.id.action_add_hospital:
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_PREFERENCE_SELECT_FACILITY_SCREEN);
                toReturn = true;
                break;

            default:
                toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is handled; other views passed to this listener are ignored.
        if(v.equals(btnRetry)){
            reloadDocuments();
        }
    }

    /**
     * Shows the progress bar, hides both the retry panel and the list, and then re-registers and
     * resets the model before fetching, so the list is reloaded from the model's reset state.
     */
    public  void reloadDocuments() {
        progressBar.setVisibility(View.VISIBLE);
        linearLayoutRetry.setVisibility(View.GONE);

        facilityListRecyclerView.setVisibility(View.GONE);
        getHospitalsLinkedListModel.registerView(this);
        getHospitalsLinkedListModel.resetData();
        getHospitalsLinkedListModel.executeGetHospitalLinkedList();
    }

    /**
     * Optional callback for a host activity to receive interaction events
     * from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
