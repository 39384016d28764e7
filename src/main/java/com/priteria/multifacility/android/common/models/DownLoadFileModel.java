/*
 * Runs the download on a new worker thread with HttpURLConnection, copying the response body into
 * the file, and then posts the outcome to the AppController handler, so state is set and
 * informViews() runs there and never on the worker thread. The request uses the socket factory
 * from the main activity and the headers that GETJsonRequest builds, so it carries the same
 * headers as the app's JSON requests. Any exception becomes the internal marker -1, which the
 * posted runnable turns into a checkInternet() call.
 */
package com.priteria.multifacility.android.common.models;

import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.network.GETJsonRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Downloads one document (a PDF) with the session headers into
 * <app files>/MEDNET/<folderName>/<folderName>_<id>.pdf, then informs the views on the main
 * thread: 1 written, 7 not found, 6 session over, 19 upgrade the app, else 2 or 3 as
 * checkInternet() finds.
 */
public class DownLoadFileModel extends BaseModel {

    /**
     * Calls do not depend on each other: each one starts its own thread, and with two downloads in
     * flight the one that finishes last sets the state the views read.
     */
    public void execute(final String url, final String folderName, final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    SSLSocketFactory sslSocketFactory = AppController.getInstance().getMainActivity().getSSL();
                    // The custom socket factory is applied only when the URL is https and the
                    // activity supplies one; otherwise the connection keeps its default.
                    if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
                        ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                    }
                    // The GETJsonRequest is built only to borrow its getHeaders(); it is never
                    // added to a queue.
                    Map<String, String> headers = new GETJsonRequest(url, null, null).getHeaders();
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    // getResponseCode() is what sends the request, so every header has to be set
                    // before this line.
                    int statusCode = connection.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        File folder = new File(AppController.getInstance().getApplicationContext().getFilesDir(), "MEDNET" + File.separator + folderName);
                        // If the folder still cannot be made, the FileOutputStream below throws,
                        // and the result becomes -1.
                        folder.mkdirs();
                        InputStream inputStream = connection.getInputStream();
                        // Example: folderName "X" and id "12" give MEDNET/X/X_12.pdf under the
                        // app's files folder; an existing file with that name is overwritten,
                        // since the stream is not opened for appending.
                        OutputStream outputStream = new FileOutputStream(new File(folder, folderName + "_" + id + ".pdf"));
                        // Copies in 8 KB chunks until read() returns -1 at the end of the stream.
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, count);
                        }
                        outputStream.close();
                        inputStream.close();
                        result = 1;
                    } else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        result = 7;
                    } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        result = 6;
                    } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        result = 19;
                    } else {
                        // Any other status, such as 500, is reported as server error 2 directly,
                        // without the network check.
                        result = 2;
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    // -1 never becomes the state; it only marks that the request or the copy
                    // threw, so the main thread lets checkInternet() choose 2 or 3.
                    result = -1;
                }
                final int finalResult = result;
                // State and views are touched only inside this posted runnable, which keeps every
                // update on the handler's thread.
                AppController.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResult == -1) {
                            checkInternet();
                        } else {
                            state = finalResult;
                            informViews();
                        }
                    }
                });
            }
        }).start();
    }
}
