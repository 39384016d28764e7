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

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.listeners.OnLoadMoreListener;
import com.priteria.multifacility.android.modules.clinical.adapters.DischargeSummaryListRecyclerViewAdapter;
import com.priteria.multifacility.android.modules.clinical.dialogs.DischargeSummarySearchDialog;
import com.priteria.multifacility.android.modules.clinical.models.DischargeSummaryListModel;

/**
 * The discharge summary tab of the clinical screen: the user's discharge summaries, paged, with
 * search. A row opens the summary's PDF.
 */
public class DischargeSummaryFragment extends BaseFragment implements AbstractView, View.OnClickListener {

    private DischargeSummaryListModel dischargeSummaryListModel;
    private DischargeSummaryListRecyclerViewAdapter dischargeSummaryListRecyclerViewAdapter;
    private RecyclerView rvDischargeSummaryList;
    private LinearLayout linearLayoutRetry;
    private TextView txtMessage;
    private Button btnRetry;
    private SearchView searchView;

    public DischargeSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        dischargeSummaryListModel = AppController.getInstance().getModelFacade().getRemoteModel().getDischargeSummaryListModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_diagnostic_reports, container, false);
        rvDischargeSummaryList = (RecyclerView) view.findViewById(R.id.my_report_list_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtMessage = (TextView) view.findViewById(R.id.txt_message);
        btnRetry = (Button) view.findViewById(R.id.btn_retry);
        linearLayoutRetry = (LinearLayout) view.findViewById(R.id.linearlayout_retry);
        btnRetry.setOnClickListener(this);

        dischargeSummaryListModel.registerView(this);
        dischargeSummaryListModel.resetData();
        dischargeSummaryListModel.getDischargeSummaryList("");

        rvDischargeSummaryList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvDischargeSummaryList.setItemAnimator(new DefaultItemAnimator());
        dischargeSummaryListRecyclerViewAdapter = new DischargeSummaryListRecyclerViewAdapter(getContext(), dischargeSummaryListModel.getDischargeSummaryListArray(), rvDischargeSummaryList);
        dischargeSummaryListRecyclerViewAdapter.setDischargeSummaryFragment(this);
        rvDischargeSummaryList.setAdapter(dischargeSummaryListRecyclerViewAdapter);
        dischargeSummaryListRecyclerViewAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!dischargeSummaryListRecyclerViewAdapter.isLoading()
                        && dischargeSummaryListModel.getPagination() != null
                        && dischargeSummaryListModel.getPagination().isHas_next_page()) {
                    dischargeSummaryListModel.getDischargeSummaryListArray().add(null);
                    dischargeSummaryListRecyclerViewAdapter.notifyItemInserted(dischargeSummaryListModel.getDischargeSummaryListArray().size() - 1);
                    dischargeSummaryListModel.setPageNumber(dischargeSummaryListModel.getPageNumber() + 1);
                    dischargeSummaryListModel.registerView(DischargeSummaryFragment.this);
                    dischargeSummaryListModel.getDischargeSummaryList(getSearchText());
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
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                reloadDocuments();
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                reloadDocuments();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter_outline) {
            DischargeSummarySearchDialog dischargeSummarySearchDialog = new DischargeSummarySearchDialog();
            dischargeSummarySearchDialog.setAppCompatActivity((AppCompatActivity) getActivity());
            dischargeSummarySearchDialog.loadData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update() {
        dischargeSummaryListModel.unRegisterView(this);
        if (dischargeSummaryListModel.getState() == 1) {
            rvDischargeSummaryList.setVisibility(View.VISIBLE);
            dischargeSummaryListRecyclerViewAdapter.notifyDataSetChanged();
            dischargeSummaryListRecyclerViewAdapter.setLoaded();
        } else if (dischargeSummaryListModel.getState() == 2) {
            showRetry(R.string.server_error);
        } else if (dischargeSummaryListModel.getState() == 3) {
            showRetry(R.string.internet_not_available);
        } else if (dischargeSummaryListModel.getState() == 7) {
            showRetry(R.string.msg_no_data_found);
        } else if (dischargeSummaryListModel.getState() == 6) {
            AppController.getInstance().timeOutSession();
        } else if (dischargeSummaryListModel.getState() == 19) {
            openDialogToUpgradeApp();
        }
        progressBar.setVisibility(View.GONE);
    }

    private void showRetry(int message) {
        linearLayoutRetry.setVisibility(View.VISIBLE);
        rvDischargeSummaryList.setVisibility(View.GONE);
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
        return searchView == null ? "" : searchView.getQuery().toString();
    }

    public void reloadDocuments() {
        progressBar.setVisibility(View.VISIBLE);
        linearLayoutRetry.setVisibility(View.GONE);
        rvDischargeSummaryList.setVisibility(View.GONE);
        dischargeSummaryListModel.registerView(this);
        dischargeSummaryListModel.resetData();
        dischargeSummaryListModel.getDischargeSummaryList(getSearchText());
    }
}
