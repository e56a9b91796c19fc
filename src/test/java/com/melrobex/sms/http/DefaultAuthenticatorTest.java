/*
 * Checks that DefaultAuthenticator, set as the JVM-wide Authenticator, lets HttpURLConnection pass
 * the gateway's Digest challenge only after credentials for that host and port are added.
 */
package com.melrobex.sms.http;

import static org.junit.Assert.assertEquals;

import com.melrobex.sms.GatewayTest;
import com.melrobex.sms.test.GatewayConfig;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

public class DefaultAuthenticatorTest {
	@Test
	public void answersTheGatewaysDigestChallengeOnlyWithStoredCredentials() throws Exception {
		// Returns at once if the gateway process is already running.
		GatewayTest.startStub();
		Authenticator.setDefault(new DefaultAuthenticator());
		try {
			URL url = new URL("http://" + GatewayConfig.GATEWAYIP + ":" + GatewayConfig.PORT + "/query_sms_in_queue");
			// No credentials are stored yet, so the request must end in 401.
			assertEquals(401, ((HttpURLConnection) url.openConnection()).getResponseCode());
			DefaultAuthenticator.addAuthentication(GatewayConfig.GATEWAYIP, GatewayConfig.PORT, "admin", "admin");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			assertEquals(200, connection.getResponseCode());
			// Strips the count and closing brace, because the queue size depends on earlier sends.
			assertEquals("{\"error_code\":0,\"in_queue\":", new String(connection.getInputStream().readAllBytes(), "UTF-8")
					.replaceAll("\\d+}$", ""));
		} finally {
			// Resets the process-wide default so the stored credentials reach no later test.
			Authenticator.setDefault(null);
		}
	}
}
