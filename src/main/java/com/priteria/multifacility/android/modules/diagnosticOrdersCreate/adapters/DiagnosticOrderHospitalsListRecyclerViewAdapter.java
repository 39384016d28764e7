/*
 * Shows a list of registered facilities as horizontal cards in a RecyclerView, with a progress row
 * wherever the list holds null. getItemViewType picks the row kind from that null check,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills each card with its
 * name, its pickup range or distance, and its logo. The logo is either downloaded with session
 * headers or drawn as a coloured letter. Tapping a card copies that facility's details into the
 * shared LocalModel and then raises the event that opens the investigations screen. The adapter
 * reads the caller's own list, so whatever the caller puts in it is what gets shown.
 */
package com.priteria.multifacility.android.modules.diagnosticOrdersCreate.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.adapters.CustomRecyclerViewAdapter;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.DiagnosticOrderSelectFacilityFragment;
import com.mx.ralvivik.facility.MxServerRegisteredFacility;

import java.util.ArrayList;

import com.priteria.multifacility.android.defines.AppDefines;

/**
 * Item rows use the nested ViewHolder, while progress rows use the base class's
 * ProgressViewHolder, built through getProgressBarLayout.
 */
public class DiagnosticOrderHospitalsListRecyclerViewAdapter extends CustomRecyclerViewAdapter {

    DiagnosticOrderSelectFacilityFragment diagnosticOrderSelectFacilityFragment;
    /**
     * The same list object passed to the constructor, not a copy, so changes the caller makes to
     * it show up here. A null entry stands for a progress row.
     */
    private ArrayList < com.mx.ralvivik.facility.MxServerRegisteredFacility > hospitalList;
    AppCompatActivity appCompatActivity;
    LocalModel localModel;


    public DiagnosticOrderHospitalsListRecyclerViewAdapter(Context  context,
                                                           ArrayList < com.mx.ralvivik.facility.MxServerRegisteredFacility > arrayListAdapter, RecyclerView  recyclerView) {
        super(context, recyclerView);
        this. hospitalList = arrayListAdapter ;
        // Looked up once at construction. The same model is written by ViewHolder.onClick and read
        // here for the request headers.
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
    }

    public void setAppCompatActivity(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;

    }

    /**
     * Returns this adapter itself, not a shared singleton.
     */
    public DiagnosticOrderHospitalsListRecyclerViewAdapter getInstance(){
        return this;
    }

