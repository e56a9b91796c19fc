package com.melrobex.sms.test;

/**  
 * 网关IP配置
 */
public class GatewayConfig {
	/**
	 * Every test builds its Gateway from these values. The gateway's IP and port come from the
	 * system properties gateway.ip and gateway.port, with the values below as defaults.
	 */
	public final static String GATEWAYIP = System.getProperty("gateway.ip", "172.16.99.67"); // 网关IP
	public final static int PORT = Integer.getInteger("gateway.port", 80);// 端口号
	public final static String AUTH_USER = "admin"; // 授权用户名
	public final static String AUTH_PASSWD = "admin";// 授权密码
}
