/*
 * A standalone main program, not a JUnit test. It fills 100 entries with number 10086 and user IDs
 * 10000 to 10099, then queries send results for a 30-entry slice.
 */
package com.melrobex.sms.test;

import com.melrobex.param.SendSMSParam;
import com.melrobex.sms.Gateway;

import java.util.Date;

public class QuerySMSResultTest {
	public String[] NUMBERS = {"10086"};
	public int[] PORTS = {0,1,2,3,4,5,6,7};
	public int[] USERID = {9,10};
	public Date DATEAFTER = new Date();
	public Date DATEBEFORE = new Date();
	
	public static void main(String[] args) {
		SendSMSParam param[] = new SendSMSParam[100]; // 初始化对象
		String[] numlist = new String[100];
		int[] userId = new int[100];

		for (int i = 10000; i < 10100; i++) {
			param[i - 10000] = new SendSMSParam();
			param[i - 10000].setNumber("10086");
			param[i - 10000].setUserId(i);
			numlist[i-10000] = "10086";
			userId[i-10000] = i;
		}
		String[] splitNumList = new String[30];
		int[] splitUserId = new int[30];
		// Copies indices 70 to 99, so the query covers user IDs 10070 to 10099.
		for(int j=0;j<30;j++){
			splitNumList[j] = numlist[j+70];
			splitUserId[j] = userId[j+70];
		}
		Gateway gateway = new Gateway(GatewayConfig.GATEWAYIP,GatewayConfig.PORT,GatewayConfig.AUTH_USER,GatewayConfig.AUTH_PASSWD);
		// Only numbers and user IDs are passed.
		gateway.querySMSResult(splitNumList, null, splitUserId, null, null);
	}
}
