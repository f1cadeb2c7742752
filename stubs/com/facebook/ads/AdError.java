// Stand-in for Facebook's Audience Network SDK, which is not served here: an ad
// service is not rebuilt. Only what the app calls; no ad is ever loaded or shown.
package com.facebook.ads;

/**
 * Message only, unlike the SDK's AdError, which also carries an error code.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    /** The error's message. */
    public String getErrorMessage() {
        return message;
    }
}
