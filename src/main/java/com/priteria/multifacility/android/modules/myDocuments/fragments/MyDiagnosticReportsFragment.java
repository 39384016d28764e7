/*
 * Shows the user's diagnostic reports as a paged, searchable list in a RecyclerView, backed by a
 * GetMyReportsListModel taken from AppController. The fragment registers itself with the model,
 * asks it for a page, and handles the result in update(), which reads the model's numeric state
 * code to show the list, a retry message, a session timeout or an upgrade dialog. Scrolling to the
 * end of the list fires onLoadMore, which adds a null loading row and requests the next page with
 * the current search query. Submitting or closing the search, and the retry button, all go through
 * reloadDocuments, which restarts the model from page one.
 */
package com.priteria.multifacility.android.modules.myDocuments.fragments;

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
import com.priteria.multifacility.android.modules.myDocuments.adapters.MyReportsListRecyclerViewAdapter;
import com.priteria.multifacility.android.modules.myDocuments.dialogs.SearchDialog;
import com.priteria.multifacility.android.modules.myDocuments.models.GetMyReportsListModel;

/**
 * Lists the user's diagnostic reports with paging and search.
 * Use the {@link MyDiagnosticReportsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyDiagnosticReportsFragment extends BaseFragment implements AbstractView, View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private MyReportsListRecyclerViewAdapter reportsListRecyclerViewAdapter;
    private GetMyReportsListModel getMyReportsListModel;
    private RecyclerView rvMyReportList;
    private ProgressBar progressBar;
    private LinearLayout linearLayoutRetry;
    private TextView txtMessage;
    private Button btnRetry;


    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach only when the host context implements OnFragmentInteractionListener, and
     * cleared in onDetach, so onButtonPressed does nothing while it is null.
     */
    private OnFragmentInteractionListener mListener;
    private SearchView searchView;
    private EditText search;

    public MyDiagnosticReportsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static MyDiagnosticReportsFragment newInstance(String param1, String param2) {
        MyDiagnosticReportsFragment fragment = new MyDiagnosticReportsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and searchView, which onLoadMore and
        // reloadDocuments read the query from, is never assigned.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The model is looked up once per fragment creation; its list, page number and pagination
        // persist between requests until resetData is called.
        getMyReportsListModel = AppController.getInstance().getModelFacade().getRemoteModel().getMyReportsListModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_diagnostic_reports, container, false);

        initializeComponents(view);

        return view;
    }

    private void initializeComponents(View view)
    {
        rvMyReportList = (RecyclerView) view.findViewById(R.id.my_report_list_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtMessage = (TextView) view.findViewById(R.id.txt_message);
        btnRetry = (Button) view.findViewById(R.id.btn_retry);
        linearLayoutRetry = (LinearLayout) view.findViewById(R.id.linearlayout_retry);


        btnRetry.setOnClickListener(this);

        // Registering must come before the request so that update() on this fragment is reached
        // when the response arrives.
        getMyReportsListModel.registerView(this);
        // Clears any earlier list and returns to page 1 with no pagination, so the first request
        // always fetches the first page.
        getMyReportsListModel.resetData();
        // An empty search text makes the model send an empty JSON body, meaning no filter.
        getMyReportsListModel.executeGetMyReportsList("");

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvMyReportList.setLayoutManager(mLayoutManager);
        rvMyReportList.setItemAnimator(new DefaultItemAnimator());

        // The adapter receives the same list object the model fills, so the later notify calls
        // refresh it from the model's data.
        reportsListRecyclerViewAdapter = new MyReportsListRecyclerViewAdapter (getContext(), getMyReportsListModel.getReportsListArray(), rvMyReportList);
        reportsListRecyclerViewAdapter.setMyDiagnosticReportsFragment(MyDiagnosticReportsFragment.this);
        rvMyReportList.setAdapter(reportsListRecyclerViewAdapter);

        reportsListRecyclerViewAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // While the adapter reports a load in progress, further end-of-list events are
                // ignored, so one scroll cannot queue several page requests.
                if (!reportsListRecyclerViewAdapter.isLoading()) {

                    // Pagination is null until the first successful response, so no paging happens
                    // before the first page has loaded.
                    if (getMyReportsListModel.getPagination() != null) {
                        boolean hasNextPage = getMyReportsListModel.getPagination().isHas_next_page();
                        if (hasNextPage) {
                            // A null item serves as the loading row until the next page arrives
                            getMyReportsListModel.getReportsListArray().add(null);
                            // The placeholder is always the last element, so with 10 reports
                            // loaded it sits at index 10.
                            reportsListRecyclerViewAdapter.notifyItemInserted(getMyReportsListModel.getReportsListArray().size() - 1);

                            // The page number is raised before the request because the model
                            // builds the URL from it; page 1 becomes page 2.
                            getMyReportsListModel.setPageNumber(getMyReportsListModel.getPageNumber() + 1);
                            // update() unregisters the fragment after each response, so it must
                            // register again for every new page.
                            getMyReportsListModel.registerView(MyDiagnosticReportsFragment.this);
                            // Reusing the current query keeps later pages under the same filter as
                            // the first one.
                            getMyReportsListModel.executeGetMyReportsList( searchView.getQuery().toString());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);

        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        // The search view is created here, not in onCreateView, so it exists only once the options
        // menu has been built.
        searchView = (SearchView) menu.findItem(R.id.search_icon).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(Color.WHITE);
        // Enables the submit button, which triggers onQueryTextSubmit and therefore a reload.
        searchView.setSubmitButtonEnabled(true);

        // Adding Action Close Listener To SearchView
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                reloadDocuments();
                // Returning false keeps SearchView's default close behaviour after the list is
                // reloaded with the query as it then stands.
                return false;
            }
        });

        // Adding Query Listener To SearchView
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {

                reloadDocuments();
                // The query text itself is not used here; reloadDocuments reads it from
                // searchView, and returning false lets SearchView also perform its default action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                System.out.println("tap");
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValue = false;
        // The filter item builds a SearchDialog bound to the host activity and loads it; true
        // marks the item as handled, while other items go to the superclass.
        if (item.getItemId() == R.id.filter_outline){

            SearchDialog searchDialog = new SearchDialog();
            searchDialog.setAppCompatActivity((AppCompatActivity) getActivity());
            searchDialog.loadData();
            returnValue = true;
        } else {

            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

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

    /**
     * Can be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void update() {
        // Unregistering first means each response updates this fragment once; every later request
        // re-registers before it runs.
        getMyReportsListModel.unRegisterView(this);

        // The model sets 1 after a successful page, 7 when the response has no items or is
        // unsuccessful, 6 on HTTP 403 and 19 on HTTP 400; 2 and 3 show the server error and
        // no-internet messages.
        if (getMyReportsListModel.getState() == 1)
        {
            rvMyReportList.setVisibility(View.VISIBLE);
            reportsListRecyclerViewAdapter.notifyDataSetChanged();
            // Clearing the adapter's loading flag lets onLoadMore fire again for the next page.
            reportsListRecyclerViewAdapter.setLoaded();
        }
        else if (getMyReportsListModel.getState() == 2)
        {
            linearLayoutRetry.setVisibility(View.VISIBLE);
            rvMyReportList.setVisibility(View.GONE);
            txtMessage.setText(R.string.server_error);
        }
        else if (getMyReportsListModel.getState() == 3)
        {
            linearLayoutRetry.setVisibility(View.VISIBLE);
            rvMyReportList.setVisibility(View.GONE);
            txtMessage.setText(R.string.internet_not_available);
        }
        else if (getMyReportsListModel.getState() == 7)
        {
            linearLayoutRetry.setVisibility(View.VISIBLE);
            rvMyReportList.setVisibility(View.GONE);
            txtMessage.setText(R.string.msg_no_data_found);
        }
        else if (getMyReportsListModel.getState() == 6){
            AppController.getInstance().timeOutSession();
        }
        else if (getMyReportsListModel.getState() == 19){
            openDialogToUpgradeApp();
        }
        // Runs for every state code, including codes not listed above, so the progress bar never
        // stays visible after a response.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnRetry)) {
            reloadDocuments();
        }
    }


    @Override
    public void onFragmentResume() {

    }

    /**
     * Hides both the list and the retry panel and shows the progress bar until update() runs, then
     * restarts from page 1 with the current query; used by retry, search submit and search close.
     */
    public void reloadDocuments() {

        progressBar.setVisibility(View.VISIBLE);
        linearLayoutRetry.setVisibility(View.GONE);
        rvMyReportList.setVisibility(View.GONE);
        getMyReportsListModel.registerView(this);
        getMyReportsListModel.resetData();
        getMyReportsListModel.executeGetMyReportsList(searchView.getQuery().toString());
    }

}
