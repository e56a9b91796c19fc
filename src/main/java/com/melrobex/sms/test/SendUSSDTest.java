/*
 * Two JUnit cases send the USSD string *125# to ports 0 through 8, once with the CANCEL command
 * and once with SEND; results are not checked.
 */
package com.melrobex.sms.test;

import com.melrobex.sms.Gateway;
import com.melrobex.smsenum.USSDCommandEnum;

import org.junit.Test;

public class SendUSSDTest {
	public String TEXT = "*125#";
	public int[] PORTS = {0,1,2,3,4,5,6,7,8};
	
	@Test
	public void testSendUSSD1(){
		Gateway gateway = new Gateway(GatewayConfig.GATEWAYIP,GatewayConfig.PORT,GatewayConfig.AUTH_USER,GatewayConfig.AUTH_PASSWD);
		gateway.sendUSSD(TEXT, PORTS,USSDCommandEnum.CANCEL);
	}
	
	@Test
	public void testSendUSSD2(){
		Gateway gateway = new Gateway(GatewayConfig.GATEWAYIP,GatewayConfig.PORT,GatewayConfig.AUTH_USER,GatewayConfig.AUTH_PASSWD);
		gateway.sendUSSD(TEXT, PORTS,USSDCommandEnum.SEND);
	}
}
