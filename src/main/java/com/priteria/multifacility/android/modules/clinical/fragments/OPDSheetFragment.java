/*
 * Binds ClinicalListFragment to the OPD sheet list model: every hook forwards to that model, the
 * adapter is an OPDSheetListRecyclerViewAdapter over the model's list that also receives this
 * fragment, and the filter item opens an OPDSheetSearchDialog.
 */
package com.priteria.multifacility.android.modules.clinical.fragments;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.mx.ralvivik.clinical.MxServerClinicalData;
import com.mx.ralvivik.webServiceResponse.Pagination;
import com.priteria.multifacility.android.common.adapters.CustomRecyclerViewAdapter;
import com.priteria.multifacility.android.common.models.BaseModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.modules.clinical.adapters.OPDSheetListRecyclerViewAdapter;
import com.priteria.multifacility.android.modules.clinical.dialogs.OPDSheetSearchDialog;
import com.priteria.multifacility.android.modules.clinical.models.OPDSheetListModel;

import java.util.ArrayList;

/**
 * The prescription tab of the clinical screen: the user's OPD sheets. A row opens the sheet's PDF.
 */
public class OPDSheetFragment extends ClinicalListFragment {

    /**
     * Taken from AppController's ModelFacade when the fragment object is constructed, so the
     * controller must already hold its facade by then.
     */
    private OPDSheetListModel opdSheetListModel = AppController.getInstance().getModelFacade().getRemoteModel().getOpdSheetListModel();

    /**
     * The system recreates fragments through this no-argument constructor, so no setup may depend
     * on constructor arguments.
     */
    public OPDSheetFragment() {
        // Required empty public constructor
    }

    @Override
    protected BaseModel getListModel() {
        return opdSheetListModel;
    }

    @Override
    protected ArrayList<MxServerClinicalData> getList() {
        // The base class adds the paging placeholder to this list and the adapter draws from it,
        // so it must be the list the model fills.
        return opdSheetListModel.getOPDSheetListArray();
    }

    @Override
    protected Pagination getPagination() {
        return opdSheetListModel.getPagination();
    }

    @Override
    protected int getPageNumber() {
        return opdSheetListModel.getPageNumber();
    }

    @Override
    protected void setPageNumber(int pageNumber) {
        opdSheetListModel.setPageNumber(pageNumber);
    }

    @Override
    protected void resetData() {
        opdSheetListModel.resetData();
    }

    @Override
    protected void loadList(String searchText) {
        // The search text is passed on unchanged; an empty string is what the first load and an
        // unopened search view give.
        opdSheetListModel.getOPDSheetList(searchText);
    }

    @Override
    protected CustomRecyclerViewAdapter createAdapter(RecyclerView recyclerView) {
        OPDSheetListRecyclerViewAdapter adapter = new OPDSheetListRecyclerViewAdapter(getContext(), getList(), recyclerView);
        adapter.setOpdSheetFragment(this);
        return adapter;
    }

    @Override
    protected void openSearchDialog(AppCompatActivity activity) {
        // A fresh dialog each time the filter item is chosen; the activity is set on it before
        // loadData() runs.
        OPDSheetSearchDialog opdSheetSearchDialog = new OPDSheetSearchDialog();
        opdSheetSearchDialog.setAppCompatActivity(activity);
        opdSheetSearchDialog.loadData();
    }
}
