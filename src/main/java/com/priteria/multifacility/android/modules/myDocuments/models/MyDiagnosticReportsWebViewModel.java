/*
 * Builds the URLs for a diagnostic report's HTML view and its PDF download, and records in
 * networkRequestID which of the two kinds was built last. No request is sent here; callers load
 * the returned URL themselves.
 */
package com.priteria.multifacility.android.modules.myDocuments.models;

import android.util.Log;

import com.priteria.multifacility.android.common.models.BaseModel;

import com.priteria.multifacility.android.defines.AppDefines;

public class MyDiagnosticReportsWebViewModel extends BaseModel {

    public static final int NETWORK_REQUEST_DOCUMENT_WEB_VIEW = 1;
    public static final int NETWORK_REQUEST_DOCUMENT_PDF_DOWNLOAD = 2;

    private int networkRequestID = -1;


    public String loadDocumentWebView(long recordID) {

        Log.d("recordID", String.valueOf(recordID));
        networkRequestID = MyDiagnosticReportsWebViewModel.NETWORK_REQUEST_DOCUMENT_WEB_VIEW;
        // %s formats the long ID as decimal digits, so ID 42 gives a URL ending in
        // "report/html/42".
        return String.format(AppDefines.URL + "ws/feature/diagnostic/report/html/%s", recordID);
    }

    public String downloadDocumentPDF(String documentType, long recordID) {

        networkRequestID = MyDiagnosticReportsWebViewModel.NETWORK_REQUEST_DOCUMENT_PDF_DOWNLOAD;
        return String.format(AppDefines.URL + "ws/feature/diagnostic/report/PDF/%s", recordID);
    }
}
