/*
 * Calls queryUSSD for ports 0 through 8 on the configured gateway; the result is not checked.
 */
package com.melrobex.sms.test;

import com.melrobex.sms.Gateway;

import org.junit.Test;

public class QueryUSSDTest {
	public int[] PORTS = {0,1,2,3,4,5,6,7,8};
	@Test
	public void testQueryUSSD(){
		Gateway gateway = new Gateway(GatewayConfig.GATEWAYIP,GatewayConfig.PORT,GatewayConfig.AUTH_USER,GatewayConfig.AUTH_PASSWD);
		gateway.queryUSSD(PORTS);
	}
}
