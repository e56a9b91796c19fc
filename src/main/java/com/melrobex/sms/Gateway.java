package com.melrobex.sms;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melrobex.param.SendSMSParam;
import com.melrobex.sms.http.HttpClientUtil;
import com.melrobex.smsenum.PortTypeEnum;
import com.melrobex.smsenum.SMSStatusEnum;
import com.melrobex.smsenum.USSDCommandEnum;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The gateway device's calls. Each one POSTs a JSON object to http://host:port/&lt;call&gt; (e.g.
 * /send_sms) and returns the gateway's answer as it came, or null when no answer came (refused
 * credentials give an empty answer). A null argument is left out of the request.
 */
public class Gateway {
	/** Field names in snake_case (userId goes out as user_id), dates as "yyyy-MM-dd HH:mm:ss", enums by name; nulls are left out. */
	private static final Gson GSON = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	private String host;
	private int port;
	private HttpClientUtil httpClient;

	public Gateway(String host, int port, String authUser, String authPasswd) {
		this.host = host;
		this.port = port;
		this.httpClient = new HttpClientUtil(host, port, authUser, authPasswd);
	}

	/**
	 * Sends text to every recipient, its #param# placeholders filled from that recipient's
	 * textParam; ports and encoding may be null to let the gateway choose.
	 */
	public String sendSMS(String text, SendSMSParam[] params, int[] ports, String encoding) {
		return post("send_sms", "text", text, "param", params, "port", ports, "encoding", encoding);
	}

	public String querySMSResult(String[] numbers, int[] ports, int[] userIds, Date after, Date before) {
		return post("query_sms_result", "number", numbers, "port", ports, "user_id", userIds, "time_after", after,
				"time_before", before);
	}

	public String querySMSDeliverStatus(String[] numbers, int[] ports, Date after, Date before) {
		return post("query_sms_deliver_status", "number", numbers, "port", ports, "time_after", after,
				"time_before", before);
	}

	public String queryIncomingSMS(Integer smsId, SMSStatusEnum flag) {
		return post("query_incoming_sms", "sms_id", smsId, "flag", flag);
	}

	public String querySMSInQueue() {
		return post("query_sms_in_queue");
	}

	public String stopSMS(int taskId) {
		return post("stop_sms", "task_id", taskId);
	}

	public String sendUSSD(String text, int[] ports, USSDCommandEnum command) {
		return post("send_ussd", "text", text, "port", ports, "command", command);
	}

	public String queryUSSD(int[] ports) {
		return post("query_ussd", "port", ports);
	}

	public String queryPortInfo(PortTypeEnum[] types, int[] ports) {
		return post("query_port_info", "info_type", types, "port", ports);
	}

	/** POSTs the name/value pairs as one JSON object; HttpClientUtil sends it as UTF-8. */
	private String post(String path, Object... fields) {
		Map<String, Object> request = new LinkedHashMap<>();
		for (int i = 0; i < fields.length; i += 2) {
			request.put((String) fields[i], fields[i + 1]);
		}
		return httpClient.sendPostRequest("http://" + host + ":" + port + "/" + path, GSON.toJson(request));
	}
}
