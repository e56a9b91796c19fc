/*
 * Sends one templated message to a single recipient through the configured gateway, with a list of
 * values for the #param# markers.
 */
package com.melrobex.sms.test;

import com.melrobex.param.SendSMSParam;
import com.melrobex.sms.Gateway;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SendSMSTest {
	/**
	 * Holds twelve #param# markers; the list built below holds ten values, the ninth being 1111.
	 */
	public String TEXT = "名称:#param#格式化名称：#param#邮箱地址：#param#性别：#param#手机号：#param#工作号：#param#家庭号：#param#生日：#param#地址：#param#部门：#param#头衔：#param#备注：#param#";

	@Test
	public void testSendSMS5() {
		SendSMSParam[] param = { new SendSMSParam() };
		param[0].setNumber("13900000000");
		param[0].setUserId(100);
		List<String> param1 = new ArrayList<>();
		param1.add("111");
		param1.add("111");
		param1.add("111");
		param1.add("111");
		param1.add("111");
		param1.add("111");
		param1.add("111");
		param1.add("111");
		param1.add("1111");
		param1.add("111");
		param[0].setTextParam(param1);
		// 测试短信长度
		System.out.println(TEXT.length());
		Gateway gateway = new Gateway(GatewayConfig.GATEWAYIP, GatewayConfig.PORT, GatewayConfig.AUTH_USER,
				GatewayConfig.AUTH_PASSWD);
		gateway.sendSMS(TEXT, param, null, null);
	}

}
