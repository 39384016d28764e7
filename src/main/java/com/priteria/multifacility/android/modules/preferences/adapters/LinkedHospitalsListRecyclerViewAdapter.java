/*
 * Shows the facilities linked to the user as a list, where null entries in the backing list appear
 * as progress rows. Each facility row shows the name, the mobile number and the MRN status. Its
 * logo is loaded over the network with session headers, or a coloured letter badge is drawn
 * instead. Tapping a row copies that facility into the shared local model and then raises the MRN
 * screen event.
 */
package com.priteria.multifacility.android.modules.preferences.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.adapters.CustomRecyclerViewAdapter;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.modules.preferences.fragments.LinkedFacilityListFragment;
import com.mx.ralvivik.facility.MxServerRegisteredFacility;

import java.util.ArrayList;

import com.priteria.multifacility.android.defines.AppDefines;

/**
 * The adapter keeps the caller's list by reference. It uses the aQuery helper and
 * getProgressBarLayout, which come from CustomRecyclerViewAdapter.
 */
public class LinkedHospitalsListRecyclerViewAdapter extends CustomRecyclerViewAdapter {

    /**
     * The caller owns this list and it is not copied, so the caller's edits show up once the
     * adapter is notified. A null entry stands for a loading row.
     */
    private ArrayList<MxServerRegisteredFacility> hospitalList;
    LocalModel localModel;
    LinkedFacilityListFragment linkedFacilityListFragment;

