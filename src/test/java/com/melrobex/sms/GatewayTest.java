/*
 * Runs each Gateway call against a local HTTP gateway process started from stubs/GatewayStub.java
 * and checks the parsed JSON answers. startStub launches that process once per JVM and polls until
 * its port accepts a connection. Each test then sends through the shared gateway field and reads
 * back through the query calls. The process keeps its records for its whole life, so most tests
 * use fresh numbers from number() or compare counts before and after. The ok, rows and field
 * helpers fail on any answer whose error_code is not 0.
 */
package com.melrobex.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrobex.param.SendSMSParam;
import com.melrobex.sms.test.GatewayConfig;
import com.melrobex.sms.test.QuerySMSResultTest;
import com.melrobex.smsenum.PortTypeEnum;
import com.melrobex.smsenum.SMSStatusEnum;
import com.melrobex.smsenum.USSDCommandEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every call of Gateway against stubs/GatewayStub.java (seed stubs/gateway-seed.txt: ports 0-6 have a SIM,
 * port 7 has none, so what is sent through it stays queued).
 */
public class GatewayTest {
	/**
	 * Static, so it is shared with other test classes in the JVM, such as
	 * DefaultAuthenticatorTest. The process is launched once and then reused.
	 */
	private static Process stub;
	private final Gateway gateway = new Gateway(GatewayConfig.GATEWAYIP, GatewayConfig.PORT, GatewayConfig.AUTH_USER,
			GatewayConfig.AUTH_PASSWD);

	/** Starts the stand-in once per JVM on gateway.port (default 18081) and waits until it answers. */
	@BeforeClass
	public static synchronized void startStub() throws Exception {
		// A value passed with -D is kept, and only a missing one gets the default. The assertion
		// below then refuses any host but loopback.
		System.setProperty("gateway.ip", System.getProperty("gateway.ip", "127.0.0.1"));
		System.setProperty("gateway.port", System.getProperty("gateway.port", "18081"));
		assertEquals("only the stand-in on this machine may be called", "127.0.0.1", GatewayConfig.GATEWAYIP);
		// Together with synchronized, this check keeps a second caller from launching a second
		// process on the same port.
		if (stub != null) return;
		// Opening target/gateway-stub.log would fail at start if the folder were missing.
		new File("target").mkdirs();
		// Runs the single-file source with the tests' own JDK, passing port, user and password.
		// The source path is relative, so tests must run from the repository root.
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GatewayStub.java",
				String.valueOf(GatewayConfig.PORT), "admin", "admin").redirectErrorStream(true)
				.redirectOutput(new File("target/gateway-stub.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		// Retries every 200 ms for up to 30 s. The last connect error is rethrown on timeout, or
		// at once if the process has exited, for example when the stub fails to compile.
		for (long end = System.currentTimeMillis() + 30000;; Thread.sleep(200)) {
			try (Socket s = new Socket(GatewayConfig.GATEWAYIP, GatewayConfig.PORT)) {
				return;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end || !stub.isAlive()) throw e;
			}
		}
	}

	@Test
	public void sendFillsEachRecipientsPlaceholdersInOrder() {
		String a = number(), b = number();
		// Recipient a gets the values Ann and 42 for three placeholders, so its third placeholder
		// stays as written. Recipient b gets no values, so all three of its placeholders stay.
		int task = ok(gateway.sendSMS("您好 #param#, code #param# #param#",
				new SendSMSParam[] { param(a, 1, "Ann", "42"), param(b, 2) }, null, null)).get("task_id").getAsInt();
		JsonArray rows = rows(gateway.querySMSResult(new String[] { a, b }, null, null, null, null));
		assertEquals(2, rows.size());
		assertEquals("您好 Ann, code 42 #param#", field(rows, 0, "text"));
		assertEquals("您好 #param#, code #param# #param#", field(rows, 1, "text"));
		// No port list was given, so the stub spreads recipients over its SIM ports and sends at
		// once.
		assertEquals("sent", field(rows, 0, "status"));
		assertEquals(task, rows.get(1).getAsJsonObject().get("task_id").getAsInt());
	}

	@Test
	public void resultQueryFiltersOnPortsUserIdsAndTime() {
		String a = number();
		// Ports are given round robin: i % 2 puts user 7 through port 0 and user 8 through port 1.
		ok(gateway.sendSMS("x", new SendSMSParam[] { param(a, 7), param(a, 8) }, new int[] { 0, 1 }, null));
		Date now = new Date();
		// One minute either side of now. The stub compares time strings with both ends included.
		JsonArray rows = rows(gateway.querySMSResult(new String[] { a }, new int[] { 1 }, new int[] { 8 },
				new Date(now.getTime() - 60000), new Date(now.getTime() + 60000)));
		assertEquals(1, rows.size());
		assertEquals("8", field(rows, 0, "user_id"));
		assertEquals(0, rows(gateway.querySMSResult(new String[] { a }, null, null, new Date(now.getTime() + 60000), null)).size());
	}

	@Test
	public void resultExampleQueriesTheNumbersAndUserIdsItNames() throws Exception {
		// The assertions require the example's query to match only the 10070 record of these two.
		ok(gateway.sendSMS("x", new SendSMSParam[] { param("10086", 10069), param("10086", 10070) }, new int[] { 0 }, null));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			QuerySMSResultTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The greedy (?s).* spans lines, so everything up to the last RESPONSE-->: marker is
		// dropped.
		JsonArray rows = rows(printed.toString("UTF-8").replaceAll("(?s).*RESPONSE-->:", "").trim());
		assertEquals(1, rows.size());
		assertEquals("10070", field(rows, 0, "user_id"));
	}

