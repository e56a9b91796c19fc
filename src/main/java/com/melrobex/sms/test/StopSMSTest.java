/*
 * Asks the configured gateway to stop the SMS task with ID 11; the result is ignored.
 */
package com.melrobex.sms.test;

import com.melrobex.sms.Gateway;

import org.junit.Test;

public class StopSMSTest {
	public int TASK_ID = 11;
	
	@Test
	public void testStopSMS(){
		Gateway gateway = new Gateway(GatewayConfig.GATEWAYIP,GatewayConfig.PORT,GatewayConfig.AUTH_USER,GatewayConfig.AUTH_PASSWD);
		gateway.stopSMS(TASK_ID);
	}
}
