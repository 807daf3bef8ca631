/*
 * Robolectric tests of the SDK against the in-process MelrerelServer, which is restarted for each
 * test. register runs initAsync and spins the main looper with MainActivityTest.waitFor until the
 * observer has set registration. Each test therefore starts from a registered or refused device,
 * whose id is in Melrerel.device.
 */
package com.melrerel;

import static mc.netbet.it.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.melrerel.asyncs.initAsync;
import com.melrerel.asyncs.optout.OptOut;
import com.melrerel.gcm.MelrerelInstanceIDListenerService;
import com.melrerel.server.MelrerelServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MelrerelTest {

	HttpServer server;
	String registration;
	String optOut;

	MelrerelObserver observer = new MelrerelObserver() {
		public void onRegistrationCompleted() {
			registration = "completed";
		}

		public void onRegistrationFailure() {
			registration = "failed";
		}

		public void onGeoRegistrationFailure() {
		}

		public void onMessagesUpdateCompleted() {
		}
	};

	@Before
	public void startServer() throws Exception {
		// start replaces the server's device and tag maps, so no registration carries over between
		// tests.
		server = MelrerelServer.start(8471);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	void register(String key) throws Exception {
		// initAsync ignores the activity name and flag passed here; the server address comes from
		// the test app's manifest.
		new initAsync(RuntimeEnvironment.getApplication(), key, "secret", "", true, observer).execute();
		waitFor(() -> registration != null);
	}

	@Test
	public void registrationWithoutKeyFails() throws Exception {
		// With an empty key the server answers 403, so register returns false and the observer
		// records "failed".
		register("");
		assertEquals("failed", registration);
	}

	@Test
	public void optOutStandsOnTheServerAndFailsWhenItIsDown() throws Exception {
		register("key");
		new OptOut("news", true, (name, result) -> optOut = name + " " + result);
		waitFor(() -> optOut != null);
		assertEquals("news true", optOut);
		// Melrerel.device is package-private and readable here because the test shares its
		// package; the server stores the Boolean as the text "true".
		assertEquals("true", MelrerelServer.devices.get(Melrerel.device).get("optout.news"));

		// Once the server is stopped, the next call fails to connect, but the callback must still
		// arrive, with false.
		server.stop(0);
		optOut = null;
		new OptOut("news", false, (name, result) -> optOut = name + " " + result);
		waitFor(() -> optOut != null);
		assertEquals("news false", optOut);
	}

	@Test
	public void tokenRefreshSetsPushToken() throws Exception {
		register("key");
		// onTokenRefresh is called directly on the created service; the test only waits for the
		// server to hold an "optout.pushToken" entry for this device.
		Robolectric.buildService(MelrerelInstanceIDListenerService.class).create().get().onTokenRefresh();
		waitFor(() -> MelrerelServer.devices.get(Melrerel.device).containsKey("optout.pushToken"));
	}
}
