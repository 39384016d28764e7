/*
 * Lists facilities registered on the server by display name in a RecyclerView and draws null
 * entries as progress-bar rows. One list, set at construction, supplies the row types, the bound
 * data and the item count, and it is never filtered. Tapping a facility's name reports the display
 * name to the OnItemClickListener and then copies that facility's GUID and MRN into the LocalModel
 * taken from AppController's model facade.
 */
package com.priteria.multifacility.android.common.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.mx.ralvivik.facility.MxServerRegisteredFacility;

import java.util.ArrayList;

public class HospitalListAdapter extends CustomRecyclerViewAdapter {

    LocalModel localModel;
    OnItemClickListener listener;
    /**
     * Holds the caller's list object itself, so entries the caller later adds or removes appear
     * once the adapter is notified.
     */
    private ArrayList<MxServerRegisteredFacility> HospitalList;

    public HospitalListAdapter(Context context, ArrayList<MxServerRegisteredFacility> arrayListAdapter, RecyclerView recyclerView,OnItemClickListener listener) {
        super(context, recyclerView);
        this.HospitalList = arrayListAdapter;
        this.localModel = AppController.getInstance().getModelFacade().getLocalModel();
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v;
        // Type 1 inflates spinner_list_item for a facility, type 0 uses the inherited progress
        // layout, and any other type yields null.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.spinner_list_item, parent, false);
            vh = new ViewHolder(v);
        } else if (viewType == 0) {
            return getProgressBarLayout(parent);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof RecyclerView.ViewHolder) {

            final MxServerRegisteredFacility mxServerRegisteredFacility = HospitalList.get(position);

            if (holder instanceof ProgressViewHolder) {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);

            } else {
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.spinnerItemText.setText(mxServerRegisteredFacility.getDisplayName());
                // Set on every bind so a recycled row acts on the facility now shown at its
                // position.
                viewHolder.spinnerItemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener runs before LocalModel is updated, so code in onItemClick
                        // that reads LocalModel still sees the GUID and MRN of the previously
                        // selected facility.
                        listener.onItemClick(mxServerRegisteredFacility.getDisplayName());
                        localModel.setFacilityGUID(mxServerRegisteredFacility.getFacilityGUID());
                        // The same MRN value is stored twice, as the link MRN and as the facility
                        // MRN.
                        localModel.setLinkMrn(mxServerRegisteredFacility.getMrn());
                        localModel.setFacilityMRN(mxServerRegisteredFacility.getMrn());
                    }
                });
            }
        } else if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
       // A null entry gives progress row type 0, and any facility gives row type 1.
       return HospitalList.get(position) == null ? 0 :
                (HospitalList.get(position) != null ? 1 : -1);
    }

    public ArrayList<MxServerRegisteredFacility> getArrayListAdapter() {
        return HospitalList;
    }

    @Override
    public int getItemCount() {
        return HospitalList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView spinnerItemText;

        public ViewHolder(View view) {
            super(view);
            spinnerItemText = (TextView) view.findViewById(R.id.spinner_list_item);
            // Clicks on the whole row go to the empty onClick below; selection is handled only by
            // the text-view listener set in onBindViewHolder.
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

        }
    }

    public interface OnItemClickListener {
        /**
         * Receives the tapped facility's display name, not the facility object or its GUID.
         */
        void onItemClick(String item);
    }

}
