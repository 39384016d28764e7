/*
 * Shows one diagnostic report in a WebView and lets the user download or share it as a PDF.
 * onCreateView reads the selected record ID from the local model, asks
 * MyDiagnosticReportsWebViewModel for the report URL and hands it to startWebView. The
 * WebViewClient installed there adds session headers to requests on the app's own host, serves
 * bundled CSS, images and fonts from assets, and fetches report media through OkHttp. Both menu
 * items lead, after a storage permission check, to getDocument, which starts a DownLoadFileModel
 * with this fragment registered as its view. The model then calls update, which reads
 * menuIDSelected to decide whether the saved PDF is opened in a viewer or passed to a share
 * chooser.
 */
package com.priteria.multifacility.android.modules.myDocuments.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priteria.multifacility.android.R;
import com.priteria.multifacility.android.common.fragments.AbstractView;
import com.priteria.multifacility.android.common.fragments.BaseFragment;
import com.priteria.multifacility.android.common.models.DownLoadFileModel;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.common.models.UtilsModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.controllers.UIController;
import com.priteria.multifacility.android.defines.AppDefines;
import com.priteria.multifacility.android.modules.myDocuments.models.MyDiagnosticReportsWebViewModel;
import com.priteria.multifacility.android.utils.PermissionUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as the AbstractView that DownLoadFileModel calls back through update once a download
 * finishes.
 */
public class MyDiagnosticReportsDetailsFragment extends BaseFragment implements AbstractView {

    /**
     * Argument keys used by newInstance and onCreate to pass the two optional strings through the
     * fragment's arguments bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    String url;
    private MyDiagnosticReportsWebViewModel myDiagnosticReportsWebViewModel;
    private DownLoadFileModel downLoadFileModel;
    private LocalModel localModel;
    private UtilsModel utilsModel;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private Button btnRetry;
    private WebView documentBrowser;
    private LinearLayout linearLayoutRetry;
    private ProgressDialog progressDialog;
    private TextView txtMessage;
    /**
     * Filled only by loadCertificateAndPrivateKey from the first alias of the raw key store; it
     * stays null if that alias holds no private key or if loading throws.
     */
    private PrivateKey mPrivateKey;
    private X509Certificate[] mCertificates;
    private boolean mInForeground;
    /**
     * Record whose report is shown; read from the local model in onCreateView and reused for the
     * download request and the PDF file name.
     */
    long recordID;
    /**
     * Last menu item tapped, kept so that update, which runs later, knows whether the finished
     * download should be opened or shared.
     */
    int menuIDSelected;
    /**
     * Request code matched in onRequestPermissionsResult to tell this storage request apart from
     * others.
     */
    private static final int REQUEST_WRITE_STORAGE = 2;

