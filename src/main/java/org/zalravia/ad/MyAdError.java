package org.zalravia.ad;

/**
 * Failure details passed to AdListener.onAdFailedToLoad; either field may be an empty string.
 */
public class MyAdError {

    /**
     * The response code of error
     */
    private String responseCode;

    /**
     * The response message of error
     */
    private String responseMessage;

    MyAdError(String statusCode, String ResMess) {
        responseCode = statusCode;
        responseMessage = ResMess;
    }

    /**
     * @return the responseCode
     */
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * @return the responseMessage
     */
    public String getResponseMessage() {
        return responseMessage;
    }
}
