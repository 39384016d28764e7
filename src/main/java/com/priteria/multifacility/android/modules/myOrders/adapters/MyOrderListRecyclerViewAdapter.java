/*
 * Shows a user's orders as a scrolling list, with one card per MxServerTxnHeader and a loading row
 * wherever the list holds null. getItemViewType sorts each position into card or loading row,
 * onCreateViewHolder inflates the matching view, and onBindViewHolder fills a card. Each card gets
 * the order number, facility name, a short date and a coloured status, then either a letter badge
 * or the facility logo fetched over HTTP. Tapping a card stores that order's id in the shared
 * order-details model and then raises the event that opens the details screen.
 */
package com.priteria.multifacility.android.modules.myOrders.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.priteria.multifacility.android.modules.myOrders.fragments.MyOrderFragment;
import com.priteria.multifacility.android.modules.myOrders.models.GetMyOrderDetailsModel;
import com.mx.ralvivik.common.MxServerTxnHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.priteria.multifacility.android.defines.AppDefines;

public class MyOrderListRecyclerViewAdapter extends CustomRecyclerViewAdapter {

    /**
     * The caller's list itself, held by reference, so later changes the caller makes to it show up
     * in positions and counts here.
     */
    private ArrayList<MxServerTxnHeader> myOrderList;
    /**
     * Read once in the constructor; it supplies the login id, user key and version code sent as
     * headers on logo requests.
     */
    LocalModel localModel;
    /**
     * Shared details model; a card tap writes the chosen order id here for the details screen to
     * read.
     */
    GetMyOrderDetailsModel myOrderDetailsModel;

    /*constructor*/
    public MyOrderListRecyclerViewAdapter(final Context context,
                                     final ArrayList<MxServerTxnHeader> arrayListAdapter, RecyclerView recyclerView) {
        super(context, recyclerView);
        myOrderList = arrayListAdapter;
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        myOrderDetailsModel = AppController.getInstance().getModelFacade().getRemoteModel().getMyOrderDetailsModel();
    }


    /*override methods*/
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Stays null for any other view type, but getItemViewType here only yields 0 or 1.
        RecyclerView.ViewHolder vh = null;
        // 1: order row, 0: loading row
        if (viewType == 1) {
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.my_order_list_item, parent, false);

