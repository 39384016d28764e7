/*
 * Fetches one page of diagnostic reports with a Volley POST, keeping the accumulated list, the
 * current page number and the last pagination data between calls. A caller resets with resetData,
 * calls executeGetMyReportsList for the first page, and raises pageNumber before each later call.
 * Each successful response appends to the same list, sets a numeric state code and calls
 * informViews so registered views can react. The search text goes into the JSON body under a key
 * chosen by the local model's diagnostic report search preference.
 */
package com.priteria.multifacility.android.modules.myDocuments.models;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priteria.multifacility.android.common.models.BaseModel;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.network.POSTJsonRequest;
import com.mx.brisarex.MxServerDocument;
import com.mx.ralvivik.webServiceResponse.Pagination;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.priteria.multifacility.android.defines.AppDefines;

public class GetMyReportsListModel extends BaseModel {

    private int networkRequestID = -1;
    /**
     * Handed out by reference through getReportsListArray, and may end with a null loading row
     * that the fragment adds while a page is in flight.
     */
    ArrayList<MxServerDocument> arrayOfReportsList = new ArrayList<MxServerDocument>();
    private int pageNumber;
    /**
     * Null until a successful response is parsed; the fragment only pages once it is set.
     */
    Pagination pagination;

    public ArrayList<MxServerDocument> getReportsListArray() {
        return arrayOfReportsList;
    }

    public void resetData()
    {
        arrayOfReportsList.clear();
        // Pages are counted from 1, so the first request after a reset asks for page 1.
        pageNumber = 1;
        pagination = null;
        networkRequestID = -1;
    }

    public void executeGetMyReportsList(String searchText) {

        LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();
        JSONObject jsonObject = new JSONObject();
        try {
            // For null or empty text the body stays an empty JSON object, so the server gets no
            // filter.
            if(searchText != null && !searchText.equals("")) {

                if(localModel.getDiagnosticReportSearchPref() != null) {

                    // Any preference other than REPORT_NAME or FACILITY_NAME falls through to MRN;
                    // for example, preference FACILITY_NAME with text " Lab " sends
                    // {"FACILITY_NAME":"Lab"}.
                    if(localModel.getDiagnosticReportSearchPref().equals("REPORT_NAME")) {

                        jsonObject.put("REPORT_NAME", searchText.trim());
                    } else if(localModel.getDiagnosticReportSearchPref().equals("FACILITY_NAME")) {

                        jsonObject.put("FACILITY_NAME", searchText.trim());
                    } else {

                        jsonObject.put("MRN", searchText.trim());
                    }
                } else {

                    jsonObject.put(null, null);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The page size is fixed at 10 in the query string; page 3 gives
        // "...report/list?page=3&limit=10".
        String URL = AppDefines.URL + "ws/feature/diagnostic/report/list?page=" +pageNumber+ "&limit=10";
        POSTJsonRequest postJsonRequest = new POSTJsonRequest(URL, jsonObject.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        state = 1;
                        Type listType = new TypeToken<List<MxServerDocument>>(){}.getType();
                        Gson gson = new Gson();

                        // Drop the loading placeholder added for paging
                        if (arrayOfReportsList.size() > 0 && arrayOfReportsList.get(arrayOfReportsList.size() - 1) == null){
                            // Example: [d1..d10, null] becomes [d1..d10], then ten new items are
                            // appended, giving 20 rows.
                            arrayOfReportsList.remove(arrayOfReportsList.size() - 1);
                        }

                        ArrayList<MxServerDocument> posts = gson.fromJson(response.getJSONArray("data").toString(), listType);
                        pagination = gson.fromJson(response.getJSONObject("pagination").toString(), Pagination.class);
                        // A page with no items sets state 7, but the pagination read above is
                        // still kept.
                        if( posts.size() == 0)
                        {
                            state = 7;
                        }
                        arrayOfReportsList.addAll(posts);

                    } else {
                        state = 7;
                    }
                    informViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Check time out session...
                if (error.networkResponse != null && error.networkResponse.statusCode == 403){

                    // HTTP 403 maps to state 6, which the fragment treats as a timed-out session.
                    state = 6;
                    informViews();
                } else if (error.networkResponse != null && error.networkResponse.statusCode == 400) {

                    // HTTP 400 maps to state 19, which the fragment answers with the upgrade
                    // dialog.
                    state = 19;
                    informViews();
                } else {

                    if(error.networkResponse != null){
                        System.out.println("error is >>>>>"+new String(error.networkResponse.data));
                    }
                    // Every other failure, including one with no HTTP response at all, is passed
                    // to checkInternet.
                    checkInternet();
                    error.printStackTrace();
                }

            }
        });

        // A 10000 ms timeout with zero retries means a slow request fails once instead of the POST
        // being resent.
        postJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The main activity's one queue, on its HurlStack.
        RequestQueue queue = AppController.getInstance().getMainActivity().getRequestQueue();
        queue.add(postJsonRequest);
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getNetworkRequestID() {
        return networkRequestID;
    }
}
