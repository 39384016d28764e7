/*
 * Template for the clinical list tabs: the subclass supplies the model, the list that model fills,
 * the paging and search calls, the adapter and a filter dialog, and this class drives the screen.
 * Each load follows one cycle: register as a view on the model, call loadList, and in update()
 * unregister first, then show the rows, or a retry panel for states 2, 3 and 7, end the session
 * for 6, or offer the upgrade for 19. Paging appends a null row, raises the page number and loads
 * with the current query; a search submit, closing the search, or Retry resets the data and starts
 * over.
 */
package com.priteria.multifacility.android.modules.clinical.fragments;

import android.app.SearchManager;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mx.ralvivik.clinical.MxServerClinicalData;
import com.mx.ralvivik.webServiceResponse.Pagination;
import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.adapters.CustomRecyclerViewAdapter;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.common.models.BaseModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.listeners.OnLoadMoreListener;

import java.util.ArrayList;

/**
 * A tab of the clinical screen that lists the user's clinical documents of one kind, paged, with
 * search; its model, adapter and search dialog are the subclass's.
 */
public abstract class ClinicalListFragment extends BaseFragment implements AbstractView, View.OnClickListener {

    /**
     * Built in onCreateView over getList(), so notifyDataSetChanged() in update() shows whatever
     * the model has put into that list.
     */
    private CustomRecyclerViewAdapter listAdapter;
    private RecyclerView rvList;
    private LinearLayout linearLayoutRetry;
    private TextView txtMessage;
    private Button btnRetry;
    private SearchView searchView;

    protected abstract BaseModel getListModel();

    protected abstract ArrayList<MxServerClinicalData> getList();

    protected abstract Pagination getPagination();

    protected abstract int getPageNumber();

    protected abstract void setPageNumber(int pageNumber);

    protected abstract void resetData();

    protected abstract void loadList(String searchText);

    protected abstract CustomRecyclerViewAdapter createAdapter(RecyclerView recyclerView);

    protected abstract void openSearchDialog(AppCompatActivity activity);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called, and the search and filter items would
        // be missing from the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_diagnostic_reports, container, false);
        rvList = (RecyclerView) view.findViewById(R.id.my_report_list_recycler_view);
        // Assigns the inherited progressBar, which update() hides after every answer.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtMessage = (TextView) view.findViewById(R.id.txt_message);
        btnRetry = (Button) view.findViewById(R.id.btn_retry);
        linearLayoutRetry = (LinearLayout) view.findViewById(R.id.linearlayout_retry);
        btnRetry.setOnClickListener(this);

        // Registration comes before the load so that the model's informViews() for this answer
        // reaches update(); resetData() runs before the first loadList with an empty query.
        getListModel().registerView(this);
        resetData();
        loadList("");

        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.setItemAnimator(new DefaultItemAnimator());
        listAdapter = createAdapter(rvList);
        rvList.setAdapter(listAdapter);
        listAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads the next page only when the adapter is not already loading and the last
                // Pagination reports another page; before the first answer getPagination() can be
                // null, and then nothing happens.
                if (!listAdapter.isLoading() && getPagination() != null && getPagination().isHas_next_page()) {
                    // The null entry is the placeholder for the page being fetched. Example: with
                    // 10 rows it lands at index 10, and notifyItemInserted(10) is sent.
                    getList().add(null);
                    listAdapter.notifyItemInserted(getList().size() - 1);
                    // Raised by one before loadList is called, for example from page 1 to page 2.
                    setPageNumber(getPageNumber() + 1);
                    // Registers again because update() unregistered after the previous answer; a
                    // duplicate registration is ignored.
                    getListModel().registerView(ClinicalListFragment.this);
                    // Passes the current query, so the next page keeps the same search.
                    loadList(getSearchText());
                }
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.search_icon).getActionView();
        // Ties the search view to the activity's searchable configuration; getSearchableInfo gives
        // null when the activity declares none.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Reloads with whatever getSearchText() now returns; returning false lets
                // SearchView still clear and collapse itself as usual.
                reloadDocuments();
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                reloadDocuments();
                // Returning true marks the submit as handled, so SearchView does not send its own
                // search intent to the activity.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never reloads; only a submit does.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter_outline) {
            openSearchDialog((AppCompatActivity) getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update() {
        // Unregistering first means this fragment hears one answer per load and no later
        // informViews() from the model until it registers again. States not handled below, such as
        // -1, only hide the progress bar.
        getListModel().unRegisterView(this);
        if (getListModel().getState() == 1) {
            rvList.setVisibility(View.VISIBLE);
            listAdapter.notifyDataSetChanged();
            listAdapter.setLoaded();
        } else if (getListModel().getState() == 2) {
            showRetry(R.string.server_error);
        } else if (getListModel().getState() == 3) {
            showRetry(R.string.internet_not_available);
        } else if (getListModel().getState() == 7) {
            showRetry(R.string.msg_no_data_found);
        } else if (getListModel().getState() == 6) {
            // State 6 ends the session through AppController instead of showing the retry panel.
            AppController.getInstance().timeOutSession();
        } else if (getListModel().getState() == 19) {
            openDialogToUpgradeApp();
        }
        // Runs for every state, so the spinner shown by reloadDocuments() always goes away once an
        // answer comes.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the list and shows the message with its Retry button; the panel stays until
     * reloadDocuments() hides it.
     */
    private void showRetry(int message) {
        linearLayoutRetry.setVisibility(View.VISIBLE);
        rvList.setVisibility(View.GONE);
        txtMessage.setText(message);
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

    private String getSearchText() {
        // searchView is null until the options menu has been built, so loads before that use an
        // empty query.
        return searchView == null ? "" : searchView.getQuery().toString();
    }

    /**
     * Used by Retry, search submit and search close: shows only the progress bar, then runs the
     * same register, reset and load sequence as onCreateView, with the current query.
     */
    public void reloadDocuments() {
        progressBar.setVisibility(View.VISIBLE);
        linearLayoutRetry.setVisibility(View.GONE);
        rvList.setVisibility(View.GONE);
        getListModel().registerView(this);
        resetData();
        loadList(getSearchText());
    }
}
