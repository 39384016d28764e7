/*
 * Shows a list of city names in a RecyclerView, draws null entries as progress-bar rows, and
 * narrows the shown names by typed text through an Android Filter. The constructor points both the
 * full list and the shown list at the one list the caller passes in. Each filter pass builds a new
 * list of matches in the background, and publishResults swaps that list in as the shown list and
 * refreshes the view. Tapping a city's text passes its name to the OnItemClickListener given at
 * construction.
 */
package com.priteria.multifacility.android.common.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;

import java.util.ArrayList;
import java.util.List;

public class CityListRecyclerViewAdapter extends CustomRecyclerViewAdapter implements Filterable {

    /**
     * Full, unfiltered list of cities: it decides each row's view type, and every filter pass
     * scans it.
     */
    ArrayList<String> arrayOfCity;
    /**
     * The list the adapter currently shows; it starts as the same object as arrayOfCity and
     * publishResults replaces it with each filter result.
     */
    List<String> valueToBeDisplay;
    LocalModel localModel;
    OnItemClickListener listener;

    public CityListRecyclerViewAdapter(Context context, ArrayList<String> arrayListAdapter, RecyclerView recyclerView, OnItemClickListener listener) {
        super(context, recyclerView);
        this.arrayOfCity = arrayListAdapter;
        // Both fields share one list until the first filter runs, so changes the caller makes to
        // it through getArrayListAdapter also appear in the displayed rows.
        this.valueToBeDisplay = arrayListAdapter;
        this.localModel = AppController.getInstance().getModelFacade().getLocalModel();
        this.listener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v;
        // Type 1 is a city row built from the spinner_list_item layout, type 0 gets its holder
        // from the inherited getProgressBarLayout, and any other type returns null.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.spinner_list_item, parent, false);

            vh = new CityListRecyclerViewAdapter.ViewHolder(v);
        } else if (viewType == 0) {
            return getProgressBarLayout(parent);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof RecyclerView.ViewHolder) {

            // Declared final so the click listener below reports the name bound at this position.
            final String cityName = valueToBeDisplay.get(position);

            if (holder instanceof ProgressViewHolder) {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);

            } else {
                CityListRecyclerViewAdapter.ViewHolder viewHolder = (CityListRecyclerViewAdapter.ViewHolder) holder;
                viewHolder.spinnerItemText.setText(cityName);
                // A fresh listener is set on every bind, so a recycled row reports the city it
                // shows now, not the one it showed before.
                viewHolder.spinnerItemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(cityName);
                    }
                });
            }
        } else if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a progress row (type 0), and any other entry is a city row (type 1).
        return arrayOfCity.get(position) == null ? 0 :
                (arrayOfCity.get(position) != null ? 1 : -1);
    }

    /**
     * Returns the full list, not the filtered one, so callers see every city whatever the current
     * filter is.
     */
    public ArrayList<String> getArrayListAdapter() {
        return arrayOfCity;
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so the row count drops after a narrowing filter and goes back to
        // the full size when the constraint is cleared.
        return valueToBeDisplay.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView spinnerItemText;

        public ViewHolder(View view) {
            super(view);
            spinnerItemText = (TextView) view.findViewById(R.id.spinner_list_item);
            // The holder's own onClick has no body, so the selection reaches the caller only
            // through the text-view listener set in onBindViewHolder.
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

        }
    }


    @Override
    public Filter getFilter() {
        // Each call builds a new Filter; Android runs performFiltering off the UI thread and
        // publishResults on it.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                List<String> FilteredArrList = new ArrayList<>();

                // If the shown list is null, it is reset to a copy of the full list before
                // matching.
                if (valueToBeDisplay == null) {
                    valueToBeDisplay = new ArrayList<>(arrayOfCity);
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null or empty returns the full city list
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = arrayOfCity.size();
                    results.values = arrayOfCity;
                } else {

                    // Matching always scans the full list, so a new constraint replaces the
                    // previous result rather than narrowing it. The shown list changes only in
                    // publishResults, on the UI thread.

                    if (FilteredArrList != null) {
                        FilteredArrList.clear();
                    }
                    // Lowercasing here makes the match case-insensitive; the later trim removes
                    // only leading and trailing spaces, so spaces typed inside the text are kept.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < arrayOfCity.size(); i++) {
                        String data = arrayOfCity.get(i).toString();
                        // Each city is tested first with its spaces removed and then as written,
                        // so "newy" matches "New York" through "newyork", and "new y" matches it
                        // through "new york" even though "newyork" does not contain "new y".
                        if (data.toLowerCase().replace(" ", "").contains(constraint.toString().trim())) {
                            FilteredArrList.add(arrayOfCity.get(i));
                        } else if (data.toLowerCase().contains(constraint.toString().trim())) {
                            FilteredArrList.add(arrayOfCity.get(i));
                        }

                    }

                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Both branches of performFiltering put a List<String> in values; an empty
                // constraint makes arrayOfCity itself the shown list again.
                valueToBeDisplay = (List<String>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface OnItemClickListener {
        /**
         * Called with the name of the tapped city.
         */
        void onItemClick(String item);
    }
}
