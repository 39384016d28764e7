/*
 * Binds ClinicalListFragment to the discharge summary list model: every hook forwards to that one
 * model, getList() hands the base class the list that the adapter and the paging code both work
 * on, and the filter item opens a DischargeSummarySearchDialog.
 */
package com.priteria.multifacility.android.modules.clinical.fragments;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.mx.ralvivik.clinical.MxServerClinicalData;
import com.mx.ralvivik.webServiceResponse.Pagination;
import com.priteria.multifacility.android.common.adapters.CustomRecyclerViewAdapter;
import com.priteria.multifacility.android.common.models.BaseModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.modules.clinical.adapters.DischargeSummaryListRecyclerViewAdapter;
import com.priteria.multifacility.android.modules.clinical.dialogs.DischargeSummarySearchDialog;
import com.priteria.multifacility.android.modules.clinical.models.DischargeSummaryListModel;

import java.util.ArrayList;

/**
 * The discharge summary tab of the clinical screen: the user's discharge summaries. A row opens
 * the summary's PDF.
 */
public class DischargeSummaryFragment extends ClinicalListFragment {

    /**
     * Read once, when the fragment is constructed, from the RemoteModel in AppController's
     * ModelFacade, so AppController must already hold its facade by the time the fragment is
     * created.
     */
    private DischargeSummaryListModel dischargeSummaryListModel = AppController.getInstance().getModelFacade().getRemoteModel().getDischargeSummaryListModel();

    /**
     * The system recreates fragments through this no-argument constructor; all setup lives in the
     * field initializer and in onCreateView.
     */
    public DischargeSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    protected BaseModel getListModel() {
        return dischargeSummaryListModel;
    }

    @Override
    protected ArrayList<MxServerClinicalData> getList() {
        // The adapter and the paging code both use what this returns, so it must be the list that
        // the model fills when an answer arrives.
        return dischargeSummaryListModel.getDischargeSummaryListArray();
    }

    @Override
    protected Pagination getPagination() {
        return dischargeSummaryListModel.getPagination();
    }

    @Override
    protected int getPageNumber() {
        return dischargeSummaryListModel.getPageNumber();
    }

    @Override
    protected void setPageNumber(int pageNumber) {
        dischargeSummaryListModel.setPageNumber(pageNumber);
    }

    @Override
    protected void resetData() {
        dischargeSummaryListModel.resetData();
    }

    @Override
    protected void loadList(String searchText) {
        // ClinicalListFragment registers before every call here, so the model's informViews()
        // reaches update().
        dischargeSummaryListModel.getDischargeSummaryList(searchText);
    }

    @Override
    protected CustomRecyclerViewAdapter createAdapter(RecyclerView recyclerView) {
        DischargeSummaryListRecyclerViewAdapter adapter = new DischargeSummaryListRecyclerViewAdapter(getContext(), getList(), recyclerView);
        adapter.setDischargeSummaryFragment(this);
        return adapter;
    }

    @Override
    protected void openSearchDialog(AppCompatActivity activity) {
        // A new dialog is built every time the filter item is chosen, and it is given the activity
        // before loadData() runs.
        DischargeSummarySearchDialog dischargeSummarySearchDialog = new DischargeSummarySearchDialog();
        dischargeSummarySearchDialog.setAppCompatActivity(activity);
        dischargeSummarySearchDialog.loadData();
    }
}
