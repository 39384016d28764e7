/*
 * Loads the user's linked facilities one page of ten at a time and gathers them into a single list
 * that views read after being informed. The caller sets pageNumber, then calls
 * executeGetHospitalLinkedList. Each successful reply appends its page and replaces pagination, so
 * repeated calls with rising page numbers build up the full list. resetData empties the list and
 * rewinds to page 1 before a fresh load.
 */
package com.priteria.multifacility.android.modules.preferences.models;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priteria.multifacility.android.common.models.BaseModel;
import com.priteria.multifacility.android.controllers.AppController;
import com.priteria.multifacility.android.network.GETJsonRequest;
import com.mx.ralvivik.facility.MxServerRegisteredFacility;
import com.mx.ralvivik.webServiceResponse.Pagination;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.priteria.multifacility.android.defines.AppDefines;

public class GetHospitalsLinkedListModel extends BaseModel {

    /**
     * Defaults to 0 until setPageNumber or resetData runs; nothing in this class advances it after
     * a page loads.
     */
    private int pageNumber;
    Pagination pagination;

    private int networkRequestID = -1;

    public GetHospitalsLinkedListModel() {

    }

    /**
     * Clears the same list object that getHospitalLinkListArray handed out, so any view holding
     * that reference sees it emptied too.
     */
    public void resetData() {
        arrayOfHospitalLinkedList.clear();
        pageNumber = 1;
        pagination = null;
        networkRequestID = -1;
    }

    /**
     * The getter returns this instance directly, and every page is appended to it.
     */
    ArrayList<MxServerRegisteredFacility> arrayOfHospitalLinkedList = new ArrayList<MxServerRegisteredFacility>();


    public ArrayList<MxServerRegisteredFacility> getHospitalLinkListArray() {
        return arrayOfHospitalLinkedList;
    }

    public void executeGetHospitalLinkedList() {

        // With pageNumber 3 the query becomes page=3&limit=10.
        String URL = AppDefines.URL + "ws/feature/hospital/linked?page=" + this.pageNumber + "&limit=10";

        GETJsonRequest getJsonRequest = new GETJsonRequest(URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getBoolean("success")) {
                        state = 1;
                        System.out.println("Response ------->" + response.toString());
                        Type listType = new TypeToken<List<MxServerRegisteredFacility>>() {
                        }.getType();
                        Gson gson = new Gson();

                        // A null last entry is removed before appending, so it never ends up
                        // between two pages; with [a, b, null] and a page [c], the list becomes
                        // [a, b, c].
                        if (arrayOfHospitalLinkedList.size() > 0 && arrayOfHospitalLinkedList.get(arrayOfHospitalLinkedList.size() - 1) == null) {
                            arrayOfHospitalLinkedList.remove(arrayOfHospitalLinkedList.size() - 1);
                        }

                        // If the data array or the pagination object is missing, the exception is
                        // caught below with state already 1 and the trailing null already removed,
                        // and informViews is not reached.
                        ArrayList<MxServerRegisteredFacility> pageFacilityList = gson.fromJson(response.getJSONArray("data").toString(),
                                listType);

                        pagination = gson.fromJson(response.getJSONObject("pagination").toString(), Pagination.class);

                        // An empty page replaces the state 1 set above with 7, but pagination is
                        // still updated and the empty page is appended.
                        if (pageFacilityList.size() == 0) {
                            state = 7;
                        }
                        arrayOfHospitalLinkedList.addAll(pageFacilityList);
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
                // HTTP 403 gives state 6 and 400 gives 19; anything else is passed to
                // checkInternet without informing views here.
                if (error.networkResponse != null
                        && error.networkResponse.statusCode == 403) {
                    state = 6;
                    informViews();

                } else if (error.networkResponse != null
                        && error.networkResponse.statusCode == 400) {
                    state = 19;

                    informViews();
                } else {
                    if (error.networkResponse != null)
                        System.out.println("error is >>>>>" + new String(error.networkResponse.data));
                    checkInternet();
                    error.printStackTrace();
                }
            }
        });

        // A ten second timeout and no retries.
        getJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getMainActivity().getRequestQueue().add(getJsonRequest);
    }

    /**
     * Null before the first successful reply and again after resetData.
     */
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
