/*
 * Shows the user's orders in a paged list backed by the remote GetMyOrderListModel, with a search
 * box and a filter dialog in the action bar. The fragment registers with the model before each
 * request, and update unregisters it again, so every request needs its own registration. A fresh
 * load on open, retry, search submit or search close resets the model data. The adapter's
 * load-more callback instead fetches the next page. update turns the model's state code into
 * either the refreshed list or a message with a retry button.
 */
package com.priteria.multifacility.android.modules.myOrders.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.listeners.OnLoadMoreListener;
import com.priteria.multifacility.android.modules.myOrders.adapters.MyOrderListRecyclerViewAdapter;
import com.priteria.multifacility.android.modules.myOrders.dialogs.OrderSearchDialog;
import com.priteria.multifacility.android.modules.myOrders.models.GetMyOrderListModel;

/**
 * Fragment listing the user's orders with search and paging.
 * Activities that contain this fragment may implement the
 * {@link MyOrderFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MyOrderFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyOrderFragment extends BaseFragment implements AbstractView, View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    RecyclerView orderListRecyclerView;
    /**
     * One shared model holds the request, its results, the paging and the state. It is obtained
     * once in onCreate and used by every view callback.
     */
    GetMyOrderListModel getMyOrderListModel;
    MyOrderListRecyclerViewAdapter myOrderListRecyclerViewAdapter;

    /**
     * Set in onCreateOptionsMenu. reloadDocuments and the load-more callback read its query, so
     * they rely on the options menu having been created.
     */
    SearchView searchView;
    EditText search;
    ProgressBar progressBar;
    TextView txtMessage;
    LinearLayout linearLayoutRetry;
    Button btnRetry;

    public MyOrderFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyOrderFragment.
     */
    public static MyOrderFragment newInstance(String param1, String param2) {
        MyOrderFragment fragment = new MyOrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        getMyOrderListModel = AppController.getInstance().getModelFacade().getRemoteModel().getMyOrderListModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.my_order));

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_order, container, false);

        initializeComponents(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply that comes after the screen is gone must not reach its views; onCreateView
        // registers again when the screen comes back.
        getMyOrderListModel.unRegisterView(this);
    }

    /**
     * Create components references.
     *
     * @param view View required for inflate components from layout.
     */
    private void initializeComponents(View view) {
        orderListRecyclerView = (RecyclerView) view.findViewById(R.id.my_order_list_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtMessage = (TextView) view.findViewById(R.id.txt_message);
        btnRetry = (Button) view.findViewById(R.id.btn_retry);
        linearLayoutRetry = (LinearLayout) view.findViewById(R.id.linearlayout_retry);

        btnRetry.setOnClickListener(this);
        // Registering before the request lets the reply reach update. The first load sends an
        // empty query, so its results are unfiltered.
        getMyOrderListModel.registerView(this);
        getMyOrderListModel.resetData();
        getMyOrderListModel.executeGetMyOrderList("");

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        orderListRecyclerView.setLayoutManager(mLayoutManager);
        orderListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given the list returned by getOrderListArray, which the load-more
        // callback below also appends to and then notifies the adapter about.
        myOrderListRecyclerViewAdapter = new MyOrderListRecyclerViewAdapter(getContext(), getMyOrderListModel.getOrderListArray(), orderListRecyclerView);
        myOrderListRecyclerViewAdapter.setMyOrderFragment(this);
        orderListRecyclerView.setAdapter(myOrderListRecyclerViewAdapter);
        myOrderListRecyclerViewAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Append a null placeholder for the loading row and fetch the next page
                if (!myOrderListRecyclerViewAdapter.isLoading()
                        && getMyOrderListModel.getPagination() != null
                        && getMyOrderListModel.getPagination().isHas_next_page()) {
                    // The guard lets only one page request run at a time and stops after the last
                    // page. For example, with 20 orders shown, a null goes in at index 20, the
                    // adapter is told of the insert at 20, and the page number goes up by one.
                    getMyOrderListModel.getOrderListArray().add(null);
                    myOrderListRecyclerViewAdapter.notifyItemInserted(getMyOrderListModel.getOrderListArray().size() - 1);
                    getMyOrderListModel.setPageNumber(getMyOrderListModel.getPageNumber() + 1);
                    // Registered again because update unregistered the fragment after the previous
                    // reply. The current search text is sent so the next page follows the same
                    // filter.
                    getMyOrderListModel.registerView(MyOrderFragment.this);
                    getMyOrderListModel.executeGetMyOrderList(searchView.getQuery().toString());
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);

        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.search_icon).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(Color.WHITE);
        searchView.setSubmitButtonEnabled(true);

        // Closing the search reloads the list with whatever query the box now holds. Returning
        // false keeps the SearchView's own close handling.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                reloadDocuments();
                return false;
            }
        });

        // Only a submitted query triggers a reload and text changes are ignored. Returning false
        // from submit leaves the SearchView's own submit handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                reloadDocuments();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        boolean handled;
        // The filter item opens the search-field dialog, which stores the choice in LocalModel.
        // The list itself is not reloaded here.
        if (item.getItemId() == R.id.filter_outline) {
            OrderSearchDialog orderSearchDialog = new OrderSearchDialog();
            orderSearchDialog.setAppCompatActivity((AppCompatActivity) getActivity());
            orderSearchDialog.loadData();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing unless the host activity implements OnFragmentInteractionListener, which
        // onAttach checks.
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
    public void onFragmentResume() {
        // Restores the same action bar title that onCreateView sets when the fragment becomes
        // current again.
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.my_order));
    }

    @Override
    public void update() {
        // Unregistering first means each registration receives exactly one reply, and any later
        // request must register again.
        getMyOrderListModel.unRegisterView(this);
        // State 1 shows the list and clears the adapter's loading flag, which lets the load-more
        // callback fetch another page. States 2, 3 and 7 hide the list and show the retry row with
        // their own message.
        if (getMyOrderListModel.getState() == 1) {
            orderListRecyclerView.setVisibility(View.VISIBLE);
            myOrderListRecyclerViewAdapter.notifyDataSetChanged();
            myOrderListRecyclerViewAdapter.setLoaded();
        } else if (getMyOrderListModel.getState() == 2) {
            linearLayoutRetry.setVisibility(View.VISIBLE);
            orderListRecyclerView.setVisibility(View.GONE);
            txtMessage.setText(R.string.server_error);
        } else if (getMyOrderListModel.getState() == 3) {
            linearLayoutRetry.setVisibility(View.VISIBLE);
            orderListRecyclerView.setVisibility(View.GONE);
            txtMessage.setText(R.string.internet_not_available);
        } else if (getMyOrderListModel.getState() == 7) {
            linearLayoutRetry.setVisibility(View.VISIBLE);
            orderListRecyclerView.setVisibility(View.GONE);
            txtMessage.setText(R.string.msg_no_data_found);
        } else if (getMyOrderListModel.getState() == 6) {
            // State 6 ends the session through AppController and state 19 opens the upgrade
            // dialog. Any other state changes nothing except the progress bar below.
            AppController.getInstance().timeOutSession();
        }else if (getMyOrderListModel.getState() == 19) {
            openDialogToUpgradeApp();
        }
        // Runs for every state, so the progress bar shown by reloadDocuments is hidden after each
        // reply.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnRetry)) {
            // Retry repeats the request with the query currently in the search box.
            reloadDocuments();
        }
    }

    public void reloadDocuments() {
        // Starts a fresh load, with the progress bar replacing the list and retry row until update
        // runs. resetData is called here but not on a next-page request, which appends to the list
        // instead.
        progressBar.setVisibility(View.VISIBLE);
        linearLayoutRetry.setVisibility(View.GONE);
        orderListRecyclerView.setVisibility(View.GONE);
        getMyOrderListModel.registerView(this);
        getMyOrderListModel.resetData();
        getMyOrderListModel.executeGetMyOrderList(searchView.getQuery().toString());
    }

    /**
     * This interface may be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