            vh = new MyOrderListRecyclerViewAdapter.ViewHolder(v);
        } else if (viewType == 0) {
            vh = getProgressBarLayout(parent);
        }
        return vh;
    }

    /**
     * A field shared across binds and rewritten by each bind before use; it holds the text shown
     * for the current row's status.
     */
    String status;
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        try {
            if (holder instanceof RecyclerView.ViewHolder) {
                // Read before the holder type is checked; for a loading row this entry is null and
                // is not used.
                final MxServerTxnHeader mxServerTxnHeader = myOrderList.get(position);
                if (holder instanceof CustomRecyclerViewAdapter.ProgressViewHolder) {
                    ((CustomRecyclerViewAdapter.ProgressViewHolder) holder).progressBar.setIndeterminate(true);
                } else {
                    ((ViewHolder) holder).orderNo.setText("Order # " +mxServerTxnHeader.getSerialNumberToken());

                    // The raw COLLECTION_PENDING code is shown with a space instead of the
                    // underscore and gets its colour here, so the colour chain below leaves it
                    // alone.
                    if(mxServerTxnHeader.getStatus().equals("COLLECTION_PENDING")) {
                        status = "COLLECTION PENDING";
                        ((ViewHolder)holder).orderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.status_collection_pending));
                    } else {
                        status = mxServerTxnHeader.getStatus();
                    }
                    // These five statuses have their own text colour. Any other status takes the
                    // date's colour, the layout's default, so a reused row loses its old colour.
                    if (mxServerTxnHeader.getStatus().equals("CANCELED")) {
                        ((ViewHolder)holder).orderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.status_cancelled));
                    } else if (mxServerTxnHeader.getStatus().equals("COLLECTED")) {
                        ((ViewHolder)holder).orderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.status_collected));
                    } else if (mxServerTxnHeader.getStatus().equals("COMPLETED")) {
                        ((ViewHolder)holder).orderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.status_completed));
                    } else if (mxServerTxnHeader.getStatus().equals("PROCESSING")) {
                        ((ViewHolder)holder).orderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.status_processing));
                    } else if (!mxServerTxnHeader.getStatus().equals("COLLECTION_PENDING")) {
                        ((ViewHolder)holder).orderStatus.setTextColor(((ViewHolder)holder).orderDate.getTextColors());
                    }

                    ((ViewHolder) holder).orderDate.setText(changeDate(mxServerTxnHeader.getTxnDate()));
                    ((ViewHolder) holder).orderName.setText(mxServerTxnHeader.getFacilityDisplayName());
                    ((ViewHolder) holder).orderStatus.setText(status);

                    // With no logo path, a round badge is drawn from the first letter of the
                    // facility name; charAt(0) needs a non-empty name, or the catch below ends the
                    // bind with the text fields already set.
                    if ((mxServerTxnHeader.getFacilityLogo() == null) || (mxServerTxnHeader.getFacilityLogo().equals(""))
                            || (mxServerTxnHeader.getFacilityLogo().equals(null))) {


                        final String firstLetter = String.valueOf(mxServerTxnHeader.getFacilityDisplayName().charAt(0));
                        ColorGenerator generator = ColorGenerator.MATERIAL;
                        // The colour comes from the Material palette keyed on the header object,
                        // so the same object gets the same badge colour on each bind.
                        int color = generator.getColor(mxServerTxnHeader);

                        final TextDrawable drawable = TextDrawable.builder()
                                .buildRound(firstLetter, color);
                        ((MyOrderListRecyclerViewAdapter.ViewHolder) holder).facilityLogo.setImageDrawable(drawable);
                    } else {

                        // The stored logo path is appended directly after the base URL and
                        // "ws/feature", with no separator added.
                        String url = AppDefines.URL + "ws/feature"+ mxServerTxnHeader.getFacilityLogo();

                        Log.d("LOGO URL = ", url);

                        // Runs when the bitmap request finishes and writes the result into the
                        // logo view of the holder captured at bind time.
                        AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {
                            @Override
                            public void callback(String url, Bitmap object, AjaxStatus status) {
                                ((ViewHolder) holder).facilityLogo.setImageBitmap(object);
                            }
                        };

                        // The SSL socket factory is set statically on AjaxCallback, so it applies
                        // to later requests as well as this one; it comes from the main activity
                        // held by the controller.
                        AjaxCallback.setSSF( AppController.getInstance().getMainActivity().getSSLSocketFactory());

                        // Headers are added only for values that exist: loginID when a login id is
                        // set, and the user-key group when a user key is set.
                        if(localModel.getLoginID() != null) {
                            cb.header("loginID", localModel.getLoginID());
                        }

                        if(localModel.getUserKey() != null) {
                            cb.header("loginSource", "Google");
                            cb.header("source", "HealthMobileApp");
                            cb.header("userKey", localModel.getUserKey());

                            // When a user key is present, getVerCode must be non-null, since
                            // toString is called on it.
                            cb.header("appVersion", localModel.getVerCode().toString());
                            cb.header("appOSType", "ANDROID");
                        }

                        // Caching in memory and on disk lets later binds of the same logo URL skip
                        // the network.
                        cb.url(url).memCache(true).fileCache(true);
                        // The request goes through the inherited aQuery helper, aimed at this
                        // row's logo view, with the callback above receiving the bitmap.
                        aQuery.id(((MyOrderListRecyclerViewAdapter.ViewHolder) holder).facilityLogo).progress(R.drawable.hospital).ajax(url, Bitmap.class, 0, cb);

                    }



                }
            } else if (holder instanceof CustomRecyclerViewAdapter.ProgressViewHolder) {
                ((CustomRecyclerViewAdapter.ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        }catch (final Exception ex){
            // Any exception during binding is printed and the bind stops there, leaving whatever
            // fields were already set on the row.
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // Null entries become loading rows (0) and entries holding an order become cards (1).
        return myOrderList.get(position) == null ? 0 :
                myOrderList.get(position) != null ? 1 : -1;
    }


    /*getters*/
    public ArrayList<MxServerTxnHeader> getArrayListAdapter() {
        return myOrderList;
    }

    @Override
    public int getItemCount() {
        // Null placeholders count too, so a loading row takes one position like a card.
        return myOrderList.size();
    }

    /**
     * Parses text in day-month-year form with 12-hour time, then reformats it as a two-digit day
     * plus abbreviated month name in the default locale; the year and time are dropped.
     */
    private String changeDate(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
        Date testDate = null;
        try {
            testDate = sdf.parse(date);
        } catch (Exception ex){
            ex.printStackTrace();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM");

        return formatter.format(testDate);
    }

    /**
     * Holds the views of one order card, looked up once per inflated row, and listens for taps on
     * the whole card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView orderNo;
        public TextView orderName;
        public TextView orderStatus;
        public TextView orderDate;
        CardView cvOrderList;
        public ImageView facilityLogo;

        public ViewHolder(final View view) {
            super(view);
            orderNo = (TextView) view.findViewById(R.id.orderNoTextView);
            orderName = (TextView) view.findViewById(R.id.orderNameTextView);
            orderStatus = (TextView) view.findViewById(R.id.orderStatusTextView);
            orderDate = (TextView) view.findViewById(R.id.orderDateTextView);
            cvOrderList = (CardView)view.findViewById(R.id.myOrderCardView);
            facilityLogo = (ImageView) view.findViewById(R.id.facilityLogo);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // getAdapterPosition is negative while the row has no position, for example during
            // removal, so such taps are ignored.
            if (getAdapterPosition() >= 0) { // To Verify That an Item was Clicked
                MxServerTxnHeader mxServerTxnHeader = getArrayListAdapter()
                        .get(getAdapterPosition());
                long orderId = mxServerTxnHeader.getTxnHeaderID();

                // The id is stored before the event fires so the details screen finds the chosen
                // order when it opens.
                myOrderDetailsModel.setOrderId(orderId);
                // opens the order details screen
                AppController.getInstance().handleEvent(AppDefines.EVENT_ID_MY_ORDER_DETAILS_SCREEN);
            }
        }
    }

    /**
     * Reference to the owning order screen, supplied through the setter below.
     */
    MyOrderFragment myOrderFragment;
    public void setMyOrderFragment(MyOrderFragment myOrderFragment) {
        this.myOrderFragment = myOrderFragment;
    }
}
