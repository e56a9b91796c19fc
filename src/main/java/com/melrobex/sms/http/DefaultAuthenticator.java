/*
 * Keeps per-host credentials for java.net authentication. addAuthentication stores a user name and
 * password under a "host:port" key, and getPasswordAuthentication builds the same key from the
 * requesting host and port, returning null when no entry was added for it.
 */
package com.melrobex.sms.http;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 授权认证实例
 */
public class DefaultAuthenticator extends Authenticator {

	private static Map<String, PasswordAuthentication> hostAuthMap = new ConcurrentHashMap<>();
	/**
	 * 添加授权认证
	 */
	public static void addAuthentication(String host, int port, String authName, String authPasswd) {
		String key = host + ":" + port;

		hostAuthMap.put(key, new PasswordAuthentication(authName, authPasswd.toCharArray()));
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		String key = getRequestingHost() + ":" + getRequestingPort();
		return hostAuthMap.get(key);
	}

}
