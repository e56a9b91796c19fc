/*
 * Two JUnit cases query delivery status for three numbers on ports 0 to 7, first without date
 * bounds, then with both.
 */
package com.melrobex.sms.test;

import com.melrobex.sms.Gateway;

import java.util.Date;

import org.junit.Test;

public class QuerySMSStatusTest {
	public String[] NUMBERS = {"10086","10010","10000"};
	public int[] PORTS = {0,1,2,3,4,5,6,7};
	/**
	 * Both dates are set when the instance is built, so the bounds are nearly equal.
	 */
	public Date DATEAFTER = new Date();
	public Date DATEBEFORE = new Date();
	
	@Test
	public void testQeurySMSStatus7(){
		Gateway gateway = new Gateway(GatewayConfig.GATEWAYIP,GatewayConfig.PORT,GatewayConfig.AUTH_USER,GatewayConfig.AUTH_PASSWD);
		gateway.querySMSDeliverStatus(NUMBERS, PORTS, null, null);
	}
	
	@Test
	public void testQeurySMSStatus8(){
		Gateway gateway = new Gateway(GatewayConfig.GATEWAYIP,GatewayConfig.PORT,GatewayConfig.AUTH_USER,GatewayConfig.AUTH_PASSWD);
		gateway.querySMSDeliverStatus(NUMBERS, PORTS, DATEAFTER, DATEBEFORE);
	}
}
