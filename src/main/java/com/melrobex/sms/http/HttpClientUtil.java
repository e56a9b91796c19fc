/*
 * Sends JSON POST requests and query-string GET requests with the host, port and credentials fixed
 * at construction. Each call builds its own client, whose credentials provider is scoped to that
 * host and port and which prefers digest authentication. It runs one request with 5-second
 * timeouts, prints the status line and body to standard output, and returns the body decoded as
 * UTF-8. Both methods close the response and the client before returning, and return null when the
 * response has no entity or an exception is caught.
 */
package com.melrobex.sms.http;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
	private String host;
	private int port;
	private String authUser;
	private String authPasswd;

	public HttpClientUtil(String host, int port, String authUser, String authPasswd) {
		this.host = host;
		this.port = port;
		this.authUser = authUser;
		this.authPasswd = authPasswd;
	}
	/**
	 * 
	 * 发送post请求
	 * @param jsonParams 请求参数
	 */
	public String sendPostRequest(String strUrl, String jsonParams) {
		CredentialsProvider credsProvider;
		CloseableHttpClient httpClient = null;

		// Authorization 鉴权
		try {
			credsProvider = new BasicCredentialsProvider();
			// Credentials are offered only for targets matching this host and port, so a URL
			// naming another host or port gets none from this provider.
			credsProvider.setCredentials(new AuthScope(this.host, this.port),
					new UsernamePasswordCredentials(this.authUser, this.authPasswd));
			httpClient = HttpClients.custom().setDefaultCredentialsProvider(credsProvider).build();

			HttpPost httpPost = new HttpPost(strUrl);
			httpPost.setHeader("Content-Type", "application/json");
			httpPost.setHeader("Accept", "application/json");

			// When the server offers several challenges, digest is tried first; connect, socket
			// and connection-pool waits are each capped at 5000 ms.
			RequestConfig requestConfig = RequestConfig.custom().setCookieSpec(CookieSpecs.DEFAULT)
					.setExpectContinueEnabled(false)
					.setTargetPreferredAuthSchemes(Arrays.asList(AuthSchemes.DIGEST))
					.setSocketTimeout(5000).setConnectTimeout(5000).setConnectionRequestTimeout(5000).build();
			httpPost.setConfig(requestConfig);

			// The JSON text is sent as UTF-8 bytes.
			StringEntity entity = new StringEntity(jsonParams, "UTF-8");

			httpPost.setEntity(entity);
			CloseableHttpResponse response = httpClient.execute(httpPost);
			try {
				HttpEntity resEntity = response.getEntity();
				System.out.println("HTTP RESPONSE-->:" + response.getStatusLine());
				if (resEntity != null) {
					String resEntityStr = EntityUtils.toString(resEntity, "UTF-8");
					System.out.println("RESPONSE-->:" + resEntityStr);
					return resEntityStr;
				}
			} finally {
				// Closes the response even if reading the body throws, before the outer finally
				// closes the client.
				response.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				httpClient.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reached when the response has no entity or an IOException was caught.
		return null;
	}

	/**
	 * 
	 * 发送get请求
	 * @param param 请求参数
	 */
	public String sendGetRequest(String strUrl, String param) {
		CredentialsProvider credsProvider;
		CloseableHttpClient httpClient = null;

		// Authorization 鉴权
		try {
			credsProvider = new BasicCredentialsProvider();
			credsProvider.setCredentials(new AuthScope(this.host, this.port),
					new UsernamePasswordCredentials(this.authUser, this.authPasswd));
			httpClient = HttpClients.custom().setDefaultCredentialsProvider(credsProvider).build();

			// The whole parameter string is URL-encoded as one piece, so for example a=1&b=2 is
			// sent as a%3D1%26b%3D2.
			HttpGet httpGet = new HttpGet(strUrl + "?" + URLEncoder.encode(param, "UTF-8"));

			httpGet.setHeader("Accept", "application/json");

			RequestConfig requestConfig = RequestConfig.custom().setCookieSpec(CookieSpecs.DEFAULT)
					.setExpectContinueEnabled(false)
					.setTargetPreferredAuthSchemes(Arrays.asList(AuthSchemes.DIGEST))
					.setSocketTimeout(5000).setConnectTimeout(5000).setConnectionRequestTimeout(5000).build();
			httpGet.setConfig(requestConfig);

			System.out.println("HTTP REQUEST-->:" + httpGet.getRequestLine());
			CloseableHttpResponse response = httpClient.execute(httpGet);
			try {
				HttpEntity resEntity = response.getEntity();
				System.out.println("HTTP RESPONSE-->:" + response.getStatusLine());
				if (resEntity != null) {
					String resEntityStr = EntityUtils.toString(resEntity, "UTF-8");
					System.out.println("RESPONSE-->:" + resEntityStr);
					return resEntityStr;
				}
			} finally {
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				httpClient.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// This path catches any Exception, runtime ones included, prints it and returns null.
		return null;
	}
}
