/*
 * Gets each OptOut request's name and outcome; the tests see false once the server is down.
 */
package com.melrerel.asyncs.optout;

/**
 * Receives the result of an OptOut request on the UI thread.
 */
public interface OptOutCallback {

	void GetOptOutResult(String name, Boolean result);
}
