/*
 * Stand-in for the error of a Google Play billing operation (the IabException of Google's billing
 * sample).
 */
package com.sysatia.billing;

public class IabException extends Exception {
    public IabException(String message) {
        super(message);
    }
}
