/*
 * Shows the details of one diagnostic order and lets the user cancel it. The details come from a
 * shared GetMyOrderDetailsModel obtained from AppController. onCreateView binds the views, starts
 * the fetch and registers the fragment with the model. The model answers through update(), which
 * unregisters the fragment and then branches on getState(). One state fills the screen and decides
 * whether the cancel option appears; the others show a message with a retry button, end the
 * session, ask for an upgrade, show a toast, or refresh only the status after a cancel. Because
 * update() drops the registration every time, each new request (retry or cancel) must register the
 * fragment again before the reply arrives.
 */
package com.priteria.multifacility.android.modules.myOrders.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.modules.myOrders.adapters.OrderDetailsItemsListRecyclerViewAdapter;
import com.priteria.multifacility.android.modules.myOrders.models.GetMyOrderDetailsModel;
import com.mx.ralvivik.diagnostic.MxServerDiagnosticOrders;

import com.priteria.multifacility.android.defines.AppDefines;

/**
 * Implements AbstractView so the model can call update() when a request finishes, and
 * OnClickListener so it can handle the retry button.
 */
public class OrderDetailsFragment extends BaseFragment implements AbstractView, View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    GetMyOrderDetailsModel myOrderDetailsModel;
    LinearLayout linearLayoutRetry;
    Button btnRetry;
    TextView txtMessage;

    ImageView facilityLogo;
    TextView tvFacilityAddress;
    TextView tvFacilityContactNo;
    TextView tvOrderNo;
    TextView tvOrderName;
    TextView tvOrderStatus;
    TextView tvOrderTotalAmount;
    TextView tvPaymentMode;
    RecyclerView rvOrderList;
    TextView pickUpLocation;
    TextView pickUpDateTime;
    ProgressBar progressBar;
    String orderStatus;
    TextView orderDate;
    private OnFragmentInteractionListener mListener;
    ScrollView orderDetails;
    OrderDetailsItemsListRecyclerViewAdapter itemsListRecyclerViewAdapter;
    /**
     * Holds the order from the last successful fetch, read from the model at the start of every
     * update().
     */
    MxServerDiagnosticOrders mxServerDiagnosticOrders;
    protected AQuery aQuery;
    LocalModel localModel;




    /**
     * Starts false, so the cancel item stays hidden until the first reply; only update() changes
     * it, followed each time by invalidateOptionsMenu.
     */
    boolean showMenuCancelOrder = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OrderDetailsFragment.
     */
    public static OrderDetailsFragment newInstance(String param1, String param2) {
        OrderDetailsFragment fragment = new OrderDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderDetailsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the host never calls onCreateOptionsMenu, and the cancel item could never
        // appear.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Both models come from the app-wide facade, so the order state they hold does not belong
        // to this fragment alone.
        myOrderDetailsModel = AppController.getInstance().getModelFacade().getRemoteModel().getMyOrderDetailsModel();
        localModel = AppController.getInstance().getModelFacade().getLocalModel();


        aQuery = new AQuery(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onFragmentResume sets the same title, so it comes back when this screen returns to the
        // front.
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.order_summary));
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order_details, container, false);
        initializeComponents(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply that comes after the screen is gone must not reach its views; onCreateView
        // registers again when the screen comes back.
        myOrderDetailsModel.unRegisterView(this);
    }

    // The cancel order option is shown only while showMenuCancelOrder is set

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (showMenuCancelOrder) {
            inflater.inflate(R.menu.cancel_diagnostic_order, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

    }


    private void initializeComponents(View view) {
        facilityLogo = (ImageView) view.findViewById(R.id.order_details_hospital_logo);
        tvFacilityAddress = (TextView) view.findViewById(R.id.order_details_hospital_address);
        tvFacilityContactNo = (TextView) view.findViewById(R.id.order_details_hospital_contactNo);
        tvOrderNo = (TextView) view.findViewById(R.id.order_details_order_no_TV);
        tvOrderName = (TextView) view.findViewById(R.id.order_details_hospital_name_TV);
        tvOrderStatus = (TextView) view.findViewById(R.id.order_details_status_TV);
        tvOrderTotalAmount = (TextView) view.findViewById(R.id.order_details_total_amount_TV);
        tvPaymentMode = (TextView) view.findViewById(R.id.order_details_payment_type);
        rvOrderList = (RecyclerView) view.findViewById(R.id.order_details_items_list_RV);
        pickUpLocation = (TextView) view.findViewById(R.id.order_details_order_pick_up_location);
        pickUpDateTime = (TextView) view.findViewById(R.id.order_details_order_pick_up_date_time);
        orderDate = (TextView) view.findViewById(R.id.order_details_order_date);
        orderDetails = (ScrollView) view.findViewById(R.id.order_details_scroll_view);
        progressBar = view.findViewById(R.id.progressBar);
        txtMessage = view.findViewById(R.id.txt_message);
        btnRetry = view.findViewById(R.id.btn_retry);
        linearLayoutRetry = view.findViewById(R.id.linearlayout_retry);
        // Requests the order and registers for the answer; update() will unregister again as soon
        // as it runs.
        myOrderDetailsModel.executeGetMyOrderDetail();
        myOrderDetailsModel.registerView(this);
        btnRetry.setOnClickListener(this);
    }

    /**
     * Does nothing unless the host activity implements OnFragmentInteractionListener; onAttach
     * sets mListener only in that case.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean selected;

        switch (item.getItemId()) {
            case R.id.action_cancel_diagnostic_order:
                // Registration is renewed because update() removed it after the previous reply;
                // the cancel result comes back through update().
                myOrderDetailsModel.registerView(this);
                myOrderDetailsModel.executeCancelOrder();
                selected = true;
                break;

            default:
                selected = super.onOptionsItemSelected(item);
                break;
        }

        return selected;
    }

    /**
     * Optionally implemented by the host activity to receive interaction
     * events from this fragment.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void update() {
        // Unregisters first, so a later model change reaches this fragment only after a new
        // registerView call.
        myOrderDetailsModel.unRegisterView(this);
        mxServerDiagnosticOrders = myOrderDetailsModel.getMxServerDiagnosticOrders();

        if(myOrderDetailsModel.getState()==1) {
            // Without a logo path, a round letter avatar is built from the first character of the
            // facility name. For example, "City Labs" gives "C" on a colour that
            // ColorGenerator.MATERIAL picks from the facility object.
            if(mxServerDiagnosticOrders.getMxServerRegisteredFacility().getFacilityLogo()==null||mxServerDiagnosticOrders.getMxServerRegisteredFacility().getFacilityLogo().equals("")){
                String facilityName = String.valueOf(mxServerDiagnosticOrders.getMxServerRegisteredFacility().getFacilityName().charAt(0));
                ColorGenerator generator = ColorGenerator.MATERIAL;
                int color = generator.getColor(mxServerDiagnosticOrders.getMxServerRegisteredFacility());
               TextDrawable drawable = TextDrawable.builder()
                        .buildRound(facilityName, color);
                facilityLogo.setImageDrawable(drawable);

            }else{
                // The stored logo path is appended directly after "ws/feature", so it must carry
                // its own leading separator. A path of "/img/a.png" gives AppDefines.URL +
                // "ws/feature/img/a.png".
                String logoPath = AppDefines.URL + "ws/feature" + mxServerDiagnosticOrders.getMxServerRegisteredFacility().getFacilityLogo();
                Log.d("LOGO URL = ", logoPath);

                AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {
                    @Override
                    public void callback(String url, Bitmap bm, AjaxStatus status) {

                        // Sets whatever bitmap the request returns, so the logo is replaced only
                        // when this callback runs.
                        facilityLogo.setImageBitmap(bm);

                    }
                };

                // setSSF is static on AjaxCallback, so the main activity's socket factory applies
                // to every AQuery request made afterwards, not just this one.
                AjaxCallback.setSSF(AppController.getInstance().getMainActivity().getSSLSocketFactory());

                // The loginID header is sent on its own whenever an ID exists. The other identity
                // headers go out only when a user key is stored.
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

                // Memory and file caching let a reopened order reuse the downloaded logo instead
                // of fetching it again.
                cb.url(logoPath).memCache(true).fileCache(true);
                aQuery.id(facilityLogo).progress(R.drawable.hospital).ajax(logoPath, Bitmap.class, 0L, cb);
            }

            // The order number is shown as "ORDER # " followed by the header's serial number
            // token.
            tvOrderNo.setText("ORDER # " + mxServerDiagnosticOrders.getMxServerTxnHeader().getSerialNumberToken());
            // Joins address, street, city and state with single spaces in that fixed order.
            String facilityAddress = mxServerDiagnosticOrders.getMxServerRegisteredFacility().getFacilityAddress() + " " + mxServerDiagnosticOrders.getMxServerRegisteredFacility().getFacilityStreet() + " " + mxServerDiagnosticOrders.getMxServerRegisteredFacility().getFacilityCity() + " " + mxServerDiagnosticOrders.getMxServerRegisteredFacility().getFacilityState();
            tvFacilityAddress.setText(facilityAddress);
            tvFacilityContactNo.setText(mxServerDiagnosticOrders.getMxServerRegisteredFacility().getFacilityContactNo());
            tvOrderName.setText(mxServerDiagnosticOrders.getMxServerTxnHeader().getFacilityDisplayName());
            tvPaymentMode.setText(mxServerDiagnosticOrders.getMxServerTxnHeader().getPaymentMode());
            // The status is shown in brackets: COLLECTION_PENDING becomes "(COLLECTION PENDING)"
            // with a space, and any other status is shown unchanged inside the brackets.
            if (mxServerDiagnosticOrders.getMxServerTxnHeader().getStatus().equals("COLLECTION_PENDING")) {
                orderStatus = "(COLLECTION PENDING)";
            } else {
                orderStatus = "(" + mxServerDiagnosticOrders.getMxServerTxnHeader().getStatus() + ")";
            }
            // Joins address, two spaces, then area, landmark, state and city with single spaces,
            // and ends with " - " and the pincode.
            String pickUp = mxServerDiagnosticOrders.getMxServerSamplePickupLocation().getAddress() + "  " + mxServerDiagnosticOrders.getMxServerSamplePickupLocation().getArea() + " " + mxServerDiagnosticOrders.getMxServerSamplePickupLocation().getLandmark() + " " + mxServerDiagnosticOrders.getMxServerSamplePickupLocation().getState() + " " + mxServerDiagnosticOrders.getMxServerSamplePickupLocation().getCity() + " - " + mxServerDiagnosticOrders.getMxServerSamplePickupLocation().getPincode();
            pickUpLocation.setText(pickUp);
            orderDate.setText(mxServerDiagnosticOrders.getMxServerTxnHeader().getTxnDate());
            pickUpDateTime.setText("on " + mxServerDiagnosticOrders.getMxServerSamplePickupLocation().getPreferredPickupTime());
            tvOrderStatus.setText(orderStatus);
            tvOrderTotalAmount.setText(mxServerDiagnosticOrders.getMxServerTxnHeader().getTotalAmount().toString());

            // Reading get(0) assumes the order has at least one line item.
            Log.d("LIST", String.valueOf(mxServerDiagnosticOrders.getMxServerTxnLineItemList().size()) + " NAME " + mxServerDiagnosticOrders.getMxServerTxnLineItemList().get(0).getLineItemName());
            // Each successful reply installs a new layout manager and adapter, replacing any list
            // shown before.
            rvOrderList.setLayoutManager(new LinearLayoutManager(getContext()));
            rvOrderList.setItemAnimator(new DefaultItemAnimator());
            itemsListRecyclerViewAdapter = new OrderDetailsItemsListRecyclerViewAdapter(getContext(), mxServerDiagnosticOrders.getMxServerTxnLineItemList(), rvOrderList);
            rvOrderList.setAdapter(itemsListRecyclerViewAdapter);
            //Show/Hide the cancel order option menu for CASH payment mode

            if (mxServerDiagnosticOrders.getMxServerTxnHeader().getStatus().equals("COLLECTION_PENDING") && mxServerDiagnosticOrders.getMxServerTxnHeader().getPaymentMode().equals("CASH")) {

                // invalidateOptionsMenu makes the host rebuild the menu, and onCreateOptionsMenu
                // reads this flag. Both branches invalidate, so an item left from an earlier reply
                // is removed when the order no longer qualifies.
                showMenuCancelOrder = true;
                AppController.getInstance().getMainActivity().invalidateOptionsMenu();
            } else {
                showMenuCancelOrder = false;
                AppController.getInstance().getMainActivity().invalidateOptionsMenu();

            }
        }
        else if(myOrderDetailsModel.getState() == 2) {
            // Each error state shows the retry panel with its own message; the retry button leads
            // to reload().
            linearLayoutRetry.setVisibility(View.VISIBLE);
            txtMessage.setText(R.string.server_error);
        } else if(myOrderDetailsModel.getState()==3) {
            linearLayoutRetry.setVisibility(View.VISIBLE);
            txtMessage.setText(R.string.internet_not_available);
        } else if (myOrderDetailsModel.getState() == 7) {
            linearLayoutRetry.setVisibility(View.VISIBLE);
            txtMessage.setText(R.string.msg_no_data_found);
        } else if (myOrderDetailsModel.getState() == 6) {
            // This state ends the user's session through AppController instead of showing a retry
            // panel.
            AppController.getInstance().timeOutSession();
        } else if(myOrderDetailsModel.getState()==19) {
            openDialogToUpgradeApp();
        } else if(myOrderDetailsModel.getState()==8) {
            // Shows the model's own error text as a long toast, with no retry panel.
            Toast.makeText(getActivity(),myOrderDetailsModel.getCustomErrorMessage(),Toast.LENGTH_LONG).show();
        } else if(myOrderDetailsModel.getState()==24) {

            // This branch updates only the status and the menu, taking the header from the model
            // itself rather than from mxServerDiagnosticOrders. Unlike the full fill, it wraps the
            // raw status, so COLLECTION_PENDING appears with its underscore.
            orderStatus = "(" + myOrderDetailsModel.getMxServerTxnHeader().getStatus() + ")";
            tvOrderStatus.setText(orderStatus);

            // The cancel item stays only while the order is still COLLECTION_PENDING and paid by
            // CASH. Any other result hides it after the menu is rebuilt.
            if (myOrderDetailsModel.getMxServerTxnHeader().getStatus().equals("COLLECTION_PENDING") && myOrderDetailsModel.getMxServerTxnHeader().getPaymentMode().equals("CASH")) {

                showMenuCancelOrder = true;
                AppController.getInstance().getMainActivity().invalidateOptionsMenu();
            } else {
                showMenuCancelOrder = false;
                AppController.getInstance().getMainActivity().invalidateOptionsMenu();

            }


        }
        // Runs for every state, so the spinner is always hidden and the scroll view shown, even
        // when only the retry panel has content.
        progressBar.setVisibility(View.GONE);
        orderDetails.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFragmentResume() {
        // Restores the same action bar title that onCreateView sets.
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.order_summary));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_retry:
                reload();
                break;
        }

    }

    /**
     * Reverses the error layout (spinner on, retry panel off) before asking again. The fragment
     * must register again because update() unregistered it after the failed reply.
     */
    public void reload() {
        progressBar.setVisibility(View.VISIBLE);
        linearLayoutRetry.setVisibility(View.GONE);
        myOrderDetailsModel.executeGetMyOrderDetail();
        myOrderDetailsModel.registerView(this);
    }
}
