/*
 * Loads OPD-sheet records from the clinical web service one page at a time and appends them to one
 * list shared with views through its getter. Before calling getOPDSheetList, the caller fixes the
 * page with setPageNumber or with resetData, which goes back to page 1. The request is tagged
 * 1006, carries a search filter chosen from LocalModel's OPD preference, and is queued on the main
 * activity's Volley queue. On a response the rows are appended, pagination is kept, state is set
 * and informViews notifies views. Rows stay until resetData, so a new search should reset first.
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

public class OPDSheetListModel extends BaseModel {

    /**
     * Rows from all pages fetched since the last resetData. getOPDSheetListArray hands out this
     * same list, so views observe later appends.
     */
    ArrayList<MxServerClinicalData> arrayOfOPDSheetList;
    private int networkRequestID = -1;
    private int pageNumber;
    Pagination pagination;

    public OPDSheetListModel() {
        arrayOfOPDSheetList = new ArrayList<>();
    }

    public ArrayList<MxServerClinicalData> getOPDSheetListArray() {
        return arrayOfOPDSheetList;
    }

    /**
     * Empties the rows, returns to page 1, drops pagination and sets the request tag back to -1.
     */
    public void resetData(){
        arrayOfOPDSheetList.clear();
        pageNumber = 1;
        pagination = null;
        networkRequestID = -1;
    }

    public void getOPDSheetList(String searchText) {

        // Tags the request so views can tell it apart through getNetworkRequestID. The value stays
        // 1006 until resetData sets it back to -1.
        networkRequestID = 1006;
        LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();

        JSONObject jsonObject = new JSONObject();
        try {
            // Empty text sends an empty JSON body. Otherwise the trimmed text goes under the
            // preferred field, so with preference DOCTOR_NAME and text " Rao", the body is
            // {"DOCTOR_NAME":"Rao"}. Unrecognised preferences fall back to MRN.
            if (!searchText.equals("") && searchText != null) {
                if (localModel.getOpdSheetSearchPref() != null) {
                    if (localModel.getOpdSheetSearchPref().equals("DOCTOR_NAME"))
                        jsonObject.put("DOCTOR_NAME", searchText.trim());
                    else if (localModel.getOpdSheetSearchPref().equals("FACILITY_NAME"))
                        jsonObject.put("FACILITY_NAME", searchText.trim());
                    else if (localModel.getOpdSheetSearchPref().equals("DOCTOR_DEPARTMENT"))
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

        // The page size is fixed at 10, and the page comes from pageNumber, so page 2 asks for the
        // next ten rows.
        String URL = AppDefines.URL + "ws/feature/clinical/OPDSheet/list?page="+pageNumber+"&limit=10";

        POSTJsonRequest postJsonRequest = new POSTJsonRequest(URL, jsonObject.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing key or bad JSON anywhere below throws into the catch, and
                            // then views get no informViews call for this response.
                            if (response.getBoolean("success")) {
                                state = 1;

                                Type listType = new TypeToken<List<MxServerClinicalData>>() {
                                }.getType();
                                Gson gson = new Gson();

                                // A null in the last slot is removed first, so it does not remain
                                // between the old rows and the new page.
                                if(arrayOfOPDSheetList.size() > 0 &&
                                        arrayOfOPDSheetList.get(arrayOfOPDSheetList.size() - 1) == null) {
                                    arrayOfOPDSheetList.remove(arrayOfOPDSheetList.size() - 1);
                                }

                                ArrayList<MxServerClinicalData> arrayList = gson.fromJson(
                                        response.getJSONArray("data").toString(), listType);
                                pagination = gson.fromJson(response.getJSONObject("pagination").toString(),
                                        Pagination.class);

                                // An empty page sets state 7, the same value used when the server
                                // reports success as false, while state 1 remains for pages with
                                // rows.
                                if (arrayList.size() == 0) {
                                    state = 7;
                                }

                                arrayOfOPDSheetList.addAll(arrayList);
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
                // Status 403 leads to state 6 and status 400 to state 19, each followed by
                // informViews. Other errors, including those without a networkResponse, only log
                // and call checkInternet.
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
        // A 10-second timeout with zero retries, so each call makes exactly one network attempt.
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
