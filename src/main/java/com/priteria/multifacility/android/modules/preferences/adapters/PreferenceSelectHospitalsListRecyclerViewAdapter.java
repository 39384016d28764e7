/*
 * Lists facilities for the user to pick, where null entries in the backing list appear as progress
 * rows. Each card shows the display name and either the user's distance or the sample pickup
 * range. The logo is fetched over the network with session headers, or a coloured letter badge is
 * drawn instead. Tapping a card writes the facility's GUID, MRN and name into the local model
 * captured at construction, then raises the link event.
 */
package com.priteria.multifacility.android.modules.preferences.adapters;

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
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.adapters.CustomRecyclerViewAdapter;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.modules.preferences.fragments.PreferenceSelectFacilityFragment;
import com.mx.ralvivik.facility.MxServerRegisteredFacility;

import java.util.ArrayList;

import com.priteria.multifacility.android.defines.AppDefines;

/**
 * The adapter keeps the caller's list by reference. aQuery and getProgressBarLayout are inherited
 * from CustomRecyclerViewAdapter.
 */
public class PreferenceSelectHospitalsListRecyclerViewAdapter extends CustomRecyclerViewAdapter {

    /**
     * The caller owns this list and it is not copied. A null entry means a loading row.
     */
    private ArrayList<MxServerRegisteredFacility> hospitalList;
    LocalModel localModel;
    AppCompatActivity appCompatActivity;
    PreferenceSelectFacilityFragment preferenceSelectFacilityFragment;

    public PreferenceSelectHospitalsListRecyclerViewAdapter(Context context, ArrayList<MxServerRegisteredFacility> arrayListAdapter, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.hospitalList = arrayListAdapter;
        // This model is used both for the logo request headers and for the writes made on click.
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
    }

    /**
     * Stores the activity so it can be returned by getAppCompatActivity. It stays null until this
     * is called.
     */
    public void setAppCompatActivity(AppCompatActivity appCompatActivity){
        this.appCompatActivity = appCompatActivity;
    }
    /**
     * Returns this same adapter. No new object is created.
     */
    public PreferenceSelectHospitalsListRecyclerViewAdapter getInstance(){
        return this;
    }

