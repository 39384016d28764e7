/*
 * Lets the user search for hospitals to link by choosing a state and city or by using the device's
 * current location. Results come from a shared GetFacilityLocationModel, whose hospital array
 * feeds a horizontal RecyclerView. A static reference set in onCreate and cleared in onDestroy
 * lets code outside the fragment reach the live instance through getInstance, setState and
 * setCity. For the location search, a click shows a progress dialog and posts getNewGPSLocation to
 * the app handler. That method either asks GeoLocation to check location settings or calls
 * getFacilityList, which fills the state and city fields from the address, registers with the
 * model and sends the request. update() then redraws the list and hides the dialog.
 */
package com.priteria.multifacility.android.modules.preferences.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.dialogs.CityListDialog;
import com.priteria.multifacility.android.common.dialogs.StateListDialog;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.common.models.GetFacilityLocationModel;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.common.models.UtilsModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.controllers.UIController;
import com.priteria.multifacility.android.modules.preferences.adapters.PreferenceSelectHospitalsListRecyclerViewAdapter;
import com.priteria.multifacility.android.utils.GeoLocation;

/**
 * Fragment for searching hospitals to link by state, city or the current GPS
 * location. Use the {@link PreferenceSelectFacilityFragment#newInstance}
 * factory method to create an instance of this fragment.
 */
