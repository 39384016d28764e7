/*
 * Shows an alert dialog with three radio buttons that choose which field diagnostic reports are
 * searched on. Each choice is saved to the local model as soon as its button is clicked. loadData
 * sets the title from a string resource and then builds the dialog; setAppCompatActivity must be
 * called first, since both steps use the activity. The stored preference decides which button
 * starts checked. OK only dismisses the dialog, because the choice is already saved.
 */
package com.priteria.multifacility.android.modules.myDocuments.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;

public class SearchDialog implements View.OnClickListener {

	private String title;

	AlertDialog alertDialog;

	AlertDialog.Builder builder;
	AppCompatActivity appCompatActivity;
	LocalModel localModel;

	// UI Variables
	RadioGroup radioGrpSearch;
	RadioButton radioBtnDocumentName, radioBtnFacilityName, radioBtnMRNName;

	public void setAppCompatActivity(AppCompatActivity appCompatActivity) {
		this.appCompatActivity = appCompatActivity;
	}

	public AppCompatActivity getAppCompatActivity() {
		return appCompatActivity;
	}

	/**
	 * Inflates the layout and wires all three buttons to this listener before the dialog is shown.
	 */
	protected void createDialog() {

		View view = getAppCompatActivity().getLayoutInflater()
				.inflate(R.layout.search_filter_dialog, null);

		radioGrpSearch = (RadioGroup) view.findViewById(R.id.search_view);
		radioBtnFacilityName = (RadioButton) radioGrpSearch
				.findViewById(R.id.radio_facility_name);
		radioBtnDocumentName = (RadioButton) radioGrpSearch
				.findViewById(R.id.radio_document_name);
		radioBtnMRNName = (RadioButton)radioGrpSearch.findViewById(R.id.radio_mrn_name);

		radioBtnDocumentName.setOnClickListener(this);
		radioBtnFacilityName.setOnClickListener(this);
		radioBtnMRNName.setOnClickListener(this);

		localModel = AppController.getInstance().getModelFacade()
				.getLocalModel();

		// A null preference defaults to report name; any stored value other than the two names
		// checks the MRN button.
		if (localModel.getDiagnosticReportSearchPref() != null) {
			if (localModel.getDiagnosticReportSearchPref().equals("REPORT_NAME")) {
				radioBtnDocumentName.setChecked(true);
			} else if (localModel.getDiagnosticReportSearchPref()
					.equals("FACILITY_NAME")) {
				radioBtnFacilityName.setChecked(true);
			}
			else
			{
				radioBtnMRNName.setChecked(true);
			}
		} else {
			radioBtnDocumentName.setChecked(true);
		}

		builder = new AlertDialog.Builder(getAppCompatActivity());
		builder.setTitle(getTitle());

		String positiveText = "OK";
		// The listener is empty; the dialog's default dismissal on the positive button is all that
		// happens.
		builder.setPositiveButton(positiveText,
				new DialogInterface.OnClickListener() {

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

		// Is the view now checked?
		if (view instanceof RadioButton) {

			// Only a checked state is saved, so the stored value always matches the visible
			// selection.
			boolean checked = ((RadioButton) view).isChecked();

			// Check which radio button was clicked
			switch (view.getId()) {

			case R.id.radio_document_name:
				if (checked) {

					// These stored strings are the same ones createDialog compares against when
					// the dialog reopens.
					localModel.saveDiagnosticReportSearchPref("REPORT_NAME");

				}

				break;
			case R.id.radio_facility_name:

				if (checked) {

					localModel.saveDiagnosticReportSearchPref("FACILITY_NAME");

				}

				break;
			case R.id.radio_mrn_name:

				if (checked) {

					localModel.saveDiagnosticReportSearchPref("MRN");

				}

				break;
			default: {
				break;
			}
			}
		}
	}

	/**
	 * The title must be set before createDialog, because the builder reads it through getTitle.
	 */
	public void loadData() {

		setTitle(getAppCompatActivity().getString(R.string.search_on));

		createDialog(); // Alert dialog creation

	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