    /**
     * Returns the activity given to setAppCompatActivity, or null if none was set.
     */
    public AppCompatActivity getAppCompatActivity(){
        return appCompatActivity;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;

        // View type 1 inflates a facility card and 0 a progress row, matching getItemViewType.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hospital_horizontal_cardview_, parent, false);
            vh = new ViewHolder(v);
        } else if (viewType == 0) {
            vh = getProgressBarLayout(parent);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecyclerView.ViewHolder) {

            // For a progress row this entry is null. It is only dereferenced in the facility
            // branch.
            final MxServerRegisteredFacility mxServerRegisteredFacility = hospitalList.get(position);

            if (holder instanceof ProgressViewHolder) {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            } else {
                final ViewHolder viewHolder = (ViewHolder) holder;
                // The card title uses the display name. The letter badge and the click handler use
                // the facility name.
                viewHolder.hospitalName.setText(mxServerRegisteredFacility.getDisplayName());
                // The pickup range must not be null. It is shown as its own toString followed by "
                // km".
                viewHolder.pickupRange.setText(mxServerRegisteredFacility.getSamplePickupRangeKM().toString() + " km");

                // A known distance replaces the pickup range on the card. With no distance, the
                // range layout is shown.
                if (mxServerRegisteredFacility.getUserLocationDistance() != null) {

                    // Above 1 the value is rounded to whole kilometres, so 2.6 shows as "3 km".
                    if (mxServerRegisteredFacility.getUserLocationDistance() > 1) {
                        viewHolder.userLocationDistance.setText(Math.round(mxServerRegisteredFacility.getUserLocationDistance()) + " km");
                        viewHolder.userLocationDistanceLayout.setVisibility(View.VISIBLE);
                        viewHolder.rangeLayout.setVisibility(View.GONE);
                    } else if (mxServerRegisteredFacility.getUserLocationDistance() < 1) {
                        viewHolder.userLocationDistance.setText((mxServerRegisteredFacility.getUserLocationDistance() * 1000) + " m");
                        viewHolder.userLocationDistanceLayout.setVisibility(View.VISIBLE);
                        viewHolder.rangeLayout.setVisibility(View.GONE);
                    }else if(mxServerRegisteredFacility.getUserLocationDistance()<0){
                        viewHolder.userLocationDistance.setText(0+" m");
                        viewHolder.userLocationDistanceLayout.setVisibility(View.VISIBLE);
                        viewHolder.rangeLayout.setVisibility(View.GONE);
                    }
                    else {
                        viewHolder.userLocationDistanceLayout.setVisibility(View.GONE);
                        viewHolder.rangeLayout.setVisibility(View.VISIBLE);
                    }
                } else{
                    viewHolder.userLocationDistanceLayout.setVisibility(View.GONE);
                    viewHolder.rangeLayout.setVisibility(View.VISIBLE);
                }

                // A non-empty logo path is fetched. A null or empty path gets a letter badge.
                if (mxServerRegisteredFacility.getFacilityLogo() != null && !mxServerRegisteredFacility.getFacilityLogo().equals("")) {

                    // The stored logo path is appended directly after "ws/feature".
                    String HOSPITAL_LOGO_URL = AppDefines.URL + "ws/feature" + mxServerRegisteredFacility.getFacilityLogo();
                    Log.d("LOGO URL = ", HOSPITAL_LOGO_URL);
                    // The tag marks the URL this holder wants now. The callback checks it before
                    // applying a bitmap.
                    viewHolder.hospitalLogo.setTag(HOSPITAL_LOGO_URL);

                    AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {
                        @Override
                        public void callback(String url, Bitmap bm, AjaxStatus status) {
                            // A reused holder may have been rebound since the request started. A
                            // bitmap for an old URL, or one arriving after the tag was cleared, is
                            // not applied.
                            if (url.equals(viewHolder.hospitalLogo.getTag())) {
                                viewHolder.hospitalLogo.setImageBitmap(bm);
                            }
                        }
                    };

                    // The request uses the SSL socket factory from the main activity.
                    cb.setSSF(AppController.getInstance().getMainActivity().getSSLSocketFactory());
                    if (localModel.getLoginID() != null) {
                        cb.header("loginID", localModel.getLoginID());
                    }
                    // The remaining headers go out only when a user key exists, and getVerCode()
                    // must then be non-null.
                    if (localModel.getUserKey() != null) {
                        cb.header("loginSource", "Google");
                        cb.header("source", "ClinicMobileApp");
                        cb.header("userKey", localModel.getUserKey());
                        cb.header("appVersion",   localModel.getVerCode().toString());
                        cb.header("appOSType",   "ANDROID");
                    }

                    // Memory and file caching let a logo URL that was already loaded be reused
                    // when the card is rebound.
                    cb.url(HOSPITAL_LOGO_URL).memCache(true).fileCache(true);
                    // The hospital drawable shows until the bitmap arrives.
                    aQuery.id(viewHolder.hospitalLogo).progress(R.drawable.hospital).ajax(HOSPITAL_LOGO_URL, Bitmap.class, 0, cb);
                } else {
                    // The badge letter is the first character of the facility name, which must be
                    // non-empty.
                    String firstLetter = String.valueOf(mxServerRegisteredFacility.getFacilityName().charAt(0));
                    ColorGenerator generator = ColorGenerator.MATERIAL;
                    // The colour is keyed on the facility object.
                    int color = generator.getColor(mxServerRegisteredFacility);
                    TextDrawable drawable = TextDrawable.builder().buildRound(firstLetter, color);
                    // The tag is cleared so any earlier pending logo load for this holder is
                    // ignored.
                    viewHolder.hospitalLogo.setTag(null);
                    viewHolder.hospitalLogo.setImageDrawable(drawable);
                }

            }
        } else if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 0 = loading row (null entry), 1 = facility item
        return hospitalList.get(position) == null ? 0 : hospitalList.get(position) != null ? 1 : -1;
    }

    /**
     * Exposes the live list, which the ViewHolder reads when a card is clicked.
     */
    public ArrayList<MxServerRegisteredFacility> getArrayListAdapter() {
        return hospitalList;
    }

    @Override
    public int getItemCount() {
        // Includes null placeholders, so each loading row occupies a position.
        return hospitalList.size();
    }

    /**
     * Holds the views for one facility card. The whole card view handles clicks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView hospitalName;
        public ImageView hospitalLogo;
        public TextView pickupRange;
        public TextView userLocationDistance;
        CardView cvHospitalName;
        public LinearLayout rangeLayout;
        public LinearLayout userLocationDistanceLayout;


        public ViewHolder(View view) {
            super(view);
            hospitalName = (TextView) view.findViewById(R.id.hospitalNameTextView);
            hospitalLogo = (ImageView) view.findViewById(R.id.hospital_logo);
            pickupRange = (TextView) view.findViewById(R.id.pickup_range_tv);
            userLocationDistance = (TextView) view.findViewById(R.id.distance_facility_tv);
            cvHospitalName = (CardView) view.findViewById(R.id.hospitalNameCardView);
            rangeLayout = (LinearLayout)view.findViewById(R.id.range_layout);
            // Only one of rangeLayout and userLocationDistanceLayout is made visible per bind.
            userLocationDistanceLayout = (LinearLayout)view.findViewById(R.id.facility_distance_layout);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // A negative adapter position means the row is leaving or not yet laid out, so the
            // click is ignored.
            if (getAdapterPosition() >= 0) {

                // The facility is looked up by the current position, so list changes after binding
                // are taken into account.
                MxServerRegisteredFacility mxServerRegisteredFacility = getArrayListAdapter().get(getAdapterPosition());

                Log.d("TAG","CITY SELECTED "+mxServerRegisteredFacility.getFacilityCity());

                // Uses the model captured in the adapter's constructor. The MRN is stored both as
                // link MRN and as facility MRN before EVENT_ID_LINK_LOGIN_ID_WITH_MRN_SCREEN is raised,
                // so its handler sees the chosen facility.
                localModel.setFacilityGUID(mxServerRegisteredFacility.getFacilityGUID());
                localModel.setLinkMrn(mxServerRegisteredFacility.getMrn());
                localModel.setFacilityMRN(mxServerRegisteredFacility.getMrn());
                localModel.setFacilityName(mxServerRegisteredFacility.getFacilityName());

                // The event is raised only after the GUID, both MRN fields and the name are
                // stored.
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_LINK_LOGIN_ID_WITH_MRN_SCREEN);
            }
        }
    }


    public void setPreferenceSelectFacilityFragment(PreferenceSelectFacilityFragment preferenceSelectFacilityFragment) {
        this.preferenceSelectFacilityFragment = preferenceSelectFacilityFragment;
    }

}