public class PreferenceSelectFacilityFragment extends BaseFragment implements
		AbstractView, View.OnClickListener {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Compared in update() with the model's getNetworkRequestID to tell a response to the
	 * location-based request apart from other responses.
	 */
	public static final int NETWORK_REQUEST_HOSPITAL_LIST_NEAR_USER_LOCATION = 2;
	/**
	 * Holds the instance between onCreate and onDestroy and is null at all other times;
	 * getInstance returns it.
	 */
	public static PreferenceSelectFacilityFragment preferenceSelectFacilityFragment = null;
	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;

	/**
	 * The city field; setState clears it and its text is sent as the city in the location request.
	 */
	private EditText CITY_NAME;
	private EditText STATE_NAME;

	private ImageButton current_location_img;
	private LinearLayout NEXT_BT;

	PreferenceSelectHospitalsListRecyclerViewAdapter preferenceSelectHospitalsListRecyclerViewAdapter;
	private LocalModel localModel;
	private GetFacilityLocationModel getFacilityLocationModel;

	/**
	 * Taken from AppController in onCreateView, and used to post the GPS lookup and the retry from
	 * the location dialog.
	 */
	private Handler handler;
	/**
	 * Created on first use and reused afterwards; see showProgressDialog.
	 */
	private ProgressDialog mProgressDialog;
	private UtilsModel utilsModel;

	ProgressBar progressBar;

	RecyclerView recyclerView;

	public PreferenceSelectFacilityFragment() {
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
	 * @return A new instance of fragment PreferenceSelectFacilityFragment.
	 */
	public static PreferenceSelectFacilityFragment newInstance(String param1,
			String param2) {
		PreferenceSelectFacilityFragment fragment = new PreferenceSelectFacilityFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferenceSelectFacilityFragment = this;

		setHasOptionsMenu(true);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}

		// resetData runs before initializeComponents hands the model's hospital array to the
		// adapter, so the list starts from the model's reset state.
		getFacilityLocationModel = AppController.getInstance().getModelFacade()
				.getRemoteModel().getFacilityLocationModel();
		localModel = AppController.getInstance().getModelFacade()
				.getLocalModel();
		getFacilityLocationModel.resetData();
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
				.setTitle(getString(R.string.selectFacilityHospital));

		// The handler is fetched before any click can post work to it.
		handler = AppController.getInstance().getHandler();

		View view = inflater.inflate(R.layout.preference_select_facility,
				container, false);
		initializeComponents(view);
		utilsModel.addUserActivityLog("ACCESSED LINK FACILITY SEARCH");
		return view;
	}

	/**
	 * The state field, the city field and the location button all send clicks to onClick. The
	 * progress bar starts hidden, and the adapter shows the model's hospital array in a horizontal
	 * list.
	 */
	public void initializeComponents(View view) {

		STATE_NAME = (EditText) view.findViewById(R.id.state_FLET);
		CITY_NAME = (EditText) view.findViewById(R.id.city_FLET);
		current_location_img = (ImageButton) view
				.findViewById(R.id.current_location_img);

		STATE_NAME.setOnClickListener(this);
		CITY_NAME.setOnClickListener(this);
		current_location_img.setOnClickListener(this);

		recyclerView = (RecyclerView) view
				.findViewById(R.id.hospital_list_recycler_view);
		progressBar = (ProgressBar) view
				.findViewById(R.id.preference_progressBar);

		progressBar.setVisibility(View.GONE);

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.HORIZONTAL, false));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		preferenceSelectHospitalsListRecyclerViewAdapter = new PreferenceSelectHospitalsListRecyclerViewAdapter(
				getContext(), getFacilityLocationModel.getHospitalArray(),
				recyclerView);
		preferenceSelectHospitalsListRecyclerViewAdapter
				.setPreferenceSelectFacilityFragment(this);
		recyclerView.setAdapter(preferenceSelectHospitalsListRecyclerViewAdapter);

	}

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
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters so that a model response arriving after the views are gone does not reach
		// update().
		getFacilityLocationModel.unRegisterView(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears the static reference so getInstance returns null once this instance is destroyed.
		preferenceSelectFacilityFragment = null;

	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Optional callback to the host activity; it is used when the activity
	 * this fragment is attached to implements it.
	 */
	public interface OnFragmentInteractionListener {

		void onFragmentInteraction(Uri uri);
	}

	/**
	 * The first chain runs on state alone, whatever the request: state 12 or 7 refreshes the
	 * adapter, unregisters and hides the progress bar, and state 6 ends the session. The second
	 * block then checks the request ID. Example: a location request that ends in state 12 shows
	 * the list in the first chain and then has its progress dialog hidden in the second.
	 */
	@Override
	public void update() {

		if (getFacilityLocationModel.getState() == 12) {
			recyclerView.setVisibility(View.VISIBLE);
			preferenceSelectHospitalsListRecyclerViewAdapter
					.notifyDataSetChanged();
			preferenceSelectHospitalsListRecyclerViewAdapter.setLoaded();
			getFacilityLocationModel.unRegisterView(this);
			progressBar.setVisibility(View.GONE);

		} else if (getFacilityLocationModel.getState() == 6) {
			AppController.getInstance().timeOutSession();
		} else if (getFacilityLocationModel.getState() == 7) {
			preferenceSelectHospitalsListRecyclerViewAdapter
					.notifyDataSetChanged();
			preferenceSelectHospitalsListRecyclerViewAdapter.setLoaded();
			getFacilityLocationModel.unRegisterView(this);

			progressBar.setVisibility(View.GONE);

		}

		// For the location request, state 1 shows the list and state 3 shows a no-internet toast,
		// and the progress dialog is hidden whatever the state. The upgrade check for state 19 is
		// reached only when the request ID is a different one.
		if (getFacilityLocationModel.getNetworkRequestID() == NETWORK_REQUEST_HOSPITAL_LIST_NEAR_USER_LOCATION) {
			if (getFacilityLocationModel.getState() == 1) {
				recyclerView.setVisibility(View.VISIBLE);
				preferenceSelectHospitalsListRecyclerViewAdapter
						.notifyDataSetChanged();
				preferenceSelectHospitalsListRecyclerViewAdapter.setLoaded();
				getFacilityLocationModel.unRegisterView(this);

			} else if (getFacilityLocationModel.getState() == 3) {

				Toast.makeText(getActivity(),
						getString(R.string.internet_not_available),
						Toast.LENGTH_LONG).show();
			}
			hideProgressDialog();
		} else if (getFacilityLocationModel.getState() == 19) {
			openDialogToUpgradeApp();
		}

	}

	@Override
	public void onFragmentResume() {
		AppController
				.getInstance()
				.getMainActivity()
				.getSupportActionBar()
				.setTitle(getString(R.string.selectFacilityHospital));
		// Reconnects the Google API client on every resume, before the location button can be
		// used.
		GeoLocation.getInstance().connectGoogleAPIClient();
	}

	@Override
	public void onClick(View v) {

		// The state click unregisters before opening the state list. The city click registers this
		// fragment and passes the current state text to the city list. The location click
		// unregisters and shows the dialog; getFacilityList registers again just before it sends
		// its request.
		switch (v.getId()) {

		case R.id.state_FLET:

			getFacilityLocationModel.unRegisterView(this);
			StateListDialog stateListDialog = new StateListDialog();
			stateListDialog
					.setAppCompatActivity((AppCompatActivity) getActivity());
			stateListDialog.loadData();

			break;
		case R.id.city_FLET:
			getFacilityLocationModel.registerView(this);
			CityListDialog cityListDialog = new CityListDialog();
			cityListDialog
					.setAppCompatActivity((AppCompatActivity) getActivity());
			cityListDialog.loadData(STATE_NAME.getText().toString());

			break;

		case R.id.current_location_img:

			getFacilityLocationModel.unRegisterView(this);
			showProgressDialog(getString(R.string.loading));
			// The GPS lookup runs later through the handler. An exception thrown there hides the
			// progress dialog, so it does not stay on screen.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						getNewGPSLocation();

					} catch (Exception ex) {
						hideProgressDialog();
						ex.printStackTrace();
					}
				}

			});
			break;

		default:
			break;
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);

		// Clears the menu after the superclass call, so this screen shows no option items.
		menu.clear();

	}

	/**
	 * Clears the city because it belonged to the previous state. The null checks cover calls made
	 * before onCreateView has bound the fields.
	 */
	public void setState(String state) {
		Log.d("TAG", "FRAGMENT STATE " + state + " IS STATE NULL "
				+ (STATE_NAME == null));
		if (STATE_NAME != null) {
			STATE_NAME.setText(state);
		}

		if (CITY_NAME != null) {
			CITY_NAME.setText("");
		}

	}

	/**
	 * Sets the city text, and does nothing if the field is not bound yet.
	 */
	public void setCity(String city) {
		Log.d("TAG", "FRAGMENT STATE " + city + " IS STATE NULL "
				+ (CITY_NAME == null));
		if (CITY_NAME != null) {
			CITY_NAME.setText(city);
		}

	}


	/**
	 * When GPS is off, the current activity is passed to the main activity and GeoLocation is
	 * asked to check the location settings; no hospital request is sent on this path. When GPS is
	 * on, the search goes ahead through getFacilityList.
	 */
	public void getNewGPSLocation() {
		try {

			if (!isGPSEnabled()) {
				AppController
						.getInstance()
						.getMainActivity()
						.setAppCompatActivity((AppCompatActivity) getActivity());
				GeoLocation.getInstance().checkLocationSettings(getActivity());

			} else {
				getFacilityList();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the current address from GeoLocation. With a non-empty admin area, for example a state
	 * and a city, both fields are filled and the request is sent using the coordinates and the
	 * field text. A missing or empty state, or a null address, hides the dialog and shows a toast
	 * instead. For a null address, the toast says whether GPS is off or the location is simply not
	 * available.
	 */
	public void getFacilityList() {
		try {

			Address address = GeoLocation.getInstance()
					.getCurrentUserLocation(this);
			if (address != null) {
				String gpsState = address.getAdminArea();
				String gpsCity = address.getLocality();
				double userLatitude = address.getLatitude();
				double userLongitude = address.getLongitude();

				// When the address has no state, no request is sent; the progress dialog is
				// hidden and the location is reported as not available.
				if (gpsState != null && !gpsState.isEmpty()) {

					// The fields are filled first because the request below reads the state and
					// city back from them. The fragment registers before execute so that the
					// response reaches update().
					setState(gpsState);
					setCity(gpsCity);
					getFacilityLocationModel.registerView(this);
					getFacilityLocationModel.resetData();
					getFacilityLocationModel
							.executeGetHospitalNearUserLocation(userLatitude,
									userLongitude, STATE_NAME.getText()
											.toString(), CITY_NAME.getText()
											.toString(), "Preference");
				} else {
					hideProgressDialog();
					Toast.makeText(getActivity(),
							getString(R.string.current_location_coordinates_not_available),
							Toast.LENGTH_LONG).show();
				}

			} else {
				hideProgressDialog();
				if (!isGPSEnabled()) {
					Toast.makeText(getActivity(),
							getString(R.string.gps_disabled),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.current_location_coordinates_not_available),
							Toast.LENGTH_LONG).show();
				}

			}

		} catch (Exception ex) {
			hideProgressDialog();
			ex.printStackTrace();
		}
	}

	/**
	 * Yes hides the progress bar and opens the system location settings. No dismisses the dialog,
	 * shows the GPS-disabled message and posts getFacilityList to the handler, which reports the
	 * result through its own toasts.
	 */
	public void alertForLocationPermission() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage("GPS is disabled in your device. Would you like to enable it?");
		builder.setTitle("Location");
		builder.setIcon(R.drawable.gps);

		builder.setCancelable(false);

		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressBar.setVisibility(View.GONE);
						startActivity(new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				UIController.getInstance().displayMessage(
						getString(R.string.gps_disabled));

				handler.post(new Runnable() {
					@Override
					public void run() {
						try {

							getFacilityList();

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

				});

			}
		});
		builder.create();
		builder.show();

	}

	/**
	 * The message is applied only when the dialog is first created, so later calls show it again
	 * with the first message.
	 */
	private void showProgressDialog(String message) {

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(message);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}

		mProgressDialog.show();
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden, so it can be called on
	 * any path.
	 */
	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Returns the instance registered in onCreate, or null outside the span from onCreate to
	 * onDestroy.
	 */
	public static PreferenceSelectFacilityFragment getInstance() {
		return preferenceSelectFacilityFragment;
	}

	public EditText getCITY_NAME() {
		return CITY_NAME;
	}

	public EditText getSTATE_NAME() {
		return STATE_NAME;
	}

	public PreferenceSelectHospitalsListRecyclerViewAdapter getPreferenceSelectHospitalsListRecyclerViewAdapter() {
		return preferenceSelectHospitalsListRecyclerViewAdapter;
	}

}
