/*
 * Shows a RecyclerView list of registered facilities. Each row has the facility name, an MRN line,
 * a checkbox for the preferred facility and a logo, while null entries in the list become progress
 * rows. The preferred choice lives in selected_position and in the LocalModel preferred facility
 * id. A checkbox click sends the change through LinkPreferredFacilityModel, updates the local id
 * and rebinds every row through notifyDataSetChanged. Logos load with aQuery using headers taken
 * from LocalModel, or fall back to a round drawable showing the name's first letter.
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
import android.widget.CheckBox;
import android.widget.ImageView;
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
import com.priteria.multifacility.android.modules.preferences.models.LinkPreferredFacilityModel;
import com.mx.ralvivik.facility.MxServerRegisteredFacility;

import java.util.ArrayList;

import com.priteria.multifacility.android.defines.AppDefines;

public class PreferredLinkedHospitalsListRecyclerViewAdapter extends CustomRecyclerViewAdapter
        {
    boolean Preferred;
    /**
     * Index of the checked row, with -1 meaning none. All click listeners share it, and binding
     * sets it when a row's GUID matches the stored preferred facility id.
     */
    Integer selected_position = -1;
    LinkedFacilityListFragment linkedFacilityListFragment;
    private ArrayList<MxServerRegisteredFacility> hospitalList;

    LocalModel localModel;
    LinkPreferredFacilityModel linkPreferredFacilityModel;

    /**
     * The adapter keeps the caller's list object itself, so changes made through
     * getArrayListAdapter show only after a notify call.
     */
    public PreferredLinkedHospitalsListRecyclerViewAdapter(Context context,
                                                          ArrayList<MxServerRegisteredFacility> arrayListAdapter,
                                                          RecyclerView recyclerView) {
        super(context, recyclerView);

        this.hospitalList = arrayListAdapter;

        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        linkPreferredFacilityModel = AppController.getInstance().getModelFacade().getRemoteModel().getLinkPreferredFacilityModel();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // Type 1 is a facility row and type 0 a null placeholder row, matching getItemViewType.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.facility_and_hospital_list_item,
                            parent, false);

            vh = new ViewHolder(v);
        } else if (viewType == 0) {
            vh = getProgressBarLayout(parent);
        }
        return vh;

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecyclerView.ViewHolder) {
            // The item is fetched before the progress check, so for progress rows it is null and
            // goes unused.
            final MxServerRegisteredFacility mxServerRegisteredFacility = hospitalList
                    .get(position);
            if (holder instanceof ProgressViewHolder) {
                ((ProgressViewHolder) holder).progressBar
                        .setIndeterminate(true);
            } else {

                final ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.hospitalName.setText(mxServerRegisteredFacility
                        .getFacilityName());

                // An MRN of "0" means none has been assigned yet. For example, "12345" is shown as
                // "MRN- [ 12345 ]".
                if (!mxServerRegisteredFacility.getMrn().equals("0")) {
                    viewHolder.hospitalMRN.setText("MRN- [ " + mxServerRegisteredFacility.getMrn() + " ]");
                } else {
                    viewHolder.hospitalMRN.setText("MRN Pending");
                }


                // If the stored preferred id is null, the equals call throws. The catch swallows
                // it and leaves selected_position unchanged.
                try{
                    if(localModel.getPreferredFacilityId().equals(mxServerRegisteredFacility.getFacilityGUID())){
                        viewHolder.checkBox.setChecked(true);
                        selected_position = position;
                    }
                }
                catch(Exception e){

                }
                // Recycled holders may still be checked from an earlier row, so every bind resets
                // the checkbox from selected_position.
                viewHolder.checkBox.setChecked(position == selected_position);
                // The position stored in the tag is read back in onClick as the new selected
                // index.
                viewHolder.checkBox.setTag(position);

                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("TAG", " position = " + String.valueOf(position));
                        Log.d("TAG", "LOGO selected_position = " + selected_position);

                        // Clicking the checked row clears the selection, sends false for that GUID
                        // and stores an empty preferred id. Clicking any other row selects it,
                        // sends true and stores its GUID.
                        if (position == selected_position) {
                            viewHolder.checkBox.setChecked(false);
                            selected_position = -1;
                            linkPreferredFacilityModel.executeLinkedPreferredFacility(mxServerRegisteredFacility.getFacilityGUID(), false);
                            localModel.setPreferredFacilityId("");
                        } else {
                            selected_position = (Integer) view.getTag();
                            linkPreferredFacilityModel.executeLinkedPreferredFacility(mxServerRegisteredFacility.getFacilityGUID(), true);
                            localModel.setPreferredFacilityId(mxServerRegisteredFacility.getFacilityGUID());
                        }
                        // Rebinding every row unchecks the previously selected row, because each
                        // bind compares its position against the new selected_position.
                        notifyDataSetChanged();

                    }
                });


                // A null or empty logo path falls back to a round TextDrawable. It shows the
                // name's first character, coloured by ColorGenerator.MATERIAL for this facility
                // object.
                if (mxServerRegisteredFacility.getFacilityLogo() == null || mxServerRegisteredFacility.getFacilityLogo().equals("")) {

                    String firstLetter = String.valueOf(mxServerRegisteredFacility.getFacilityName().charAt(0));
                    ColorGenerator generator = ColorGenerator.MATERIAL;
                    int color = generator.getColor(mxServerRegisteredFacility);
                    TextDrawable drawable = TextDrawable.builder().buildRound(firstLetter, color);

                    // Clearing the tag means a late bitmap callback for a URL this view used
                    // before fails the tag check and cannot overwrite the letter drawable.
                    viewHolder.hospitalLogo.setTag(null);
                    viewHolder.hospitalLogo.setImageDrawable(drawable);

                } else {
                    // The logo path is appended directly after "ws/feature" on the base URL from
                    // AppDefines.
                    String url = AppDefines.URL + "ws/feature" + mxServerRegisteredFacility.getFacilityLogo();
                    Log.d("LOGO URL = ", url);
                    viewHolder.hospitalLogo.setTag(url);
                    AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {
                        @Override
                        public void callback(String url, Bitmap bm, AjaxStatus status) {
                            // Holders are recycled, so the bitmap is applied only if the view
                            // still carries the URL this request was made for.
                            if (url.equals(viewHolder.hospitalLogo.getTag())) {
                                viewHolder.hospitalLogo.setImageBitmap(bm);
                            }
                        }
                    };

                    // The socket factory from the main activity is set on AjaxCallback as a whole
                    // before each logo request.
                    AjaxCallback.setSSF(AppController.getInstance().getMainActivity().getSSLSocketFactory());
                    // The login header is added only when a login ID exists. The key, source and
                    // version headers are added only when a user key exists.
                    if (localModel.getLoginID() != null) {
                        cb.header("loginID", localModel.getLoginID());
                    }
                    if (localModel.getUserKey() != null) {
                        cb.header("loginSource", "Google");
                        cb.header("source", "MednetMobileApp");
                        cb.header("userKey", localModel.getUserKey());
                        cb.header("appVersion", localModel.getVerCode().toString());
                        cb.header("appOSType", "ANDROID");
                    }
                    // Memory and file caching let the rebinds caused by notifyDataSetChanged reuse
                    // an already fetched bitmap.
                    cb.url(url).memCache(true).fileCache(true);
                    // aQuery comes from the base adapter. R.drawable.hospital is shown as progress
                    // while the bitmap loads, and the result goes to the callback above.
                    aQuery.id(viewHolder.hospitalLogo).progress(R.drawable.hospital).ajax(url, Bitmap.class, 0L, cb);
                }

            }
        } else if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }


    }

    @Override
    public int getItemViewType(int position) {
        // Null entries map to the progress type 0 and all others to 1.
        return hospitalList.get(position) == null ? 0
                : (hospitalList.get(position) != null) ? 1 : -1;
    }

    public ArrayList<MxServerRegisteredFacility> getArrayListAdapter() {
        return hospitalList;
    }

    @Override
    public int getItemCount() {
        return hospitalList.size();
    }

    /**
     * Holds the row's views, found once by id when the holder is created. The checkbox is forced
     * visible in every holder this adapter creates.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView hospitalName,hospitalMRN;
        public ImageView hospitalLogo;

        CardView cvHospitalName;
        CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            hospitalName = (TextView) view.findViewById(R.id.hospitalNameTextView);
            hospitalLogo = (ImageView) view.findViewById(R.id.hospital_logo);

            hospitalMRN = (TextView) view
                    .findViewById(R.id.hospitalMRNNoTypeTextView);

            cvHospitalName = (CardView) view.findViewById(R.id.hospitalNameCardView);
            checkBox = (CheckBox) view.findViewById(R.id.preferred_hospital_rd);
            checkBox.setVisibility(View.VISIBLE);

        }

        @Override
        public void onClick(View view) {
        }
    }

    public void setLinkedFacilityListFragment(LinkedFacilityListFragment linkedFacilityListFragment){
        this.linkedFacilityListFragment = linkedFacilityListFragment;
    }

}