    public LinkedHospitalsListRecyclerViewAdapter(Context context, ArrayList<MxServerRegisteredFacility> arrayListAdapter, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.hospitalList = arrayListAdapter;
        // The local model is fetched once here and read later for the headers of each logo
        // request.
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;

        // These values match getItemViewType: 1 is a facility and 0 is a null placeholder.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.facility_and_hospital_list_item, parent, false);
            vh = new ViewHolder(v);
        } else if (viewType == 0) {
            vh = getProgressBarLayout(parent);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecyclerView.ViewHolder) {
            // The entry is read before the holder type is checked. For a progress row it is null,
            // but it is only dereferenced in the facility branch.
            final MxServerRegisteredFacility mxServerRegisteredFacility = hospitalList.get(position);

            if (holder instanceof ProgressViewHolder) {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            } else {
               final ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.hospitalName.setText(mxServerRegisteredFacility.getFacilityName());
                 viewHolder.mobileNo.setText(mxServerRegisteredFacility.getMobileNumber());
                // An MRN of "0" is shown as pending. getMrn() must not be null, because equals is
                // called on it.
                if (!mxServerRegisteredFacility.getMrn().equals("0")) {
                    viewHolder.hospitalMRN.setText("MRN- [ " + mxServerRegisteredFacility.getMrn() + " ]");
                } else {
                    viewHolder.hospitalMRN.setText("MRN Pending");
                }
                // A non-empty logo path starts a network load. A null or empty path falls through
                // to the letter badge.
                if (mxServerRegisteredFacility.getFacilityLogo() != null && !mxServerRegisteredFacility.getFacilityLogo().equals("")) {

                    // The URL is the base URL, then "ws/feature", then the stored logo path, with
                    // no separator added.
                    String HOSPITAL_LOGO_URL = AppDefines.URL + "ws/feature" + mxServerRegisteredFacility.getFacilityLogo();
                    Log.d("LOGO URL = ", HOSPITAL_LOGO_URL);
                    // The tag records which URL this row wants now, and the callback below checks
                    // against it.
                    viewHolder.hospitalLogo.setTag(HOSPITAL_LOGO_URL);

                    AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {
                        @Override
                        public void callback(String url, Bitmap bm, AjaxStatus status) {
                            // Holders are reused while scrolling. A load that finishes after the
                            // row was rebound to another URL, or to a badge with a null tag, is
                            // dropped so it cannot overwrite the newer image.
                            if (url.equals(viewHolder.hospitalLogo.getTag())) {
                                viewHolder.hospitalLogo.setImageBitmap(bm);
                            }
                        }
                    };

                    cb.setSSF(AppController.getInstance().getMainActivity().getSSLSocketFactory());
                    if (localModel.getLoginID() != null) {
                        cb.header("loginID", localModel.getLoginID());
                    }
                    // The headers other than loginID are sent only when a user key exists. In that
                    // case getVerCode() must not be null.
                    if (localModel.getUserKey() != null) {
                        cb.header("loginSource", "Google");
                        cb.header("source", "ClinicMobileApp");
                        cb.header("userKey", localModel.getUserKey());
                        cb.header("appVersion",   localModel.getVerCode().toString());
                        cb.header("appOSType",   "ANDROID");
                    }

                    // Memory and file caching are on, so a logo URL that was already fetched can
                    // be served from cache when the row is rebound.
                    cb.url(HOSPITAL_LOGO_URL).memCache(true).fileCache(true);
                    // The hospital drawable is shown as the placeholder while the request runs.
                    aQuery.id(viewHolder.hospitalLogo).progress(R.drawable.hospital).ajax(HOSPITAL_LOGO_URL, Bitmap.class, 0, cb);
                } else {
                    // The badge uses the first character of the name, so the name must be
                    // non-empty. For example, "City Clinic" gives "C".
                    String firstLetter = String.valueOf(mxServerRegisteredFacility.getFacilityName().charAt(0));
                    ColorGenerator generator = ColorGenerator.MATERIAL;
                    int color = generator.getColor(mxServerRegisteredFacility);
                    TextDrawable drawable = TextDrawable.builder().buildRound(firstLetter, color);
                    // Clearing the tag makes any pending logo callback for this reused holder skip
                    // its update.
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
     * Returns the live backing list, which the ViewHolder reads on click.
     */
    public ArrayList<MxServerRegisteredFacility> getArrayListAdapter() {
        return hospitalList;
    }

    @Override
    public int getItemCount() {
        // Null placeholders are counted too, so a loading row takes up a position.
        return hospitalList.size();
    }

    /**
     * Holds the views for one facility row. The whole item view is the click target.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView hospitalName;
        public ImageView hospitalLogo;
        public TextView hospitalMRN;
        CardView cvHospitalName;
        public TextView mobileNo;
        RadioButton radioButton;


        public ViewHolder(View view) {
            super(view);
            hospitalName = (TextView) view.findViewById(R.id.hospitalNameTextView);
            hospitalLogo = (ImageView) view.findViewById(R.id.hospital_logo);
            hospitalMRN = (TextView) view.findViewById(R.id.hospitalMRNNoTypeTextView);
            cvHospitalName = (CardView) view.findViewById(R.id.hospitalNameCardView);
            mobileNo = (TextView)view.findViewById(R.id.mobileNoTextView);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition() is negative while the row is being removed or is not yet laid
            // out. A click in that state is ignored.
            if (getAdapterPosition() >= 0) {
                LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();
                // The facility is looked up by the current adapter position, not the bound one, so
                // list changes made since binding are respected.
                MxServerRegisteredFacility mxServerRegisteredFacility = getArrayListAdapter().get(getAdapterPosition());
               // The selection is stored in the local model before
               // EVENT_ID_UPDATE_LOGIN_ID_WITH_MRN_SCREEN is raised, so whatever handles the event
               // reads this facility.
               localModel.setFacilityGUID(mxServerRegisteredFacility.getFacilityGUID());
                localModel.setFacilityMRN(mxServerRegisteredFacility.getMrn());
                localModel.setMrnLinkedMobileNumber(mxServerRegisteredFacility.getMobileNumber());
                localModel.setFacilityName(mxServerRegisteredFacility.getFacilityName());
                // The event is raised last, after all four fields are set.
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_UPDATE_LOGIN_ID_WITH_MRN_SCREEN);
            }
        }
    }

    public void setLinkedFacilityListFragment(LinkedFacilityListFragment linkedFacilityListFragment){
        this.linkedFacilityListFragment = linkedFacilityListFragment;
    }
}
