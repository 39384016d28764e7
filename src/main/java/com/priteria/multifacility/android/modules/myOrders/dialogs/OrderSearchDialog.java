/*
 * Shows a dialog that lets the user choose which field order searches use: facility name, MRN or
 * order id. loadData sets the title from a string resource and then builds and shows the dialog,
 * so setAppCompatActivity must be called before it. The dialog opens with the choice stored in
 * LocalModel already checked. Each radio click writes the new choice back to LocalModel at once,
 * so the OK button only has to close the dialog.
 */
package com.priteria.multifacility.android.modules.myOrders.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;

public class OrderSearchDialog implements View.OnClickListener {
    AlertDialog alertDialog;
    LocalModel localModel;
    RadioGroup radioGrpSearch;
    RadioButton radioBtnFacilityName, radioBtnMRNName, radioBtnOrderId;
    AlertDialog.Builder builder;
    AppCompatActivity appCompatActivity;
    private String title;

    public void setAppCompatActivity(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;

    }

    public AppCompatActivity getAppCompatActivity() {
        return appCompatActivity;
    }

    protected void createDialog() {
        View view;
        view = getAppCompatActivity().getLayoutInflater().inflate(R.layout.search_filter_order_dialog, null);
        radioGrpSearch = (RadioGroup) view.findViewById(R.id.search_view);
        radioBtnFacilityName = (RadioButton) radioGrpSearch.findViewById(R.id.radio_facility_name);
        radioBtnMRNName = (RadioButton) radioGrpSearch.findViewById(R.id.radio_mrn_name);
        radioBtnOrderId = (RadioButton) radioGrpSearch.findViewById(R.id.radio_order_id);
        radioBtnOrderId.setOnClickListener(this);
        radioBtnFacilityName.setOnClickListener(this);
        radioBtnMRNName.setOnClickListener(this);

        // Fetched before the dialog is shown, so by the time any button can be tapped, onClick has
        // a non-null localModel to save into.
        localModel = AppController.getInstance().getModelFacade().getLocalModel();

        // Preselect the saved search preference, defaulting to order id
        if (localModel.getOrderSearchPref() != null) {
            // Only ORDER_ID and FACILITY_NAME are matched by name, so any other stored value, such
            // as the MRN string written by onClick, checks the MRN button. setChecked does not
            // fire the click listeners, so preselecting a button does not rewrite the preference.
            if (localModel.getOrderSearchPref().equals("ORDER_ID"))
                radioBtnOrderId.setChecked(true);
            else if (localModel.getOrderSearchPref().equals("FACILITY_NAME"))
                radioBtnFacilityName.setChecked(true);
            else
                radioBtnMRNName.setChecked(true);
        } else {
            radioBtnOrderId.setChecked(true);
        }

        builder = new AlertDialog.Builder(getAppCompatActivity());

        builder.setTitle(getTitle());
        // Add the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            // Nothing is done here because the choice was already saved on each radio click, and
            // the dialog closes by itself after this button is pressed.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setView(view);

        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        // The three strings written below are the ones createDialog reads back. Saving only when
        // the button is checked skips any click that leaves it unchecked.
        if (view instanceof RadioButton) {
            // Is the button now checked?
            boolean checked = ((RadioButton) view).isChecked();

            // Check which radio button was clicked
            switch (view.getId()) {
                case R.id.radio_facility_name:
                    if (checked)
                        // Facility
                        localModel.saveOrderSearchPref("FACILITY_NAME");
                    break;
                case R.id.radio_mrn_name:
                    if (checked)
                        // MRN
                        localModel.saveOrderSearchPref("MRN");
                    break;
                case R.id.radio_order_id:
                    if (checked)
                        // Order
                        localModel.saveOrderSearchPref("ORDER_ID");
                    break;
                default:
                    break;
            }
        }
    }

    public void loadData() {
        // The title must be set before createDialog, because the builder reads getTitle while it
        // builds the dialog.
        setTitle(getAppCompatActivity().getString(R.string.search_on));
        createDialog();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
