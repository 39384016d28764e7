/*
 * onCreateView fetches localModel, sets the action-bar title, wires the retry panel and a
 * WebViewClient, logs the usage entry and calls loadPage(). loadPage() hides the panel and loads
 * getUrl() with getHeaders(). A load error shows the panel with the server-error text, and Retry
 * calls loadPage() again. Subclasses supply the title, URL and log type, and may return
 * getSessionHeaders() instead of the empty default.
 */
package com.priteria.multifacility.android.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.network.GETJsonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen that shows one web page, with a retry panel when it cannot be loaded. Opening it sends
 * its usage entry.
 */
public abstract class WebPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Protected so subclasses can build their URLs from it. It is null until onCreateView, so
     * getUrl() must not be called before then.
     */
    protected LocalModel localModel;
    private WebView webView;
    private LinearLayout linearLayoutRetry;
    private TextView txtMessage;
    private Button btnRetry;

    protected abstract int getTitle();

    protected abstract String getUrl();

    protected abstract String getActivityType();

    /**
     * Headers sent with the page; none by default.
     */
    protected Map<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    /**
     * The session headers, for the server's own pages: the ones every GET request sends.
     */
    protected Map<String, String> getSessionHeaders() {
        try {
            // A GET request is built only to read its getHeaders(); it is never queued, so nothing
            // is sent. Its URL comes from getUrl(), so the same ordering rule applies.
            return new GETJsonRequest(getUrl(), null, null).getHeaders();
        } catch (AuthFailureError e) {
            return new HashMap<String, String>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getTitle());
        // Reuses the fragment_diagnostic_reports_details layout, which must contain the message,
        // button, retry panel and web view looked up below.
        View view = inflater.inflate(R.layout.fragment_diagnostic_reports_details, container, false);
        txtMessage = (TextView) view.findViewById(R.id.txt_message);
        btnRetry = (Button) view.findViewById(R.id.btn_retry);
        linearLayoutRetry = (LinearLayout) view.findViewById(R.id.linearlayout_retry);
        webView = (WebView) view.findViewById(R.id.document_webview);
        btnRetry.setOnClickListener(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                linearLayoutRetry.setVisibility(View.VISIBLE);
                txtMessage.setText(R.string.server_error);
            }
        });
        // The usage entry is sent once each time the view is created, not on retries or on resume.
        AppController.getInstance().getModelFacade().getRemoteModel().getUtilsModel().addUserActivityLog(getActivityType());
        loadPage();
        return view;
    }

    private void loadPage() {
        // Hiding the panel first means a retry that fails again shows it anew through
        // onReceivedError.
        linearLayoutRetry.setVisibility(View.GONE);
        webView.loadUrl(getUrl(), getHeaders());
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnRetry)) {
            loadPage();
        }
    }

    @Override
    public void onFragmentResume() {
        // Only the title is restored on resume; the page is not reloaded.
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getTitle());
    }
}
