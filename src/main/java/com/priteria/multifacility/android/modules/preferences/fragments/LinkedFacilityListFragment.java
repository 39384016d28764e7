/*
 * Shows the hospitals linked to the user as a paged list backed by a shared model from
 * AppController. When the view is created, initializeComponents registers this fragment with the
 * model, resets it and starts the first request. The model reports back through update(), which
 * unregisters the fragment and redraws for the model's state. Scrolling to the end makes the
 * adapter call onLoadMore, which appends a placeholder row, advances the page number, registers
 * again and requests the next page. The retry button runs the same reset-and-request sequence
 * through reloadDocuments.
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
import android.widget.TextView;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.common.models.UtilsModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.listeners.OnLoadMoreListener;
import com.priteria.multifacility.android.modules.preferences.adapters.LinkedHospitalsListRecyclerViewAdapter;
import com.priteria.multifacility.android.modules.preferences.models.GetHospitalsLinkedListModel;

/**
 * Fragment that lists the hospitals linked to the user, loading further pages
 * on scroll. Use the {@link LinkedFacilityListFragment#newInstance} factory
 * method to create an instance of this fragment.
 */
public class LinkedFacilityListFragment extends BaseFragment implements
		AbstractView, View.OnClickListener {
	/**
	 * Bundle keys that newInstance writes and onCreate reads back, so the arguments are restored
	 * when the system recreates the fragment.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	/**
	 * Set only when the host context implements OnFragmentInteractionListener and cleared in
	 * onDetach, so it is null whenever the fragment is detached.
	 */
	private OnFragmentInteractionListener mListener;

	/* To display the list of linked hospitals */
	private RecyclerView facilityListRecyclerView;

	private ProgressBar progressBar;
	private TextView txtMessage;
	private Button btnRetry;
	private LinearLayout linearLayoutRetry;

	/**
	 * Shared model: the adapter is built over the array this model returns, so pages the model
	 * loads are shown after the adapter is notified.
	 */
	private GetHospitalsLinkedListModel getHospitalsLinkedListModel;
	private LinkedHospitalsListRecyclerViewAdapter linkedHospitalsListRecyclerViewAdapter;
	private UtilsModel utilsModel;

	public LinkedFacilityListFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment LinkedFacilityListFragment.
	 */
	public static LinkedFacilityListFragment newInstance(String param1,
			String param2) {
		LinkedFacilityListFragment fragment = new LinkedFacilityListFragment();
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

		// Both models are fetched here because initializeComponents, called from onCreateView,
		// uses them immediately.
		getHospitalsLinkedListModel = AppController.getInstance()
				.getModelFacade().getRemoteModel()
				.getHospitalsLinkedListModel();
		utilsModel = AppController.getInstance().getModelFacade()
				.getRemoteModel().getUtilsModel();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		AppController
				.getInstance()
				.getMainActivity()
				.getSupportActionBar()
				.setTitle(getString(R.string.linkedFacilityHospital));

		View view = inflater.inflate(
				R.layout.fragment_select_facility_hospital, container, false);
		initializeComponents(view);
		utilsModel.addUserActivityLog("ACCESSED LINKED FACILITY LIST");
		return view;
	}

	private void initializeComponents(View view) {

		facilityListRecyclerView = (RecyclerView) view
				.findViewById(R.id.facility_list_recycler_view);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		txtMessage = (TextView) view.findViewById(R.id.txt_message);
		btnRetry = (Button) view.findViewById(R.id.btn_retry);
		linearLayoutRetry = (LinearLayout) view
				.findViewById(R.id.linearlayout_retry);

		btnRetry.setOnClickListener(this);

		// registerView must come before executeGetHospitalLinkedList so the model's callback
		// reaches update(); resetData runs first because the model instance is shared and may
		// still hold an earlier list or page number.
		getHospitalsLinkedListModel.registerView(this);
		getHospitalsLinkedListModel.resetData();
		getHospitalsLinkedListModel.executeGetHospitalLinkedList();

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(
				getContext());
		facilityListRecyclerView.setLayoutManager(mLayoutManager);
		facilityListRecyclerView.setItemAnimator(new DefaultItemAnimator());

		// The adapter gets the model's list, the recycler view and a back-reference to this
		// fragment.
		linkedHospitalsListRecyclerViewAdapter = new LinkedHospitalsListRecyclerViewAdapter(
				getContext(),
				getHospitalsLinkedListModel.getHospitalLinkListArray(),
				facilityListRecyclerView);
		linkedHospitalsListRecyclerViewAdapter
				.setLinkedFacilityListFragment(this);
		facilityListRecyclerView.setAdapter(linkedHospitalsListRecyclerViewAdapter);

		// Paging runs only when the adapter is not already loading and the model has pagination
		// that reports a next page. Pagination is null before the first response, so no extra page
		// is asked for then. Example: page 1 is loaded with has_next_page true, so a null row is
		// appended at index size - 1, the page number becomes 2 and one request is sent; update()
		// then refreshes the list and calls setLoaded.
		linkedHospitalsListRecyclerViewAdapter
				.setOnLoadMoreListener(new OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						Log.d("Select facility", "Load more");
						if (!linkedHospitalsListRecyclerViewAdapter
								.isLoading()) {

							if (getHospitalsLinkedListModel.getPagination() != null
									&& getHospitalsLinkedListModel
											.getPagination().isHas_next_page()) {
								// null entry acts as the loading row
								getHospitalsLinkedListModel
										.getHospitalLinkListArray().add(null);
								linkedHospitalsListRecyclerViewAdapter
										.notifyItemInserted(getHospitalsLinkedListModel
												.getHospitalLinkListArray()
												.size() - 1);
								getHospitalsLinkedListModel
										.setPageNumber(getHospitalsLinkedListModel
												.getPageNumber() + 1);
								// Registration is repeated here because update() unregisters the
								// fragment after every callback.
								getHospitalsLinkedListModel
										.registerView(LinkedFacilityListFragment.this);
								getHospitalsLinkedListModel
										.executeGetHospitalLinkedList();
							}
						}
					}
				});

	}

	/**
	 * Forwards the URI to the host listener, and does nothing when no listener is attached.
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
		// Unregisters so that a response arriving after the views are gone does not reach
		// update().
		getHospitalsLinkedListModel.unRegisterView(this);
	}

	/**
	 * Optional callback to the host activity; it is used when the activity
	 * this fragment is attached to implements it.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	/**
	 * Unregistering first makes each request produce one callback here; the next request has to
	 * register again. State 1 shows the list, refreshes the whole data set and clears the
	 * adapter's loading flag. States 2, 3 and 7 show the retry row with the server-error,
	 * no-internet or no-data message. State 6 ends the session and state 19 opens the upgrade
	 * dialog. The progress bar is hidden after every branch, including states that match none of
	 * them.
	 */
	@Override
	public void update() {

		getHospitalsLinkedListModel.unRegisterView(this);

		if (getHospitalsLinkedListModel.getState() == 1) {
			facilityListRecyclerView.setVisibility(View.VISIBLE);
			linkedHospitalsListRecyclerViewAdapter.notifyDataSetChanged();
			linkedHospitalsListRecyclerViewAdapter.setLoaded();
		} else if (getHospitalsLinkedListModel.getState() == 2) {

			linearLayoutRetry.setVisibility(View.VISIBLE);
			txtMessage.setText(R.string.server_error);
		} else if (getHospitalsLinkedListModel.getState() == 3) {
			linearLayoutRetry.setVisibility(View.VISIBLE);
			txtMessage.setText(R.string.internet_not_available);

		} else if (getHospitalsLinkedListModel.getState() == 7) {
			linearLayoutRetry.setVisibility(View.VISIBLE);
			txtMessage.setText(R.string.msg_no_data_found);

		} else if (getHospitalsLinkedListModel.getState() == 6) {
			AppController.getInstance().timeOutSession();

		} else if (getHospitalsLinkedListModel.getState() == 19) {
			openDialogToUpgradeApp();

		}
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Resets the action bar title each time BaseFragment reports that this fragment has resumed.
	 */
	@Override
	public void onFragmentResume() {
		AppController
				.getInstance()
				.getMainActivity()
				.getSupportActionBar()
				.setTitle(getString(R.string.linkedFacilityHospital));
	}

	@Override
	public void onClick(View v) {
		// Only the retry button has this fragment as its click listener, so any other view is
		// ignored.
		if (v.equals(btnRetry)) {
			reloadDocuments();
		}
	}

	/**
	 * Hides the list and the retry row and shows the progress bar, then repeats the start-up
	 * register, reset and execute steps. update() makes the list or the retry row visible again
	 * when the answer comes back.
	 */
	public void reloadDocuments() {
		progressBar.setVisibility(View.VISIBLE);
		linearLayoutRetry.setVisibility(View.GONE);
		facilityListRecyclerView.setVisibility(View.GONE);
		getHospitalsLinkedListModel.registerView(this);
		getHospitalsLinkedListModel.resetData();
		getHospitalsLinkedListModel.executeGetHospitalLinkedList();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Inflates the main menu; the add-hospital item from it is handled in
		// onOptionsItemSelected.
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;
		// The add-hospital item sends the select-facility event to AppController and reports the
		// item as consumed; every other item goes to the superclass.
		switch (item.getItemId()) {
		case R.id.action_add_hospital:
			AppController.getInstance().handleEvent(AppDefines.EVENT_ID_PREFERENCE_SELECT_FACILITY_SCREEN);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;

	}
}
