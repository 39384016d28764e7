// Stand-in for the Paytm PG SDK's PaytmMerchant (com.paytm.pgsdk): the merchant's checksum generation
// and verification URLs. The billing stand-in (PaytmPGService) never calls them.
package com.paytm.pgsdk;

public class PaytmMerchant {

    private final String checksumGenerationURL;
    private final String checksumValidationURL;

    public PaytmMerchant(String checksumGenerationURL, String checksumValidationURL) {
        this.checksumGenerationURL = checksumGenerationURL;
        this.checksumValidationURL = checksumValidationURL;
    }
}
