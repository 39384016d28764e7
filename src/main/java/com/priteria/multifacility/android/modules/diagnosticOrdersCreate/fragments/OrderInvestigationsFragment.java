/*
 * Lets the user tick diagnostic investigations from a fetched, searchable list while keeping a
 * running price total, then turns the ticks into order lines at checkout. The fragment observes
 * DiagnosticInvestigationsListModel: it registers itself before each request (the list fetch, a
 * retry, the facility link check), and update() unregisters it on each callback and then branches
 * on the model state. Ticked lines are kept in a map keyed by facility investigation mapping ID.
 * The running total exists only as the text of the total TextView, so that text must always parse
 * as a BigDecimal. After checkout, a state 17 callback copies the ticked lines plus a collection
 * charges line into LocalModel and raises the next screen event.
 */
package com.priteria.multifacility.android.modules.diagnosticOrdersCreate.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.adapters.DiagnosticInvestigationsListRecyclerViewAdapter;
import com.priteria.multifacility.android.modules.diagnosticOrdersCreate.models.DiagnosticInvestigationsListModel;
import com.mx.ralvivik.common.MxServerTxnLineItem;
import com.mx.ralvivik.diagnostic.MxServerInvestigation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderInvestigationsFragment extends BaseFragment implements AbstractView ,View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView myOrderInvestigationRecyclerView;
    ProgressBar progressBar;
    DiagnosticInvestigationsListRecyclerViewAdapter diagnosticInvestigationsListRecyclerViewAdapter;
    Button btnRetry;
    LinearLayout linearLayoutRetry;
    TextView txtMessage;
    DiagnosticInvestigationsListModel diagnosticInvestigationsListModel;
    LocalModel localModel;
    /**
     * Ticked lines keyed by facility investigation mapping ID, so ticking adds and unticking
     * removes the entry for that row; it is created empty again in onCreateView.
     */
    HashMap<Integer,MxServerTxnLineItem> hashMapOrderItems;
    /**
     * Scratch reference shared by the click handler and addCollectionChargesInList; each use
     * assigns a new line item before filling it.
     */
    MxServerTxnLineItem objectOrderItems;
    List<MxServerTxnLineItem> arrayOfItems;
    Button btnCheckout;
    private String mParam1;
    private String mParam2;
    private OrderInvestigationsFragment.OnFragmentInteractionListener mListener;
    TextView totalAmount;
    TextView collectionChargesAmountTv;
    public OrderInvestigationsFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the arguments Bundle, which onCreate reads back; the framework keeps
     * arguments across fragment re-creation, unlike constructor fields.
     */
    public static OrderInvestigationsFragment newInstance(String param1, String param2) {
        OrderInvestigationsFragment fragment = new OrderInvestigationsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the search action never appears.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Both models are taken from the AppController facade rather than created here, so they
        // outlive this fragment.
        diagnosticInvestigationsListModel = AppController.getInstance().getModelFacade().getRemoteModel().getDiagnosticInvestigationsListModel();
        localModel =  AppController.getInstance().getModelFacade().getLocalModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.select_investigations));
        View view = inflater.inflate(R.layout.fragment_order_investigations, container, false);
        initializeComponents(view);
        // These are created after initializeComponents, which works because the click handler that
        // uses them only runs on later taps; a new view thus starts with no selection, matching
        // the total reset to 0.
        hashMapOrderItems = new HashMap<>();
        arrayOfItems = new ArrayList<>();
        return view;
    }

    private void initializeComponents(View view) {
        myOrderInvestigationRecyclerView = (RecyclerView) view.findViewById(R.id.my_order_investigation_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtMessage = (TextView) view.findViewById(R.id.txt_message);
        btnRetry = (Button) view.findViewById(R.id.btn_retry);
        linearLayoutRetry = (LinearLayout) view.findViewById(R.id.linearlayout_retry);
        totalAmount = (TextView) view.findViewById(R.id.investigation_total_amount);
        // The running total is parsed back from this text with new BigDecimal, so it must start as
        // a number; an empty text would throw NumberFormatException on the first tap.
        totalAmount.setText("0");
        btnCheckout = (Button) view.findViewById(R.id.checkoutButtonOIBt);
        collectionChargesAmountTv = (TextView) view.findViewById(R.id.collection_charges_amount_tv);
        btnRetry.setOnClickListener(this);
        btnCheckout.setOnClickListener(this);
        // Registering before executing lets the result reach update(); because update()
        // unregisters, every later request registers again.
        diagnosticInvestigationsListModel.registerView(this);
        diagnosticInvestigationsListModel.resetData();
        diagnosticInvestigationsListModel.executeGetInvestigationsList();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        myOrderInvestigationRecyclerView.setLayoutManager(mLayoutManager);
        myOrderInvestigationRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives the model's investigation list and reports each checkbox change
        // through onItemClick, with the row's investigation and its new checked state.
        diagnosticInvestigationsListRecyclerViewAdapter = new DiagnosticInvestigationsListRecyclerViewAdapter(getContext(), diagnosticInvestigationsListModel.getInvestigationsListArray(), myOrderInvestigationRecyclerView, new DiagnosticInvestigationsListRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MxServerInvestigation item,Boolean isChecked) {
                Log.d("TAG","RECYCLER VIEW CLICKED "+item.getMxServerInvestigationName()+" "+isChecked);
                if(isChecked){
                    objectOrderItems = new MxServerTxnLineItem();
                    objectOrderItems.setLineItemID(item.getMxServerInvestigationID());
                    objectOrderItems.setTxnHeaderID(0L);
                    objectOrderItems.setTxnLineItemID(0L);
                    objectOrderItems.setLineItemName(item.getMxServerInvestigationName());
                    objectOrderItems.setLineItemType("DIAGNOSTIC");
                    objectOrderItems.setLineItemAmount(item.getInvestigationRegularRate());
                    objectOrderItems.setLineItemRefID(item.getMednetInvestigationID());
                    objectOrderItems.setUpdatedTime(null);
                    // The line stores the investigation ID as its item ID, the other investigation
                    // ID as its reference ID and the regular rate as its amount, with both
                    // transaction IDs set to zero.
                    hashMapOrderItems.put(item.getFacilityInvestigationMappingID(),objectOrderItems);
                    Log.d("TAG","DATA ADDED ");
                }else{
                    hashMapOrderItems.remove(item.getFacilityInvestigationMappingID());
                    Log.d("TAG","DATA REMOVED ");
                }
                Log.d("TAG","OBJECT ITEM LIST SIZE "+hashMapOrderItems.size());
                // Example: the total text is 0 and a 250 item is ticked, so the text becomes 250;
                // ticking a 100 item makes it 350; unticking the 250 item leaves 100.
                BigDecimal amount=new BigDecimal(totalAmount.getText().toString().trim());
                BigDecimal itemAmount=new BigDecimal(item.getInvestigationRegularRate().toString().trim());
                if(amount.compareTo(BigDecimal.ZERO) == 0 && isChecked){
                    totalAmount.setText(itemAmount.toString());
                }else if(amount.compareTo(BigDecimal.ZERO) == 1 && isChecked){
                    totalAmount.setText(String.valueOf(amount.add(itemAmount)));
                }else if((amount.compareTo(itemAmount) == 0 || amount.compareTo(itemAmount) == 1) && !isChecked){
                    totalAmount.setText(String.valueOf(amount.subtract(itemAmount)));
                }

            }
        });
        myOrderInvestigationRecyclerView.setAdapter(diagnosticInvestigationsListRecyclerViewAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // Get the search menu.
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        // The search item's action view is the support SearchView; its searchable info comes from
        // the host activity's component.
        SearchView searchView = (SearchView) menu.findItem(R.id.search_icon).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // Hint
        SearchView.SearchAutoComplete searchAutoCompleteTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        // The hint text is set to white through the inner auto-complete field, which SearchView
        // offers no direct setter for.
        searchAutoCompleteTextView.setHintTextColor(Color.WHITE);

        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return  false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the adapter on every keystroke; returning false here and in
                // onQueryTextSubmit leaves the SearchView's default handling in place.
                diagnosticInvestigationsListRecyclerViewAdapter.getFilter().filter(newText );
                return  false;
            }

        });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host implements the interface; otherwise
        // onButtonPressed does nothing.
        if (context instanceof OrderInvestigationsFragment.OnFragmentInteractionListener) {
            mListener = (OrderInvestigationsFragment.OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity.
        mListener = null;
    }

    @Override
    public void update() {
        progressBar.setVisibility(View.GONE);
        // Unregistering first means each registration serves a single result; the checkout and
        // retry paths register again before their requests.
        diagnosticInvestigationsListModel.unRegisterView(this);
        // State 1 shows the list and the collection charges amount from LocalModel, then refreshes
        // the adapter and calls setLoaded on it.
        if(diagnosticInvestigationsListModel.getState() == 1){
            myOrderInvestigationRecyclerView.setVisibility(View.VISIBLE);
            collectionChargesAmountTv.setText(localModel.getCollectionChargesAmount().toString());
            diagnosticInvestigationsListRecyclerViewAdapter.notifyDataSetChanged();
            diagnosticInvestigationsListRecyclerViewAdapter.setLoaded();
        }else if (diagnosticInvestigationsListModel.getState() == 2) {
            linearLayoutRetry.setVisibility(View.VISIBLE);
            myOrderInvestigationRecyclerView.setVisibility(View.GONE);
            txtMessage.setText(R.string.server_error);
        } else if (diagnosticInvestigationsListModel.getState() == 3) {
            myOrderInvestigationRecyclerView.setVisibility(View.GONE);
            linearLayoutRetry.setVisibility(View.VISIBLE);
            txtMessage.setText(R.string.internet_not_available);
        } else if (diagnosticInvestigationsListModel.getState() == 7) {
            myOrderInvestigationRecyclerView.setVisibility(View.GONE);
            linearLayoutRetry.setVisibility(View.VISIBLE);
            txtMessage.setText(R.string.msg_no_data_found);
        } else if(diagnosticInvestigationsListModel.getState() == 6){
            // State 6 hands control to the app-wide session timeout handling.
            AppController.getInstance().timeOutSession();
        }else if(diagnosticInvestigationsListModel.getState() == 17){
            // State 17 arrives after the checkout button's facility link check and goes on to
            // build the order.
            addCollectionChargesInList();
        }else if(diagnosticInvestigationsListModel.getState() == 19){
            openDialogToUpgradeApp();
        }else if(diagnosticInvestigationsListModel.getState() == 8){
            myOrderInvestigationRecyclerView.setVisibility(View.GONE);
            Toast.makeText(getActivity(), diagnosticInvestigationsListModel.getCustomErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFragmentResume() {
        // Sets the title again each time the fragment resumes, as onCreateView does when the view
        // is built.
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(R.string.select_investigations);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_retry:
                reloadDocuments();
                break;
            case R.id.checkoutButtonOIBt:
                // Registers again because update() unregistered after the list load; the result of
                // the link check returns through update(), where state 17 continues the checkout.
                diagnosticInvestigationsListModel.registerView(this);
                diagnosticInvestigationsListModel.executeCheckFacilityLinked();
                break;
        }
    }

    /**
     * Builds the order lines from the selected investigations and adds collection charges as the
     * last line. It stores the totals in localModel and then raises the pick-up location or MRN
     * link event. With no selection, or no collection charges amount, it only shows a message.
     */
    private void addCollectionChargesInList(){
        // Built afresh on each checkout, so a second press does not add the lines again.
        arrayOfItems = new ArrayList<>();
        // The lines follow HashMap iteration order, not the order in which the items were ticked.
        for(Map.Entry<Integer, MxServerTxnLineItem> entry : hashMapOrderItems.entrySet()) {
            arrayOfItems.add(hashMapOrderItems.get(entry.getKey()));
        }
        if(arrayOfItems.size()>0){
            if(localModel.getCollectionChargesAmount()!=null){
                BigDecimal sPrice = new BigDecimal(localModel.getCollectionChargesAmount());
                objectOrderItems = new MxServerTxnLineItem();
                objectOrderItems.setLineItemID(0);
                objectOrderItems.setTxnHeaderID(0L);
                objectOrderItems.setLineItemID(0);
                objectOrderItems.setLineItemName("COLLECTION CHARGES");
                objectOrderItems.setLineItemType("COLLECTION_CHARGES");
                objectOrderItems.setLineItemAmount(sPrice);
                objectOrderItems.setLineItemRefID(0);
                objectOrderItems.setUpdatedTime(null);
                // Inserting at the current size puts collection charges after every investigation
                // line.
                arrayOfItems.add(arrayOfItems.size(),objectOrderItems);
                // Example: an investigation total of 350 and a charges text of 50 give a total
                // order amount of 400, while the total investigation amount stays 350.
                BigDecimal amount=new BigDecimal(totalAmount.getText().toString().trim());
                BigDecimal totalCollectionCharges=new BigDecimal(collectionChargesAmountTv.getText().toString().trim());
                localModel.setTotalOrderAmount(String.valueOf(amount.add(totalCollectionCharges)));
                Log.d("facilityStatus",String.valueOf(localModel.getLinkStatus()));
                localModel.setTotalInvestigationAmount(String.valueOf(amount));
                localModel.setInvestigationsList(arrayOfItems);
                try {
                // When the total is zero, no event is raised and no message is shown, although the
                // amounts and the list are already stored in LocalModel.
                if (amount.compareTo(BigDecimal.ZERO)==1) {
                    System.out.println("total amt "+totalAmount.toString());
                    // Only the exact string "VERIFIED" leads to the pick-up location event, and
                    // every other status to the MRN link event. A null status throws inside this
                    // try, and the exception is only printed.
                    if ((localModel.getLinkStatus()).equals("VERIFIED")){
                        AppController.getInstance().handleEvent(AppDefines.EVENT_ID_SAMPLE_PICK_UP_LOCATION_SCREEN);
                    }else{
                        AppController.getInstance().handleEvent(AppDefines.EVENT_ID_DIAGNOSTIC_ORDER_LINK_MRN_SCREEN);
                    }


                }
                }catch (Exception e){
                   e.printStackTrace();
                }
            }else{
                Toast.makeText(getActivity(),R.string.error_collection_details_missing,Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(getActivity(),R.string.select_investigation,Toast.LENGTH_LONG).show();
        }


    }
    /**
     * A host activity implements this to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The retry path: it shows the progress bar, hides the retry panel and the list, then
     * registers and fetches again just as initializeComponents does.
     */
    public void reloadDocuments() {
        progressBar.setVisibility(View.VISIBLE);
        linearLayoutRetry.setVisibility(View.GONE);
        myOrderInvestigationRecyclerView.setVisibility(View.GONE);
        diagnosticInvestigationsListModel.registerView(this);
        diagnosticInvestigationsListModel.resetData();
        diagnosticInvestigationsListModel.executeGetInvestigationsList();
        // Redraws the list at once; update() refreshes it again when the new result arrives in
        // state 1.
        diagnosticInvestigationsListRecyclerViewAdapter.notifyDataSetChanged();
    }
}
