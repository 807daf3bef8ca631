/*
 * The app implements this; initAsync calls the first two methods after registering.
 */
package com.melrerel;

/**
 * The app's callbacks from the SDK, called on the UI thread.
 */
public interface MelrerelObserver {

	void onRegistrationCompleted();

	void onRegistrationFailure();

	void onGeoRegistrationFailure();

	void onMessagesUpdateCompleted();
}