    /**
     * Uses the arguments bundle rather than constructor parameters so the strings survive the
     * system recreating the fragment.
     */
    public static MyDiagnosticReportsDetailsFragment newInstance(String param1, String param2) {
        MyDiagnosticReportsDetailsFragment fragment = new MyDiagnosticReportsDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called with the download and share items.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The model references are taken here once, before onCreateView uses them to build the URL
        // and request headers.
        myDiagnosticReportsWebViewModel = AppController.getInstance().getModelFacade().getRemoteModel().getMyDiagnosticReportsWebViewModel();

        localModel = AppController.getInstance().getModelFacade().getLocalModel();
        utilsModel = AppController.getInstance().getModelFacade().getRemoteModel().getUtilsModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.document_view));
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_diagnostic_reports_details, container, false);

        initializeComponents(view);
        // The selection is read each time the view is created, so rebuilding the view reloads
        // whichever record is currently selected.
        recordID = AppController.getInstance().getModelFacade().getLocalModel().getSelectedRecordId();
        url = myDiagnosticReportsWebViewModel.loadDocumentWebView(recordID);
        startWebView(url);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_share_document,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        menuIDSelected = id;

        // Both branches rely on menuIDSelected being set above, so the shared download path can
        // later tell them apart; any other item goes to the superclass.
        if(id == R.id.menu_download_document){
            utilsModel.addUserActivityLog("DOWNLOADED DIAGNOSTIC PDF REPORT");
            downloadDocument();
        }else if(id == R.id.menu_share_document){
            utilsModel.addUserActivityLog("ACCESSED SHARE MENU OF DIAGNOSTIC REPORT");
            shareDocument();
        }else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Shows a blocking progress dialog that onPageFinished dismisses, builds the session headers
     * once, installs the client that applies them to later navigation, and then loads the first
     * URL with the same headers.
     */
    private void startWebView(String url) {
        documentBrowser.getSettings().setJavaScriptEnabled(true);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading Content ...");
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);

        // Built once and captured by the client, so every navigation to the app's host carries the
        // login ID and user key read at this moment; a later change to them is not picked up until
        // startWebView runs again.
        final Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
        additionalHttpHeaders.put("loginID", AppController.getInstance().getModelFacade().getLocalModel().getLoginID());
        additionalHttpHeaders.put("userKey", AppController.getInstance().getModelFacade().getLocalModel().getUserKey());
        additionalHttpHeaders.put("source","HealthbridgeMobileApp");
        additionalHttpHeaders.put("loginSource", "Google");
        additionalHttpHeaders.put("appVersion", (localModel.getVerCode()).toString());
        additionalHttpHeaders.put("appOSType", "ANDROID");

        documentBrowser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs that start with AppDefines.URL receive the headers, so the login ID
                // and user key are not sent to other hosts; returning true means the WebView does
                // not also load the URL itself.
                if (url.startsWith(AppDefines.URL)) {
                    view.loadUrl(url, additionalHttpHeaders);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                try {
                    // Loads the bundled BKS key store and takes the certificate under the alias
                    // "mx", then checks that the server certificate from the error was signed by
                    // its public key.
                    KeyStore ks = KeyStore.getInstance("BKS");
                    InputStream inStream = AppController.getInstance().getApplicationContext().getResources().openRawResource(R.raw.mycert);

                    ks.load(inStream, "KEYSTORE_PASSWORD".toCharArray());
                    Certificate cert1 = ks.getCertificate("mx");

                    SslCertificate sslCertificate = error.getCertificate();
                    Certificate cert2 = getX509Certificate(sslCertificate);

                    if (cert2!=null && cert1!=null) {
                        // verify returns normally only on a valid signature and throws otherwise,
                        // so proceed is reached only after a successful check; a failure lands in
                        // the catch block below.
                        cert2.verify(cert1.getPublicKey());
                        handler.proceed();
                    }
                    else {
                        // Reached when either certificate is missing, for example when the error
                        // carries no X.509 bytes; the dialog text is picked from the primary
                        // error, and both buttons cancel the load.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        String title = "SSL Certificate Error";
                        String message = "SSL Certificate error.";

                        switch (error.getPrimaryError()) {
                            case SslError.SSL_UNTRUSTED:
                                message = "The certificate authority is not trusted.";
                                break;
                            case SslError.SSL_EXPIRED:
                                message = "The certificate has expired.";
                                break;
                            case SslError.SSL_IDMISMATCH:
                                message = "The certificate Hostname mismatch.";
                                break;
                            case SslError.SSL_NOTYETVALID:
                                message = "The certificate is not yet valid.";
                                break;
                        }

                        // For example, an expired certificate ends up as "The certificate has
                        // expired. Do you want to continue anyway?"; error codes without a case
                        // keep the generic text.
                        message += " Do you want to continue anyway?";

                        builder.setTitle(title);
                        builder.setMessage(message);

                        builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Never load over a connection whose certificate failed
                                handler.cancel();
                            }
                        });

                        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });

                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                } catch (Exception e) {
                    // Any failure, including a failed signature check, falls back to the default
                    // WebViewClient handling, which cancels the load.
                    super.onReceivedSslError(view, handler, error);
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the retry area and its text are changed here; the page itself is left as
                // the WebView shows it.
                linearLayoutRetry.setVisibility(View.VISIBLE);
                txtMessage.setText("error");
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null lets the WebView fetch the URL itself, so anything not matched
                // below goes to the network unchanged.
                WebResourceResponse webResourceResponse = null;
                if (url.contains("/css/appCss")) {
                    // The substring keeps the leading slash, e.g. ".../css/appCss/main.css" gives
                    // "/main.css" and the asset path "css/main.css".
                    String file = url.toString().substring(url.toString().lastIndexOf('/'));
                    webResourceResponse = localModel.loadFromAssets(url, "css"+file, "text/css", "");
                }

                // The three checks are not exclusive; when a URL matches more than one, the later
                // check's result replaces the earlier one.
                if (url.contains("/images/appImages")) {
                    String file = url.toString().substring(url.toString().lastIndexOf('/'));
                    webResourceResponse = localModel.loadFromAssets(url, "appimages"+file, "image/png", "");
                }

                if (url.contains("/fonts/")) {
                    String file = url.toString().substring(url.toString().lastIndexOf('/'));
                    webResourceResponse = localModel.loadFromAssets(url, "appfonts"+file, "application/x-font-ttf", "");
                }

                /**
                 * Fetches report media with the session headers.
                 */
                if (url.contains("/report/media/") && url.startsWith(AppDefines.URL)) {
                    // Media on the app's host is fetched here with the same header set as the
                    // page, because the headers passed to loadUrl are not applied to subresource
                    // requests.
                    try {
                        Response response;
                        // A new client using the main activity's SSL socket factory is built for
                        // every media request.
                        final OkHttpClient client = new OkHttpClient.Builder()
                                .sslSocketFactory(AppController.getInstance().getMainActivity().getSSL())
                                .build();

                        final Request request = new Request.Builder()
                                .url(url.trim())
                                .addHeader("loginID", AppController.getInstance().getModelFacade().getLocalModel().getLoginID())
                                .addHeader("userKey", AppController.getInstance().getModelFacade().getLocalModel().getUserKey())
                                .addHeader("source", "HealthbridgeMobileApp")
                                .addHeader("loginSource", "Google")
                                .addHeader("appVersion", (localModel.getVerCode()).toString())
                                .addHeader("appOSType", "ANDROID")
                                .build();

                        // Runs synchronously; shouldInterceptRequest is called off the UI thread,
                        // so a blocking network call can be made here.
                        response = client.newCall(request).execute();

                        // The MIME type is left null and the encoding comes from the response's
                        // content-encoding header, defaulting to "utf-8" when absent; the body
                        // stream is handed to the WebView without being read here.
                        webResourceResponse = new WebResourceResponse(null, response.header("content-encoding", "utf-8"), response.body().byteStream());

                    }catch(Exception e){
                    }
                }

                // If the media fetch threw, this still holds whatever an earlier asset check set,
                // usually null.
                return webResourceResponse;
            }
        });
        // Loads the report URL from onCreateView with the headers, so the first request is
        // authenticated the same way as later navigation.
        documentBrowser.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * Binds the layout views and sets scrolling and zoom before startWebView configures JavaScript
     * and the client.
     */
    private void initializeComponents(View view) {
        txtMessage = (TextView) view.findViewById(R.id.txt_message);
        btnRetry = (Button) view.findViewById(R.id.btn_retry);
        linearLayoutRetry = (LinearLayout) view.findViewById(R.id.linearlayout_retry);
        documentBrowser = (WebView) view.findViewById(R.id.document_webview);
        /**
         * Enables scroll bars on the webview.
         */
        documentBrowser.setVerticalScrollBarEnabled(true);
        documentBrowser.setHorizontalScrollBarEnabled(true);
        documentBrowser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);


        // Overview mode together with zoom controls lets a wide report start zoomed out to fit the
        // screen while still letting the user zoom in.
        documentBrowser.getSettings().setBuiltInZoomControls(true);
        documentBrowser.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * Forwards to the hosting activity only when onAttach found it implements the listener;
     * otherwise it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that don't implement the listener are accepted, leaving mListener null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void update() {
        // Unregisters first, so each DownLoadFileModel reports to this fragment once; getDocument
        // creates and registers a fresh model for each download.
        downLoadFileModel.unRegisterView(this);

        // Only state 1 touches the saved file; states 2, 3, 6, 7 and 19 each map to one message or
        // action below, and any other state returns without feedback.
        if (downLoadFileModel.getState() == 1) {
            // Built the same way as in shareDocument, so both must agree on folder and name under
            // the app's files directory; record 42 gives
            // "MEDNET/DiagnosticReports/DiagnosticReports_42.pdf".
            String fileName = "DiagnosticReports_" + recordID + ".pdf";
            String filesDirectory = getContext().getFilesDir().toString();
            File folder = new File(filesDirectory, "MEDNET" + File.separator + "DiagnosticReports");
            File fOut = new File(folder, fileName);
            // File.length returns 0 for a missing file as well as an empty one, so both cases show
            // the empty-file message.
            if (fOut.length() != 0) {
                // The file is exposed through the FileProvider authority from resources with read
                // permission granted on the intent, since another app can't read this app's
                // private files directly; it is opened in a viewer only after a download tap.
                Uri path = FileProvider.getUriForFile(getContext(), AppController.getInstance().getMainActivity().getString(R.string.file_provider_authority), fOut);

                // open PDF document for only download menu/.Not shared menu
                if (menuIDSelected == R.id.menu_download_document) {
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(path, "application/pdf");
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    PackageManager packageManager = getActivity().getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(pdfIntent, 0);
                    // Checks for a matching activity first, because startActivity with no handler
                    // would throw.
                    boolean isIntentSafe = list.size() > 0;
                    if (isIntentSafe) {
                        getActivity().startActivity(pdfIntent);
                    } else {
                        UIController.getInstance().displayMessage(getString(R.string.PDF_viewer_missing));
                    }
                }

                // if shared menu clicked show share chooser.
                if (menuIDSelected == R.id.menu_share_document) {
                    // Reached after shareDocument found no saved file and started a download, so a
                    // share tap ends in the chooser once the PDF exists.
                    displayShareChooser(path);
                }
            } else {
                UIController.getInstance().displayMessage(getString(R.string.PDF_file_empty));
            }
        } else if (downLoadFileModel.getState() == 2) {
            UIController.getInstance().displayMessage(getString(R.string.server_error));
        } else if (downLoadFileModel.getState() == 3) {
            UIController.getInstance().displayMessage(getString(R.string.internet_not_available));
        } else if (downLoadFileModel.getState() == 7) {
            UIController.getInstance().displayMessage(getString(R.string.msg_no_data_found));
        } else if (downLoadFileModel.getState() == 6) {
            AppController.getInstance().timeOutSession();
        } else if (downLoadFileModel.getState() == 19) {
            openDialogToUpgradeApp();
        }
    }

    @Override
    public void onFragmentResume() {
        AppController.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.document_view));
    }

    /**
     * A new model is created per call because update unregisters from the previous one; the record
     * ID and the type and folder strings passed here tie the request to this report.
     */
    public void getDocument() {
        downLoadFileModel = new DownLoadFileModel();
        downLoadFileModel.registerView(this);
        downLoadFileModel.execute(myDiagnosticReportsWebViewModel.downloadDocumentPDF("DiagnosticReport", recordID), "DiagnosticReports", String.valueOf(recordID));
    }

    /**
     * Every path that ends in a download passes through this check; getDocument runs right away
     * only when the permission is already granted, or later from onRequestPermissionsResult.
     */
    public void downloadDocument(){
        PermissionUtil.checkPermission(AppController.getInstance().getMainActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtil.PermissionAskListener() {

            @Override
            public void onNeedPermission() {
                // The fragment's own requestPermissions is used so that the result comes back to
                // this fragment's onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            }

            // snackbar is kept in a field so that onPause can dismiss it; the text is allowed
            // three lines so the rationale is not cut off.
            @Override
            public void onPermissionPreviouslyDenied() {
                //Show a message explaining permission and then request permission.
                snackbar = Snackbar.make(getView(), R.string.perm_rationale_write_storage, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_STORAGE);
                            }
                        });
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(3);
                snackbar.show();
            }

            @Override
            public void onPermissionDisabled() {
                // When the user has blocked further prompts, the only way left is the app's system
                // settings page, which the action opens.
                snackbar = Snackbar.make(getView(), R.string.perm_rationale_write_storage_for_dont_show_again, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Open app details to update permissions.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);

                            }
                        });
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(3);
                snackbar.show();
            }

            @Override
            public void onPermissionGranted() {
                getDocument();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // An empty result array, as when the request is interrupted, counts as a refusal
                // and shows the cannot_download toast.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getDocument();
                } else {
                    Toast.makeText(getActivity(), R.string.cannot_download, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Reuses a PDF already saved for this record; when none is there it downloads first, and
     * update then shows the chooser because menuIDSelected still holds the share item.
     */
    public void shareDocument(){
        String fileName = "DiagnosticReports_" + recordID + ".pdf";
        String filesDirectory = getContext().getFilesDir().toString();
        File folder = new File(filesDirectory, "MEDNET" + File.separator + "DiagnosticReports");
        File fOut = new File(folder, fileName);
        if (fOut.length() != 0) {
            Uri path = FileProvider.getUriForFile(getContext(), AppController.getInstance().getMainActivity().getString(R.string.file_provider_authority), fOut);
            displayShareChooser(path);
        } else {
            downloadDocument();
        }
    }

    /**
     * Sends the PDF through an ACTION_SEND chooser with the report subject; the read grant lets
     * the chosen app open the FileProvider URI.
     */
    public void displayShareChooser(Uri path) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("application/pdf");
        emailIntent.putExtra(Intent.EXTRA_STREAM, path);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.investigation_report));
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PackageManager packageManager = getActivity().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(emailIntent, 0);
        // Without any activity handling the send intent, a message is shown instead of an empty
        // chooser.
        boolean isIntentSafe = list.size() > 0;
        if (isIntentSafe) {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.share_document_via)));
        } else {
            UIController.getInstance().displayMessage(getString(R.string.sharing_app_missing));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The snackbars are indefinite, so without this they would stay on screen after the
        // fragment leaves the foreground.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Reads the same raw key store as the SSL check, but takes the first alias and keeps its key
     * and certificate only if that entry holds a private key; errors are printed and leave the
     * fields unchanged.
     */
    private void loadCertificateAndPrivateKey() {
        try {

            // Load the key store from a raw resource
            KeyStore keyStore = KeyStore.getInstance("BKS");
            InputStream inStream = getResources().openRawResource(R.raw.mycert);

            keyStore.load(inStream, "KEYSTORE_PASSWORD".toCharArray());

            inStream.close();

            Enumeration<String> aliases = keyStore.aliases();
            // nextElement throws when the store has no aliases, which the catch below absorbs.
            String alias = aliases.nextElement();

            Key key = keyStore.getKey(alias, "KEYSTORE_PASSWORD".toCharArray());
            if (key instanceof PrivateKey) {
                // Get certificate of public key
                Certificate cert = keyStore.getCertificate(alias);

                // Here you can save the Private key and Certificate
                mPrivateKey = (PrivateKey) key;
                mCertificates = new X509Certificate[1];
                mCertificates[0] = (X509Certificate) cert;
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Converts WebView's SslCertificate into a java.security Certificate by reading the bytes that
     * saveState stores under "x509-certificate" and parsing them with an X.509 factory.
     */
    private Certificate getX509Certificate(SslCertificate sslCertificate){
        Certificate x509Certificate = null;
        Bundle bundle = SslCertificate.saveState(sslCertificate);
        byte[] mx509Bytes = bundle.getByteArray("x509-certificate");
        // Returns null when the bundle has no certificate bytes or the bytes don't parse, which
        // sends onReceivedSslError to its dialog branch.
        if(mx509Bytes != null) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                Certificate cert = certificateFactory.generateCertificate(new ByteArrayInputStream(mx509Bytes));
                x509Certificate =(Certificate) cert;
            } catch (CertificateException e) {
            }
        }
        return x509Certificate;
    }

    /**
     * This interface must be implemented by activities that contain this fragment to allow an
     * interaction in this fragment to be communicated to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called from onButtonPressed with the URI to pass to the host.
         */
        void onFragmentInteraction(Uri uri);
    }
}
