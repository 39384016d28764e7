/*
 * Shows facility MRN records as checkable cards in a RecyclerView and draws null list entries as
 * progress rows. Each card shows the facility name, the MRN or a pending label, the person name
 * and the registered mobile number. Its logo is either loaded over the network with session
 * headers or, when there is no logo path, drawn as a colored first-letter badge. Toggling a card's
 * checkbox first calls the OnItemClickListener and then updates two selections that callers can
 * read through getters. listOfPosition restores each checkbox when a row is rebound, and
 * facilityHolder collects the GUIDs of the checked facilities.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.adapters.CustomRecyclerViewAdapter;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.mx.ralvivik.facility.MxServerFacilityMRNMaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.priteria.multifacility.android.defines.AppDefines;

public class AutoUnLinkedHospitalsListRecyclerViewAdapter extends CustomRecyclerViewAdapter {

    /**
     * The backing list, read directly on every bind; null entries are placeholders that
     * getItemViewType turns into progress rows.
     */
    private List<MxServerFacilityMRNMaster> hospitalList;
    List<MxServerFacilityMRNMaster> valueToBeDisplay;
    /**
     * GUIDs of the facilities checked through this adapter, in the order they were checked; an
     * uncheck removes the first matching entry.
     */
    ArrayList<String> facilityHolder = new ArrayList<String>();
    OnItemClickListener listener;
    Toast toast;
    LocalModel localModel;
    /**
     * Checked state keyed by facility MRN master ID rather than by position, so a record keeps its
     * tick after scrolling. Only true values are stored, and an uncheck removes the key.
     */
    HashMap<Integer, Boolean> listOfPosition;

    /**
     * Called on every checkbox change, before the adapter updates listOfPosition and
     * facilityHolder, so reading those getters inside it gives the state from before the toggle.
     */
    public interface OnItemClickListener {
        void onItemClick(MxServerFacilityMRNMaster mxServerFacilityMRNMaster,Boolean isChecked);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public TextView hospitalName;
        public TextView mobileNo;
        public TextView hospitalMRN;
        public TextView personName;
        public ImageView hospitalLogo;
        CheckBox checkBox;
        CardView cvHospitalName;

        public ViewHolder(View view) {
            super(view);

            hospitalName = (TextView) view.findViewById(R.id.hospitalNameTextView);
            hospitalLogo = (ImageView) view.findViewById(R.id.hospital_logo);
            hospitalMRN = (TextView) view.findViewById(R.id.hospitalMRNNoTypeTextView);
            personName = (TextView) view.findViewById(R.id.personNameTextView);
            mobileNo = (TextView) view.findViewById(R.id.mobileNoTextView);
            cvHospitalName = (CardView) view.findViewById(R.id.hospitalNameCardView);
            checkBox = (CheckBox) view.findViewById(R.id.preferred_hospital_rd);
            // Makes the checkbox visible on every row this holder wraps.
            checkBox.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public AutoUnLinkedHospitalsListRecyclerViewAdapter(Context context, List<MxServerFacilityMRNMaster> arrayListAdapter, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.hospitalList = arrayListAdapter;
        localModel = AppController.getInstance().getModelFacade().getLocalModel();

    }

    /**
     * Only this constructor sets the listener and creates the selection map that onBindViewHolder
     * reads.
     */
    public AutoUnLinkedHospitalsListRecyclerViewAdapter(Context context, List<MxServerFacilityMRNMaster> arrayListAdapter,RecyclerView recyclerView, final OnItemClickListener listener) {
        super(context, recyclerView);
        this.hospitalList = arrayListAdapter;
        valueToBeDisplay = arrayListAdapter;
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        this.listener = listener;
        this.listOfPosition = new HashMap<>();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // Type 1 comes from getItemViewType for non-null entries and type 0 for null placeholders;
        // any other value leaves vh null.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.unlinked_facility_list_item, parent, false);

            vh = new ViewHolder(v);
        } else if (viewType == 0) {
            vh = getProgressBarLayout(parent);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof RecyclerView.ViewHolder) {

            // Read before the holder type is checked; for progress rows it is null and goes
            // unused.
            final MxServerFacilityMRNMaster mxServerFacilityMRNMaster = hospitalList.get(position);

            if (holder instanceof ProgressViewHolder) {

                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);

            } else {
                final ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.hospitalName.setText(mxServerFacilityMRNMaster.getFacilityDisplayName());

                // getMrn must be non-null here; for example "12345" is shown as MRN- [ 12345 ] and
                // "0" is shown as MRN Pending.
                if(!mxServerFacilityMRNMaster.getMrn().equals("0"))
                    viewHolder.hospitalMRN.setText("MRN- [ " + mxServerFacilityMRNMaster.getMrn() +" ]");

                else
                    viewHolder.hospitalMRN.setText("MRN Pending");
                viewHolder.personName.setText(mxServerFacilityMRNMaster.getPersonName());
                viewHolder.mobileNo.setText(mxServerFacilityMRNMaster.getRegisteredMobileNumber());
                // Detach the old listener so restoring the recycled row's state does not fire it
                viewHolder.checkBox.setOnCheckedChangeListener(null);

                // A missing key means unchecked, and every recycled row is set explicitly, so a
                // tick from the row's previous record never carries over.
                if (listOfPosition.get(mxServerFacilityMRNMaster.getFacilityMrnMasterID()) != null) {
                    viewHolder.checkBox.setChecked(listOfPosition.get(mxServerFacilityMRNMaster.getFacilityMrnMasterID()));
                } else {
                    viewHolder.checkBox.setChecked(false);
                }

                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (toast != null) {
                            toast.cancel();
                        }

                        listener.onItemClick(mxServerFacilityMRNMaster,isChecked);

                        if (isChecked) {
                            listOfPosition.put(mxServerFacilityMRNMaster.getFacilityMrnMasterID(), isChecked);
                            // Added once per check event; because the listener is detached while
                            // the row is rebound, restoring a tick does not add the GUID again.
                            facilityHolder.add(mxServerFacilityMRNMaster.getFacilityGUID());
                        } else {
                            listOfPosition.remove(Integer.valueOf(mxServerFacilityMRNMaster.getFacilityMrnMasterID()));
                            facilityHolder.remove(mxServerFacilityMRNMaster.getFacilityGUID());
                        }
                    }
                });

                // A null or empty logo path takes the letter-badge branch below.
                if(mxServerFacilityMRNMaster.getFacilityLogo() != null && !mxServerFacilityMRNMaster.getFacilityLogo().equals("")) {

                    // The logo path is appended straight after ws/feature with no separator, so a
                    // path of /logo/7 gives URL + ws/feature/logo/7.
                    String url = AppDefines.URL + "ws/feature" + mxServerFacilityMRNMaster.getFacilityLogo();
                    Log.d("LOGO URL = ", url);
                    // The tag records which URL this image view is waiting for; the callback
                    // compares against it, so a bitmap that arrives after the row was rebound to
                    // another facility is dropped.
                    viewHolder.hospitalLogo.setTag(url);

                    AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {

                        @Override
                        public void callback(String url, Bitmap bm, AjaxStatus status) {
                            if (url.equals(viewHolder.hospitalLogo.getTag())) {
                                viewHolder.hospitalLogo.setImageBitmap(bm);
                            }
                        }

                    };

                    // setSSF is static, so the socket factory applies to every AjaxCallback and
                    // not only this one.
                    AjaxCallback.setSSF(AppController.getInstance().getMainActivity().getSSLSocketFactory());
                    // Headers are added only for values that are present: loginID on its own, and
                    // the user key together with the fixed source, platform and version headers.
                    if (localModel.getLoginID() != null)
                        cb.header("loginID", localModel.getLoginID());
                    if (localModel.getUserKey() != null) {
                        cb.header("loginSource", "Google");
                        cb.header("source", "MednetMobileApp");
                        cb.header("userKey", localModel.getUserKey());
                        cb.header("appVersion", localModel.getVerCode().toString());
                        cb.header("appOSType", "ANDROID");
                    }
                    // Bitmaps are cached in memory and on disk under the URL, so rebinding the
                    // same row can be served from the cache.
                    cb.url(url).memCache(true).fileCache(true);
                    aQuery.id(viewHolder.hospitalLogo).progress(R.drawable.hospital).ajax(url, Bitmap.class, 0L, cb);
                }
                else {
                    // Needs a non-empty facility name; the badge uses its first character as it
                    // is, without changing its case.
                    String firstLetter = String.valueOf(mxServerFacilityMRNMaster.getFacilityName().charAt(0));

                    ColorGenerator generator = ColorGenerator.MATERIAL;
                    // Keyed on the record object itself, so ColorGenerator picks the color from
                    // the object's hashCode rather than from the name.
                    int color = generator.getColor(mxServerFacilityMRNMaster);
                    TextDrawable drawable = TextDrawable.builder().buildRound(firstLetter, color);
                    // Clearing the tag makes any logo request still pending for this view fail the
                    // URL check, so it cannot overwrite the badge.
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
        // A null entry gives 0, which is a progress row, and a non-null entry gives 1, which is a
        // facility card.
        return hospitalList.get(position) == null ? 0 : hospitalList.get(position) != null ? 1 : -1;
    }

    public List<MxServerFacilityMRNMaster> getArrayListAdapter() {
        return hospitalList;
    }

    @Override
    public int getItemCount() {
        // Counts null placeholder entries as well, since each one is drawn as a progress row.
        return hospitalList.size();
    }

    /**
     * Returns the field itself, so the caller sees later checks and unchecks.
     */
    public ArrayList<String> getFacilityHolder() {
        return facilityHolder;
    }

    /**
     * Returns the live map, whose keys are MRN master IDs, not adapter positions.
     */
    public HashMap<Integer, Boolean> getListOfPosition() {
        return listOfPosition;
    }
}
