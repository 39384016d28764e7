/*
 * Shows a searchable, checkable list of diagnostic investigations in a RecyclerView and reports
 * each check or uncheck to a listener supplied by the caller. It keeps two lists:
 * investigationsList is the full set, and valueToBeDisplay is the list rows are bound from. The
 * filter scans the full list and swaps in a new displayed list, after which the item count, view
 * types and binding all read the displayed one. Checked state lives in listOfPosition, keyed by
 * investigation ID rather than by row, so it carries over through filtering and view recycling.
 * Null entries in the displayed list render as progress rows from the base adapter.
 */
package com.priteria.multifacility.android.modules.diagnosticOrdersCreate.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.adapters.CustomRecyclerViewAdapter;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments.OrderInvestigationsFragment;
import com.mx.ralvivik.diagnostic.MxServerInvestigation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiagnosticInvestigationsListRecyclerViewAdapter extends CustomRecyclerViewAdapter implements Filterable {

    OrderInvestigationsFragment orderInvestigationsFragment;
    private ArrayList<MxServerInvestigation> investigationsList;
    /**
     * Starts as the same list object as investigationsList. After a filter publishes, it is either
     * a new filtered list or, for an empty query, the full list object again.
     */
    List<MxServerInvestigation> valueToBeDisplay;
    LocalModel localModel;
    OnItemClickListener listener;
    /**
     * Keyed by getMednetInvestigationID and holds only true values; unchecking removes the key, so
     * a missing key means unchecked.
     */
    HashMap<Integer, Boolean> listOfPosition;


    @Override
    public Filter getFilter() {
        // Returns a new Filter on each call; Android runs performFiltering off the UI thread and
        // publishResults on it.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<MxServerInvestigation> FilteredArrList = new ArrayList<MxServerInvestigation>();
                // If no displayed list exists yet, it is seeded with a copy of the full list
                // before filtering.
                if (valueToBeDisplay == null) {
                    valueToBeDisplay = new ArrayList<MxServerInvestigation>(investigationsList);
                }

                // A null or empty query returns the full list object itself, which restores every
                // row.
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = investigationsList.size();
                    results.values = investigationsList;
                } else {
                    // Scans the full list, so every query searches all investigations, not the
                    // previous filtered result. The shown list changes only in publishResults, on
                    // the UI thread.
                    if(FilteredArrList != null){
                        FilteredArrList.clear();
                    }

                    // The query is lower-cased once here, and each comparison below also trims it,
                    // so leading and trailing spaces in the query are ignored.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < investigationsList.size(); i++) {
                        String data = investigationsList.get(i).getMxServerInvestigationName();
                        // Runs two tests: the lower-cased name with spaces removed, then the
                        // lower-cased name as it is. For "Blood Sugar", the query "bloodsu"
                        // matches the first test ("bloodsugar"), and "d s" matches only the second
                        // ("blood sugar"). Because of the else-if, each item is added at most
                        // once.
                        if (data.toLowerCase().replace(" ", "").contains(constraint.toString().trim())) {
                            FilteredArrList.add(investigationsList.get(i));
                        } else if (data.toLowerCase().contains(constraint.toString().trim())) {
                            FilteredArrList.add(investigationsList.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the list that rows are bound from and redraws everything; getItemCount
                // and getItemViewType read this new list from then on.
                valueToBeDisplay = (List<MxServerInvestigation>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Both list fields share the caller's list object, so until a filter runs, changes the caller
     * makes to that list are what the adapter shows.
     */
    public DiagnosticInvestigationsListRecyclerViewAdapter(Context context, ArrayList<MxServerInvestigation> arrayListAdapter, RecyclerView recyclerView, OnItemClickListener listener) {
        super(context, recyclerView);
        this.investigationsList = arrayListAdapter;
        this.valueToBeDisplay = arrayListAdapter;
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        this.listener = listener;
        listOfPosition = new HashMap<>();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvItemName;
        public TextView tvItemDescription;
        public TextView tvAmounts;
        CheckBox selectCheckboxAmount;
        public TextView investigationTotalAmount;
        CardView cvHolder;


        public ViewHolder(View view) {
            super(view);
            tvItemName = (TextView) view.findViewById(R.id.orderItemNameLi);
            tvItemDescription = (TextView) view.findViewById(R.id.orderItemDescription);
            tvAmounts = (TextView) view.findViewById(R.id.orderItemAmountsLi);
            selectCheckboxAmount = (CheckBox) view.findViewById(R.id.select_checkbox_amount);
            investigationTotalAmount = (TextView) view.findViewById(R.id.investigation_total_amount);
            cvHolder = (CardView)view.findViewById(R.id.cardView);
        }

        @Override
        public void onClick(View v) {
            MxServerInvestigation investigation = getArrayListAdapter().get(getAdapterPosition());
            // performClick toggles the checkbox, and that runs its change listener just as a
            // direct tap would.
            selectCheckboxAmount.performClick();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        android.support.v7.widget.RecyclerView.ViewHolder vh = null;
        // View type 1 inflates an investigation row and 0 uses the base adapter's progress layout;
        // any other type leaves the holder null.
        if (viewType == 1) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_investigation_list_items, parent, false);
            vh = new DiagnosticInvestigationsListRecyclerViewAdapter.ViewHolder(v);
        } else if (viewType == 0) {
            vh = getProgressBarLayout(parent);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecyclerView.ViewHolder) {

            // The item comes from the displayed list at this position, matching the count that
            // getItemCount reports.
            final MxServerInvestigation mxServerInvestigation = valueToBeDisplay.get(position);

            if (holder instanceof com.priteria.multifacility.android.common.adapters.CustomRecyclerViewAdapter.ProgressViewHolder) {
                com.priteria.multifacility.android.common.adapters.CustomRecyclerViewAdapter.ProgressViewHolder progressViewHolder = (com.priteria.multifacility.android.common.adapters.CustomRecyclerViewAdapter.ProgressViewHolder) holder;
                progressViewHolder.progressBar.setIndeterminate(true);
            } else {

                final ViewHolder viewHolder = (ViewHolder) holder;


                viewHolder.tvItemName.setText(mxServerInvestigation.getMxServerInvestigationName());

                viewHolder.tvItemDescription.setText(mxServerInvestigation.getInvestigationDescription());

                viewHolder.tvAmounts.setText(mxServerInvestigation.getInvestigationRegularRate().toString());

                // Detach the listener so restoring the checked state doesn't fire it
                viewHolder.selectCheckboxAmount.setOnCheckedChangeListener(null);

                // Restores the state from the map by investigation ID because a recycled holder
                // may last have shown a different item. With the listener detached above, this
                // setChecked call does not reach the caller.
                if (listOfPosition.get(mxServerInvestigation.getMednetInvestigationID()) != null) {
                    viewHolder.selectCheckboxAmount.setChecked(listOfPosition.get(mxServerInvestigation.getMednetInvestigationID()));
                } else {
                    viewHolder.selectCheckboxAmount.setChecked(false);
                }

                viewHolder.selectCheckboxAmount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // The caller is told first and the map is updated after: checking stores
                        // true and unchecking removes the entry.
                        listener.onItemClick(mxServerInvestigation, isChecked);

                        if (isChecked) {
                            listOfPosition.put(mxServerInvestigation.getMednetInvestigationID(), isChecked);
                        } else {
                            listOfPosition.remove(mxServerInvestigation.getMednetInvestigationID());
                        }
                    }
                });


                // A tap anywhere on the card toggles the checkbox through performClick, so it goes
                // through the same listener and map update as tapping the box.
                viewHolder.cvHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        viewHolder.selectCheckboxAmount.performClick();
                    }
                });

            }
        } else if (holder instanceof com.priteria.multifacility.android.common.adapters.CustomRecyclerViewAdapter.ProgressViewHolder) {
            com.priteria.multifacility.android.common.adapters.CustomRecyclerViewAdapter.ProgressViewHolder progressViewHolder = (com.priteria.multifacility.android.common.adapters.CustomRecyclerViewAdapter.ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry gives type 0, a progress row; a non-null entry gives type 1, an
        // investigation row.
        return valueToBeDisplay.get(position) == null ? 0 : valueToBeDisplay.get(position) != null ? 1 : -1;

    }

    /**
     * Returns the full unfiltered list, not the filtered list that rows are bound from.
     */
    public ArrayList<MxServerInvestigation> getArrayListAdapter() {
        return investigationsList;
    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, so a filter shrinks or restores the number of rows.
        return valueToBeDisplay.size();
    }

    public void setInvestigationFragment(OrderInvestigationsFragment orderInvestigationsFragment) {

        this.orderInvestigationsFragment = orderInvestigationsFragment;
    }


    /**
     * Receives the investigation and its new checked state on each user toggle; restoring state
     * during binding does not call it.
     */
    public interface OnItemClickListener {
        void onItemClick(MxServerInvestigation investigation, Boolean isChecked);
    }
}
