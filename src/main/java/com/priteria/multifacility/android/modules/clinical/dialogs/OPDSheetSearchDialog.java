/*
 * Shows the search-field dialog for OPD sheets. It stores the user's choice in the local model
 * under the OPD sheet preference, apart from the discharge summary one. Callers set the activity
 * and then call loadData, which sets the title and then runs createDialog. That method inflates
 * the OPD layout, wires the four radio buttons to onClick and checks the one matching the saved
 * preference. A choice is written the moment a button is tapped. OK only dismisses the dialog.
 */
package com.priteria.multifacility.android.modules.clinical.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;

public class OPDSheetSearchDialog implements View.OnClickListener
{
    /**
     * Needed for the layout inflater and as the builder's context. Calling loadData before it is
     * set fails on a null reference.
     */
    AppCompatActivity appCompatActivity;
    private String title;
    AlertDialog.Builder builder;
    AlertDialog alertDialog;

    //Views

    RadioGroup radioGrpSearch;
    RadioButton radioBtnDoctorName,
            radioBtnFacilityName,
            radioBtnMRNName,
            radioBtnDoctorDepartment;
    /**
     * Fetched from the app controller in createDialog before any listener can fire, so it is in
     * place for onClick.
     */
    LocalModel localModel;

    /**
     * set activity context
     */
    public void setAppCompatActivity(AppCompatActivity activity) {
        this.appCompatActivity = activity;
    }

    /**
     * method to get activity context
     */
    public AppCompatActivity getAppCompatActivity() {
        return appCompatActivity;
    }

    /**
     * search filter dialog
     */
    protected void createDialog(){
        // Create dialog
        View view = getAppCompatActivity().getLayoutInflater().inflate(R.layout.search_filter_opdsheet_dialog, null);
        radioGrpSearch = (RadioGroup) view.findViewById(R.id.search_view);
        radioBtnFacilityName = (RadioButton)radioGrpSearch.findViewById(R.id.radio_facility_name);
        radioBtnMRNName = (RadioButton)radioGrpSearch.findViewById(R.id.radio_mrn_name);
        radioBtnDoctorName =(RadioButton)radioGrpSearch.findViewById(R.id.radio_doctor_name);
        radioBtnDoctorDepartment =(RadioButton)radioGrpSearch.findViewById(R.id.radio_doctor_department);

        radioBtnDoctorName.setOnClickListener(this);
        radioBtnFacilityName.setOnClickListener(this);
        radioBtnMRNName.setOnClickListener(this);
        radioBtnDoctorDepartment.setOnClickListener(this);

        localModel =AppController.getInstance().getModelFacade().getLocalModel();

        // Stored value to button: "DOCTOR_NAME", "FACILITY_NAME" and "DOCTOR_DEPARTMENT" map to
        // their buttons. Any other non-null value, such as "MRN", checks the MRN button, and null
        // checks doctor name.
        if (localModel.getOpdSheetSearchPref()!=null){
            if(localModel.getOpdSheetSearchPref().equals("DOCTOR_NAME")){
                // Setting the check in code does not call onClick, so opening the dialog writes
                // nothing to the model.
                radioBtnDoctorName.setChecked(true);
            }
            else if(localModel.getOpdSheetSearchPref().equals("FACILITY_NAME")){
                radioBtnFacilityName.setChecked(true);
            }
            else if(localModel.getOpdSheetSearchPref().equals("DOCTOR_DEPARTMENT")){
                radioBtnDoctorDepartment.setChecked(true);
            }
            else {
                radioBtnMRNName.setChecked(true);
            }
        }else {
            radioBtnDoctorName.setChecked(true);//set default
        }

        builder = new AlertDialog.Builder(getAppCompatActivity());
        builder.setTitle(getTitle());

        // The positive button does no work of its own. The selection is already saved by then.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * on view click
     * @param v
     */
    @Override
    public void onClick(View v){
        // Only radio buttons are handled. The cast below relies on this check.
        if (v instanceof RadioButton) {
            // The preference is written only when the tapped button ends up checked.
            boolean checked = ((RadioButton) v).isChecked();
            // Check which radio button was clicked
            switch(v.getId()) {
                case R.id.radio_facility_name:
                    if (checked){
                        localModel.saveOPDSheetSearchPref("FACILITY_NAME");
                    }
                    break;

                // The saved "MRN" token is what createDialog's final else branch treats as the MRN
                // choice.
                case R.id.radio_mrn_name:
                    if (checked) {
                        localModel.saveOPDSheetSearchPref("MRN");
                    }
                    break;

                case R.id.radio_doctor_name:
                    if (checked) {
                        localModel.saveOPDSheetSearchPref("DOCTOR_NAME");
                    }
                    break;

                case R.id.radio_doctor_department:
                    if (checked){
                        localModel.saveOPDSheetSearchPref("DOCTOR_DEPARTMENT");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    //sets the title and shows the dialog
    public void loadData(){
        // getTitle is read inside createDialog, so the title has to be set first.
        setTitle(getAppCompatActivity().getString(R.string.search_on));
        createDialog();
    }

    //public method to set title
    public void setTitle(String title) {
        this.title = title;
    }

    //public method to get title
    public String getTitle() {
        return title;
    }
}
