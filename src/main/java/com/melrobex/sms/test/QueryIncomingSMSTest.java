/*
 * Builds a gateway from GatewayConfig and queries incoming messages with ID 1 and the ALL filter;
 * nothing is checked.
 */
package com.melrobex.sms.test;

import com.melrobex.sms.Gateway;
import com.melrobex.smsenum.SMSStatusEnum;

import org.junit.Test;

public class QueryIncomingSMSTest {
	private Integer SMSID = 1;
	private SMSStatusEnum FLAG = SMSStatusEnum.ALL;
	
	@Test
	public void testQueryIncomingSMS3(){
		Gateway gateway = new Gateway(GatewayConfig.GATEWAYIP,GatewayConfig.PORT,GatewayConfig.AUTH_USER,GatewayConfig.AUTH_PASSWD);
		gateway.queryIncomingSMS(SMSID,FLAG);
	}
}
