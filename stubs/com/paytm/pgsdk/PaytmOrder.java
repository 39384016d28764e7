// Stand-in for the Paytm PG SDK's PaytmOrder (com.paytm.pgsdk): the order's request parameters
// (ORDER_ID, MID, TXN_AMOUNT, ...) as the app puts them in its map.
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> requestParamMap;

    public PaytmOrder(Map<String, String> requestParamMap) {
        this.requestParamMap = new HashMap<String, String>(requestParamMap);
    }

    String getParam(String name) {
        return requestParamMap.get(name);
    }
}
