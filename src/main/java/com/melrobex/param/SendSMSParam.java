package com.melrobex.param;

import java.util.List;

/**
 * One recipient of a send: its number, the caller's user id for it and the values that fill the
 * text's #param# placeholders, in order. Gateway hands the object to Gson as it is, so the fields
 * go out as number, user_id and text_param; a field left unset is left out.
 */
public class SendSMSParam {
	private String number;
	private Integer userId;
	private List<String> textParam;

	public void setNumber(String number) {
		this.number = number;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setTextParam(List<String> textParam) {
		this.textParam = textParam;
	}
}
