/*
 * Loads the user's orders ten per page by POSTing an optional search filter, and appends each page
 * to a list that persists across calls. The caller sets the page number, and resetData() restarts
 * at page 1, then calls executeGetMyOrderList. A successful reply appends that page's orders and
 * replaces the stored pagination, which the caller can use to pick the next page. Outcomes use the
 * same state codes as the order-detail model (1, 7, 6, 19), followed by informViews() or
 * checkInternet(). getOrderListArray returns the very list that replies change, so a holder of it
 * sees new pages without fetching it again.
 */
package com.priteria.multifacility.android.modules.myOrders.models;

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
import com.mx.ralvivik.common.MxServerTxnHeader;
import com.mx.ralvivik.webServiceResponse.Pagination;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.priteria.multifacility.android.defines.AppDefines;

public class GetMyOrderListModel extends BaseModel {

    private int networkRequestID = -1;
    /**
     * May end with a null entry. The success handler removes that entry before appending, so at
     * most one trailing null exists between pages.
     */
    ArrayList<MxServerTxnHeader> arrayOfOrderList = new ArrayList<MxServerTxnHeader>();
    Pagination pagination;
    private int pageNumber;

    public ArrayList<MxServerTxnHeader> getOrderListArray() {
        return arrayOfOrderList;
    }

    /**
     * Clears the list and pagination before a new search so that page 1 starts an empty result
     * set.
     */
    public void resetData() {
        arrayOfOrderList.clear();
        pageNumber = 1;
        pagination = null;
        networkRequestID = -1;
    }

    /**
     * The request body holds at most one filter key, chosen from the stored search preference:
     * "ORDER_ID", "FACILITY_NAME", and "MRN" for any other value. For example, with FACILITY_NAME
     * and the text " City Lab ", the body is {"FACILITY_NAME":"City Lab"}. An empty or null search
     * text sends "{}".
     */
    public void executeGetMyOrderList(String searchText) {
        LocalModel localModel = AppController.getInstance().getModelFacade().getLocalModel();
        JSONObject jsonObject = new JSONObject();

        try {
            if (searchText != null && !searchText.equals("")) {
                if (localModel.getOrderSearchPref() != null) {
                    if (localModel.getOrderSearchPref().equals("ORDER_ID")) {
                        jsonObject.put("ORDER_ID", searchText.trim());
                    } else if (localModel.getOrderSearchPref().equals("FACILITY_NAME")) {
                        jsonObject.put("FACILITY_NAME", searchText.trim());

                    } else {
                        jsonObject.put("MRN", searchText.trim());
                    }
                } else {
                    jsonObject.put(null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page size is fixed at 10. With pageNumber 3 the URL ends in
        // "order/list?page=3&limit=10".
        String URL = AppDefines.URL + "ws/feature/diagnostic/order/list" + "?page="
                + pageNumber + "&limit=10";

        POSTJsonRequest postJsonRequest = new POSTJsonRequest(URL,
                jsonObject.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        // success
                        state = 1;
                        System.out.println("Response my report ------->"
                                + response.toString());
                        Type listType = new TypeToken<List<MxServerTxnHeader>>() {
                        }.getType();
                        Gson gson = new Gson();
                        // drop the trailing null placeholder before appending the next page
                        if (arrayOfOrderList.size() > 0 && arrayOfOrderList.get(arrayOfOrderList.size() - 1) == null) {
                            arrayOfOrderList.remove(arrayOfOrderList.size() - 1);
                        }

                        // The TypeToken gives Gson the generic list type, so each element of
                        // "data" becomes an MxServerTxnHeader.
                        ArrayList<MxServerTxnHeader> pageOrders = gson.fromJson(response.getJSONArray("data").toString(), listType);
                        pagination = gson.fromJson(
                                response.getJSONObject("pagination")
                                        .toString(), Pagination.class);

                        // An empty page sets state 7 even if earlier pages filled the list. Views
                        // must therefore check the list size, not only the state, to tell "no
                        // orders" from "no more orders".
                        if (pageOrders.size() == 0) {
                            // no data available
                            state = 7;
                        }

                        // Appends rather than replaces, so pages build up until resetData() clears
                        // them.
                        arrayOfOrderList.addAll(pageOrders);
                    } else {
                        // no data available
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
                if (error.networkResponse != null
                        && error.networkResponse.statusCode == 403) {
                    // session timed out
                    state = 6;
                    informViews();
                } else if (error.networkResponse != null
                        && error.networkResponse.statusCode == 400) {
                    // application needs an update
                    state = 19;
                    informViews();
                } else {
                    if (error.networkResponse != null) {
                        System.out.println("error is >>>>>"
                                + new String(error.networkResponse.data));
                    }
                    checkInternet();
                    error.printStackTrace();
                }
            }
        });
        // One attempt with a 10 second timeout; a failure is not retried here.
        postJsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = AppController.getInstance().getMainActivity().getRequestQueue();
        requestQueue.add(postJsonRequest);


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