    public AppCompatActivity getAppCompatActivity()
    {
        return appCompatActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any view type other than 0 or 1. getItemViewType only returns those two.
        RecyclerView.ViewHolder vh = null;

        // 1 = facility item, 0 = progress row
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hospital_horizontal_cardview_, parent, false);
            vh = new DiagnosticOrderHospitalsListRecyclerViewAdapter.ViewHolder(v);
        }
        else if (viewType == 0) {
            vh = getProgressBarLayout(parent);
        }

        return vh;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecyclerView.ViewHolder) {
            // For a progress row this is null. It is only used in the card branch below, where the
            // item is known to be non-null.
            com.mx.ralvivik.facility.MxServerRegisteredFacility mxServerRegisteredFacility = hospitalList.get(position);

            if (holder instanceof CustomRecyclerViewAdapter.ProgressViewHolder) {
                CustomRecyclerViewAdapter.ProgressViewHolder progressViewHolder = null;
                progressViewHolder = (CustomRecyclerViewAdapter.ProgressViewHolder) holder;
                progressViewHolder.progressBar.setIndeterminate(true);
            }
            else {
                final DiagnosticOrderHospitalsListRecyclerViewAdapter.ViewHolder viewHolder= (ViewHolder) holder;
                viewHolder.hospitalName.setText(mxServerRegisteredFacility.getDisplayName());
                // The range is always written, but it only shows when rangeLayout is visible,
                // which is when no usable distance is known.
                viewHolder.pickupRange.setText(mxServerRegisteredFacility.getSamplePickupRangeKM().toString() + " km");

                // Show the distance to the user when known, otherwise the pickup range
                if(mxServerRegisteredFacility.getUserLocationDistance() != null) {

                    if(mxServerRegisteredFacility.getUserLocationDistance() >= 1) {
                        // Distances of 1 km or more are rounded to whole kilometres, so 2.6
                        // appears as "3 km".
                        viewHolder.userLocationDistance.setText(Math.round(mxServerRegisteredFacility.getUserLocationDistance()) + " km");
                        viewHolder.userLocationDistanceLayout.setVisibility(View.VISIBLE);
                        viewHolder.rangeLayout.setVisibility(View.GONE);
                    }
                    else if(mxServerRegisteredFacility.getUserLocationDistance() >= 0) {
                        double distanceInMeter = mxServerRegisteredFacility.getUserLocationDistance() * 1000;

                        viewHolder.userLocationDistance.setText(distanceInMeter + " m");
                        viewHolder.userLocationDistanceLayout.setVisibility(View.VISIBLE);
                        viewHolder.rangeLayout.setVisibility(View.GONE);
                    }
                    else if(mxServerRegisteredFacility.getUserLocationDistance() < 0) {

                        viewHolder.userLocationDistance.setText("0 m");
                        viewHolder.userLocationDistanceLayout.setVisibility(View.VISIBLE);
                        viewHolder.rangeLayout.setVisibility(View.GONE);
                    }
                    else{
                        viewHolder.userLocationDistanceLayout.setVisibility(View.GONE);
                        viewHolder.rangeLayout.setVisibility(View.VISIBLE);
                    }

                }
                else {
                    viewHolder.userLocationDistanceLayout.setVisibility(View.GONE);
                    viewHolder.rangeLayout.setVisibility(View.VISIBLE);
                }

                if(mxServerRegisteredFacility.getFacilityLogo() != null && !mxServerRegisteredFacility.getFacilityLogo().equals("")){
                    // The stored logo path is appended straight after "ws/feature" on the base
                    // URL, so the path must supply its own leading separator.
                    String url = AppDefines.URL + "ws/feature"+mxServerRegisteredFacility.getFacilityLogo();
                    Log.d("LOGO URL = " , url);
                    // The row's logo URL: a late answer for a row bound since to another facility
                    // leaves it alone.
                    viewHolder.hospitalLogo.setTag(url);


                    // The tag check runs when the bitmap arrives. If the row was rebound
                    // meanwhile, its tag holds a different URL or null, and the bitmap is dropped.
                    AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>(){
                        @Override
                        public void callback(String url, Bitmap bm, AjaxStatus status){
                            if (url.equals(viewHolder.hospitalLogo.getTag()))
                                viewHolder.hospitalLogo.setImageBitmap(bm);
                        }
                    };
                    // Sets a static socket factory on AjaxCallback before the request, so it
                    // applies to every AQuery request made after this point, not just this one.
                    AjaxCallback.setSSF(AppController.getInstance().getMainActivity().getSSLSocketFactory());
                    // Each header is added only when its session value exists. Without a user key,
                    // none of the source, version or OS headers are sent.
                    if (localModel.getLoginID() != null) {
                        cb.header("loginID", localModel.getLoginID());
                    }
                    if (localModel.getUserKey() != null) {
                        cb.header("loginSource", "Google");
                        cb.header("source", "ClinicMobileApp");
                        cb.header("userKey", localModel.getUserKey());
                        cb.header("appVersion", localModel.getVerCode().toString());
                        cb.header("appOSType", "ANDROID");

                    }
                    // Memory and file caching are enabled, so a logo URL already fetched can be
                    // served again without a new download.
                    cb.url(url).memCache(true).fileCache(true);
                    aQuery.id(viewHolder.hospitalLogo).progress(R.drawable.hospital).ajax(url, Bitmap.class, 0, cb);

                    }
                else {
                    // Takes the first character of the facility name, so the name must be
                    // non-empty here.
                    String firstLetter = String.valueOf(mxServerRegisteredFacility.getFacilityName().charAt(0));
                    ColorGenerator generator = ColorGenerator.MATERIAL;
                    // ColorGenerator picks the colour from the object's hash code, so it depends
                    // on the facility object, not on its name.
                    int color = generator.getColor(mxServerRegisteredFacility);

                    TextDrawable drawable = TextDrawable.builder()
                            .buildRound(firstLetter, color);
                    // Clearing the tag makes any logo download still pending for this recycled
                    // view fail the URL check in its callback, so the letter avatar is not
                    // overwritten.
                    viewHolder.hospitalLogo.setTag(null);
                    viewHolder.hospitalLogo.setImageDrawable(drawable);
                }

            }

        }
        else if (holder instanceof CustomRecyclerViewAdapter.ProgressViewHolder) {
            CustomRecyclerViewAdapter.ProgressViewHolder progressHolder = null;
            progressHolder = (CustomRecyclerViewAdapter.ProgressViewHolder) holder;
            ( progressHolder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemViewType ( int position){
        // A null entry gives 0 (progress row) and any other entry gives 1 (facility card). The -1
        // arm is never chosen because the two checks cover every case.
        return hospitalList.get(position) == null ? 0
                : hospitalList.get(position) != null ? 1
                : -1;
    }

    /**
     * Holds the views of one facility card and handles taps on the whole card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView hospitalName;
        public ImageView hospitalLogo;
        public TextView pickupRange;
        public TextView userLocationDistance;
        public LinearLayout rangeLayout, userLocationDistanceLayout;

        CardView cvHospitalName;

        public ViewHolder(View view) {
            super(view);
            hospitalName = (TextView) view.findViewById(R.id.hospitalNameTextView);
            hospitalLogo = (ImageView)view.findViewById(R.id.hospital_logo);
            pickupRange = (TextView) view.findViewById(R.id.pickup_range_tv);
            userLocationDistance = (TextView) view.findViewById(R.id.distance_facility_tv);
            cvHospitalName = (CardView) view.findViewById(R.id.hospitalNameCardView);
            rangeLayout = (LinearLayout) view.findViewById(R.id.range_layout);
            userLocationDistanceLayout = (LinearLayout) view.findViewById(R.id.facility_distance_layout);

            // The listener is attached to the card's root view, so a tap anywhere on the card
            // selects the facility.
            view.setOnClickListener(this);

        }
        @Override
        public void onClick(View view) {
            // The item is looked up again by its current adapter position at tap time, instead of
            // being kept from binding, so it matches the list as it is now.
            com.mx.ralvivik.facility.MxServerRegisteredFacility data = getArrayListAdapter().get(getAdapterPosition());
            Log.d("TAG" , "CITY SELECTED "+data.getFacilityCity());
            localModel.setFacilityGUID(data.getFacilityGUID());
            // The facility's MRN is stored twice, as both the link MRN and the facility MRN.
            localModel.setLinkMrn(data.getMrn());
            localModel.setFacilityMRN(data.getMrn());
            localModel.setFacilityName(data.getFacilityName());
            // Joins five address fields with commas and no spaces, for example "12 Main,North
            // St,Pune,MH,411001". A null field is written as "null".
            String facilityAddress = data.getFacilityAddress()+","+data.getFacilityStreet()+","+data.getFacilityCity()+","+data.getFacilityState()+","+data.getFacilityPincode();
            localModel.setSelectedFacilityAddress(facilityAddress);
            localModel.setSelectedFacilityPickupRange(data.getSamplePickupRangeKM());
            localModel.setSelectedFacilityLocationLatitude(data.getLocationLatitude());
            localModel.setSelectedFacilityLocationLongitude(data.getLocationLongitude());
            localModel.setSelectedFacilityCity(data.getFacilityCity());
            localModel.setSelectedFacilityState(data.getFacilityState());
            localModel.setSelectedFacilityMinimumPickupTime(data.getMinimumPickupTime());
            localModel.setSelectedFacilitycashPaymentMode(data.getCashPaymentMode());
            localModel.setSelectedFacilitypayTMPaymentMode(data.getPayTMPaymentMode());

            // Raised only after every LocalModel field above is set, so whatever handles this
            // event can read the chosen facility from the model.
            com.priteria.multifacility.android.controllers.AppController.getInstance().handleEvent(AppDefines.EVENT_ID_ORDER_INVESTIGATIONS_SCREEN);

        }

    }

    public ArrayList < com.mx.ralvivik.facility.MxServerRegisteredFacility > getArrayListAdapter() {
        return hospitalList;
    }

    @Override
    public int getItemCount () {

        // Counts progress placeholders too, because they are null entries in the same list.
        return hospitalList.size();
    }

    public void setDiagnosticOrderSelectFacilityFragment(DiagnosticOrderSelectFacilityFragment diagnosticOrderSelectFacilityFragment) {
        this.diagnosticOrderSelectFacilityFragment = diagnosticOrderSelectFacilityFragment;
    }
}