	@Test
	public void deliverStatusListsOnlySentMessages() {
		String a = number(), b = number();
		// Port 0 has a SIM, so a's record is sent. Port 7 has none, so b's stays queued and is
		// left out of delivery reports.
		ok(gateway.sendSMS("x", new SendSMSParam[] { param(a, 1), param(b, 2) }, new int[] { 0, 7 }, null));
		JsonArray rows = rows(gateway.querySMSDeliverStatus(new String[] { a, b }, new int[] { 0, 7 }, null, null));
		assertEquals(1, rows.size());
		assertEquals(a, field(rows, 0, "number"));
		assertEquals("delivered", field(rows, 0, "status"));
	}

	@Test
	public void incomingSMSFromTheGivenIdOn() {
		// Relies on the seed: from sms_id 2 on, any status, there are exactly two messages.
		JsonArray rows = rows(gateway.queryIncomingSMS(2, SMSStatusEnum.ALL));
		assertEquals(2, rows.size());
		assertEquals("10010", field(rows, 0, "number"));
		assertEquals("明天见", field(rows, 1, "text"));
	}

	@Test
	public void queueCountsMessagesOfAPortWithoutSIM() {
		// Queued records from earlier tests remain, so only the increase is checked. For example,
		// 3 before gives 5 after.
		int before = ok(gateway.querySMSInQueue()).get("in_queue").getAsInt();
		ok(gateway.sendSMS("x", new SendSMSParam[] { param(number(), 1), param(number(), 2) }, new int[] { 7 }, null));
		assertEquals(before + 2, ok(gateway.querySMSInQueue()).get("in_queue").getAsInt());
	}

	@Test
	public void stoppedTaskStaysUnsent() {
		String a = number();
		// Both records go through port 7, so both stay queued and can be stopped.
		int task = ok(gateway.sendSMS("x", new SendSMSParam[] { param(a, 1), param(a, 2) }, new int[] { 7 }, null))
				.get("task_id").getAsInt();
		assertEquals(2, ok(gateway.stopSMS(task)).get("stopped").getAsInt());
		JsonArray rows = rows(gateway.querySMSResult(new String[] { a }, null, null, null, null));
		assertEquals("stopped", field(rows, 0, "status"));
		assertEquals("stopped", field(rows, 1, "status"));
		// An id this far past the stub's task counter answers error_code 2, which ok() would
		// reject.
		assertEquals(2, JsonParser.parseString(gateway.stopSMS(task + 1000)).getAsJsonObject().get("error_code").getAsInt());
	}

	@Test
	public void ussdRepliesPerPortUntilCancelled() {
		// Port 7 lacks a SIM, so it lands in failed and gets no session.
		JsonObject sent = ok(gateway.sendUSSD("*125#", new int[] { 0, 1, 7 }, USSDCommandEnum.SEND));
		assertEquals("[0,1]", sent.get("port").toString());
		assertEquals("[7]", sent.get("failed").toString());
		ok(gateway.sendUSSD("*125#", new int[] { 1 }, USSDCommandEnum.CANCEL));
		JsonArray rows = rows(gateway.queryUSSD(new int[] { 0, 1, 7 }));
		assertEquals(1, rows.size());
		assertEquals("reply to *125#", field(rows, 0, "reply"));
	}

	@Test
	public void portInfoGivesTheAskedDetailsOfTheAskedPorts() {
		// Each row holds port plus the two asked keys, in the stub's fixed order.
		JsonArray rows = rows(gateway.queryPortInfo(new PortTypeEnum[] { PortTypeEnum.IMEI, PortTypeEnum.NUMBER },
				new int[] { 0, 7 }));
		assertEquals(2, rows.size());
		assertEquals("{\"port\":0,\"imei\":\"860000000000010\",\"number\":\"13800000010\"}", rows.get(0).toString());
		assertEquals("", field(rows, 1, "number"));
	}

	@Test
	public void wrongUserIsRefusedWithNoData() {
		// The user name admins differs from the stub's admin, so the digest is refused with 401
		// and no body.
		String answer = new Gateway(GatewayConfig.GATEWAYIP, GatewayConfig.PORT, "admins", GatewayConfig.AUTH_PASSWD)
				.queryPortInfo(null, null);
		assertTrue(answer, answer == null || answer.isEmpty());
	}

	private static int seq;

	/**
	 * Example: millis ending in 12345 with seq 3 give 139123453. The counter keeps numbers made
	 * within the same millisecond apart.
	 */
	private static String number() {
		return "139" + (System.currentTimeMillis() % 100000) + (++seq);
	}

	private static SendSMSParam param(String number, int userId, String... textParam) {
		SendSMSParam p = new SendSMSParam();
		p.setNumber(number);
		p.setUserId(userId);
		// With no values the list is empty, so no placeholder is filled.
		p.setTextParam(Arrays.asList(textParam));
		return p;
	}

	private static JsonObject ok(String answer) {
		JsonObject o = JsonParser.parseString(answer).getAsJsonObject();
		// The whole answer serves as the failure message, so the stub's error_msg shows.
		assertEquals(answer, 0, o.get("error_code").getAsInt());
		return o;
	}

	private static JsonArray rows(String answer) {
		return ok(answer).getAsJsonArray("result");
	}

	private static String field(JsonArray rows, int i, String name) {
		// getAsString also reads numbers, so user_id 8 comes back as "8".
		return rows.get(i).getAsJsonObject().get(name).getAsString();
	}
}
