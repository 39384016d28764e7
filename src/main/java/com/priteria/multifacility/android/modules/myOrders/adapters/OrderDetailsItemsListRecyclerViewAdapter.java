/*
 * Lists the line items of one order in a RecyclerView, each row showing the item name and its
 * amount, with a loading row wherever the list holds null. getItemViewType picks one of the two
 * row kinds, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills item rows
 * from the list entry at that position.
 */
package com.priteria.multifacility.android.modules.myOrders.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.adapters.CustomRecyclerViewAdapter;
import com.mx.ralvivik.common.MxServerTxnLineItem;

import java.util.List;

public class OrderDetailsItemsListRecyclerViewAdapter extends CustomRecyclerViewAdapter {

        /**
         * The caller's list, held by reference, so changes made to it show up here; null entries
         * stand for loading rows.
         */
        private List<MxServerTxnLineItem> myOrderItemList;

        /*constructor*/
        public OrderDetailsItemsListRecyclerViewAdapter(final Context context,
                                                        final List<MxServerTxnLineItem> arrayListAdapter, RecyclerView recyclerView) {
            super(context, recyclerView);
            myOrderItemList = arrayListAdapter;
            // Logs the starting size; the list must be non-null here, since size is called on it
            // during construction.
            Log.d("TAG", "ON CREATE LIST SIZE " + arrayListAdapter.size());
        }

        /*override methods*/
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            RecyclerView.ViewHolder vh = null;
            // 1: item row, 0: loading row
            if (viewType == 1) {
                final View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.order_details_list_item, parent, false);

                vh = new ViewHolder(v);
            } else if (viewType == 0) {
                vh = getProgressBarLayout(parent);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Only item rows read the list; loading rows just get an indeterminate progress bar.
            if (holder instanceof ViewHolder) {
                Log.d("TAG", "NAME ON BINED " + myOrderItemList.get(position).getLineItemName());
                final MxServerTxnLineItem mxServerTxnLineItem = myOrderItemList.get(position);

                ((ViewHolder)holder).tvOrderItemName.setText(mxServerTxnLineItem.getLineItemName());
                ((ViewHolder)holder).tvOrderItemAmount.setText(mxServerTxnLineItem.getLineItemAmount().toString());

            } else if (holder instanceof CustomRecyclerViewAdapter.ProgressViewHolder) {
                ((CustomRecyclerViewAdapter.ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemViewType(final int position) {
            // A null entry gives type 0 for a loading row, and any other entry gives type 1 for an
            // item row.
            return myOrderItemList.get(position) == null ? 0 :
                    myOrderItemList.get(position) != null ? 1 : -1;
        }

        /*getters*/
        public List<MxServerTxnLineItem> getArrayListAdapter() {
            return myOrderItemList;
        }

        @Override
        public int getItemCount() {
            // Null placeholders count toward the size, so each one takes a row.
            return myOrderItemList.size();

        }

        /**
         * Looks up the name and amount views once per inflated row so that later binds reuse them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder  {

            public TextView tvOrderItemName;
            public TextView tvOrderItemAmount;

            public ViewHolder(final View view) {
                super(view);
                tvOrderItemName = (TextView) view.findViewById(R.id.order_details_list_item_name_TV);
                tvOrderItemAmount = (TextView) view.findViewById(R.id.order_details_list_item_amount_TV);
            }
        }
    }
