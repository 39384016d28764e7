/*
 * Loads discharge-summary records from the clinical web service one page at a time and keeps them
 * in a single growing list that views read. The caller sets the page, either with setPageNumber or
 * with resetData, which sets it to 1, and then calls getDischargeSummaryList. That method builds a
 * search filter from the field chosen in LocalModel and queues a POST on the main activity's
 * Volley queue. The response listener appends that page's rows, stores the pagination block, sets
 * state and calls informViews. Rows build up across pages until resetData clears them, so a new
 * search should be preceded by resetData or its rows follow the old ones.
 */
package com.priteria.multifacility.android.modules.clinical.models;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priteria.multifacility.android.common.models.BaseModel;
import com.priteria.multifacility.android.common.models.LocalModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.network.POSTJsonRequest;
import com.mx.ralvivik.clinical.MxServerClinicalData;
import com.mx.ralvivik.webServiceResponse.Pagination;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.priteria.multifacility.android.defines.AppDefines;

public class DischargeSummaryListModel extends BaseModel {

    /**
     * Every row loaded since the last resetData, in arrival order. The getter returns this field
     * itself, so callers see later appends without asking again.
     */
    ArrayList<MxServerClinicalData> arrayOfDischargeSummaryList;
    private int networkRequestID = -1;
    private int pageNumber;
    /**
     * Pagination block from the last successful response. It is null before the first one and
     * after resetData.
     */
    Pagination pagination;

    public DischargeSummaryListModel() {
        arrayOfDischargeSummaryList = new ArrayList<>();
    }

    public ArrayList<MxServerClinicalData> getDischargeSummaryListArray() {
        return arrayOfDischargeSummaryList;
    }

    /**
     * Clears the rows and points the next request at page 1. Until this or setPageNumber is
     * called, pageNumber keeps its default of 0.
     */
    public void resetData(){
        arrayOfDischargeSummaryList.clear();
        pageNumber = 1;
        pagination = null;
        networkRequestID = -1;
    }

    public void getDischargeSummaryList(String searchText) {

        LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();

        JSONObject jsonObject = new JSONObject();
        try {
            // Only non-empty text adds a filter field; empty text sends {} as the body. With text
            // "abc " and preference FACILITY_NAME, the body is {"FACILITY_NAME":"abc"}. Any
            // preference other than the three named ones sends the text as MRN.
            if (!searchText.equals("") && searchText != null) {
                if (localModel.getDischargeSummarySearchPref() != null) {
                    if (localModel.getDischargeSummarySearchPref().equals("DOCTOR_NAME"))
                        jsonObject.put("DOCTOR_NAME", searchText.trim());
                    else if (localModel.getDischargeSummarySearchPref().equals("FACILITY_NAME"))
                        jsonObject.put("FACILITY_NAME", searchText.trim());
                    else if (localModel.getDischargeSummarySearchPref().equals("DOCTOR_DEPARTMENT"))
                        jsonObject.put("DOCTOR_DEPARTMENT", searchText.trim());
                    else
                        jsonObject.put("MRN", searchText.trim());
                }
                else
                    jsonObject.put(null, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ten rows per page: pageNumber 3 gives the query ?page=3&limit=10.
        String URL = AppDefines.URL + "ws/feature/clinical/DischargeSummary/list?page="+pageNumber+"&limit=10";

        POSTJsonRequest postJsonRequest = new POSTJsonRequest(URL, jsonObject.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If the success, data or pagination key is missing, parsing throws
                            // into the catch below, and informViews is not called for that
                            // response.
                            if (response.getBoolean("success")) {
                                state = 1;

                                Type listType = new TypeToken<List<MxServerClinicalData>>() {
                                }.getType();
                                Gson gson = new Gson();

                                // A null at the tail of the list is removed before appending, so
                                // it does not end up between two pages.
                                if(arrayOfDischargeSummaryList.size() > 0 &&
                                        arrayOfDischargeSummaryList.get(arrayOfDischargeSummaryList.size() - 1) == null) {
                                    arrayOfDischargeSummaryList.remove(arrayOfDischargeSummaryList.size() - 1);
                                }

                                ArrayList<MxServerClinicalData> arrayList = gson.fromJson(
                                        response.getJSONArray("data").toString(), listType);
                                pagination = gson.fromJson(response.getJSONObject("pagination").toString(), Pagination.class);

                                // An empty page still keeps the rows it has, but it sets state 7,
                                // the same value used when success is false.
                                if (arrayList.size() == 0) {
                                    state = 7;
                                }

                                arrayOfDischargeSummaryList.addAll(arrayList);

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
                // A 403 sets state 6 and a 400 sets state 19, each followed by informViews. Any
                // other failure, including a timeout with no networkResponse, prints the body if
                // there is one and calls checkInternet, with no informViews in this branch.
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    state = 6;
                    informViews();
                } else if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                    state = 19;
                    informViews();
                } else {
                    if(error.networkResponse != null) {
                        System.out.println("error is >>>>>" + new String(error.networkResponse.data));
                    }

                    checkInternet();
                    error.printStackTrace();
                }
            }
        });
        // There is a single attempt with a 10-second timeout, because a retry count of 0 means
        // Volley sends no second try before calling the error listener.
        postJsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getMainActivity().getRequestQueue().add(postJsonRequest);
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
