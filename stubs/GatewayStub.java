// Stand-in for the SMS gateway device that com.melrobex.sms.Gateway talks to: JDK classes only, data in memory.
//
// Run: java stubs/GatewayStub.java PORT USER PASSWORD    (listens on 127.0.0.1:PORT only)
//
// Every request must carry HTTP Digest credentials (RFC 2617, qop=auth, MD5, realm "gateway") for USER/PASSWORD
// and a nonce this stand-in issued; otherwise the answer is 401 with a Digest challenge and no body.
// Requests are POSTs of one JSON object (an empty body counts as {}); answers are JSON objects whose
// "error_code" is 0 on success, 1 for a bad request, 2 for an unknown task (with "error_msg"); an unknown path is
// a 404 with error_code 2. Lists answer in "result". Times are "yyyy-MM-dd HH:mm:ss"; time_after/time_before
// bound a record's time, both ends included. Any list filter (number, port, user_id) left out matches all.
//   /send_sms          text, param [{number, user_id, text_param}], port, encoding (accepted, not used)
//                      -> task_id, count. One record per recipient, its #param# placeholders filled in order from
//                      its text_param (placeholders left over stay as they are, values left over are dropped).
//                      Recipient i goes out through port[i % n] of the given ports, or of the seed's SIM ports.
//                      THE SENDING RULE: a record through a port with a SIM is sent at once ("sent"); through a
//                      port without one (no iccid in the seed, or not in the seed) it stays "queued".
//   /query_sms_result  number, port, user_id, time_after, time_before -> result [{id, task_id, number, user_id,
//                      port, text, status: sent|queued|stopped, time}]
//   /query_sms_deliver_status  number, port, time_after, time_before -> the sent records as delivery reports
//                      (status "delivered"; every sent message counts as delivered)
//   /query_incoming_sms  sms_id (from this id on), flag (ALL, or a seed status such as UNREAD) -> result
//   /query_sms_in_queue  -> in_queue: the number of queued records
//   /stop_sms          task_id -> stopped: how many of the task's queued records became "stopped" (never sent)
//   /send_ussd         text, port, command SEND|CANCEL -> port (accepted), failed (ports without a SIM). SEND
//                      opens a session per port with the reply "reply to " + text; CANCEL clears the port's session
//   /query_ussd        port -> result [{port, text, reply}] of the ports with a session
//   /query_port_info   info_type (ICCID, IMEI, IMSI, NUMBER, TYPE; all if left out), port -> result
// Seed: gateway-seed.txt beside this file, lines "port N ICCID IMEI IMSI NUMBER TYPE" ("-" = none) and
// "incoming SMS_ID PORT NUMBER DATE TIME STATUS TEXT...".
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatewayStub {
    static final String REALM = "gateway";
    static String user, password;
    static final Set<String> nonces = new HashSet<>();
    static final Map<Long, Map<String, Object>> ports = new LinkedHashMap<>(), ussd = new TreeMap<>();
    static final List<Map<String, Object>> incoming = new ArrayList<>(), records = new ArrayList<>();
    static long tasks;

    public static void main(String[] args) throws Exception {
        user = args[1];
        password = args[2];
        Path here = Path.of(GatewayStub.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        for (String line : Files.readAllLines(here.resolveSibling("gateway-seed.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", line.startsWith("incoming") ? 8 : 7);
            if (f[0].equals("port")) {
                ports.put(Long.valueOf(f[1]), map("port", Long.valueOf(f[1]), "iccid", none(f[2]), "imei", none(f[3]),
                        "imsi", none(f[4]), "number", none(f[5]), "type", none(f[6])));
            } else if (f[0].equals("incoming")) {
                incoming.add(map("sms_id", Long.valueOf(f[1]), "port", Long.valueOf(f[2]), "number", f[3],
                        "time", f[4] + " " + f[5], "status", f[6], "text", f[7]));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", GatewayStub::handle);
        server.start();
        System.out.println("GatewayStub: SMS gateway stand-in on http://127.0.0.1:" + args[0] + "/");
    }

    static void handle(HttpExchange x) throws IOException {
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), path = x.getRequestURI().getPath();
        if (!authorised(x)) {
            String nonce = String.format("%032x", new BigInteger(128, new SecureRandom()));
            nonces.add(nonce);
            x.getResponseHeaders().set("WWW-Authenticate", "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + nonce + "\", algorithm=MD5");
            x.sendResponseHeaders(401, -1);
            x.close();
            System.out.println(path + " -> 401");
            return;
        }
        Map<String, Object> answer;
        try {
            Json json = new Json(body);
            @SuppressWarnings("unchecked")
            Map<String, Object> in = body.isBlank() ? Map.of() : (Map<String, Object>) json.value();
            if (json.i < body.length() && !body.substring(json.i).isBlank()) throw new IllegalArgumentException("text after the JSON");
            answer = answer(path, in);
        } catch (RuntimeException e) {
            answer = map("error_code", 1L, "error_msg", "bad request: " + e);
        }
        byte[] out = Json.write(answer == null ? map("error_code", 2L, "error_msg", "unknown path") : answer).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        x.getResponseBody().write(out);
        x.close();
        System.out.println(path + " -> " + new String(out, StandardCharsets.UTF_8));
    }

    static boolean authorised(HttpExchange x) {
        String h = x.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Digest ")) return false;
        Map<String, String> f = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]+))").matcher(h.substring(7));
        while (m.find()) f.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        if (!user.equals(f.get("username")) || !nonces.contains(f.get("nonce")) || !"auth".equals(f.get("qop"))
                || !x.getRequestURI().toString().equals(f.get("uri"))) return false;
        String ha1 = md5(user + ":" + REALM + ":" + password), ha2 = md5(x.getRequestMethod() + ":" + f.get("uri"));
        return md5(ha1 + ":" + f.get("nonce") + ":" + f.get("nc") + ":" + f.get("cnonce") + ":auth:" + ha2).equalsIgnoreCase(f.get("response"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> answer(String path, Map<String, Object> in) {
        switch (path) {
            case "/send_sms": {
                String text = (String) in.get("text");
                List<Object> params = list(in, "param"), use = list(in, "port");
                if (use == null) use = new ArrayList<>(ports.keySet().stream().filter(GatewayStub::hasSim).toList());
                if (text == null || params == null || params.isEmpty() || use.isEmpty() || use.stream().anyMatch(p -> !(p instanceof Long))
                        || params.stream().anyMatch(p -> !(p instanceof Map) || ((Map<?, ?>) p).get("number") == null))
                    return map("error_code", 1L, "error_msg", "text, param [{number}] and whole port numbers are required");
                long task = ++tasks;
                for (int i = 0; i < params.size(); i++) {
                    Map<String, Object> p = (Map<String, Object>) params.get(i);
                    Long port = (Long) use.get(i % use.size());
                    records.add(map("id", records.size() + 1L, "task_id", task, "number", p.get("number"), "user_id", p.get("user_id"),
                            "port", port, "text", fill(text, list(p, "text_param")), "status", hasSim(port) ? "sent" : "queued", "time", now()));
                }
                return map("error_code", 0L, "task_id", task, "count", (long) params.size());
            }
            case "/query_sms_result":
                return map("error_code", 0L, "result", find(in, records, "number", "port", "user_id"));
            case "/query_sms_deliver_status": {
                List<Object> result = new ArrayList<>();
                for (Object o : find(in, records, "number", "port")) {
                    Map<String, Object> r = new LinkedHashMap<>((Map<String, Object>) o);
                    if (!r.remove("status").equals("sent")) continue;
                    r.remove("text");
                    r.put("status", "delivered");
                    result.add(r);
                }
                return map("error_code", 0L, "result", result);
            }
            case "/query_incoming_sms": {
                long from = in.get("sms_id") == null ? 0 : (Long) in.get("sms_id");
                String flag = in.get("flag") == null ? "ALL" : (String) in.get("flag");
                List<Object> result = new ArrayList<>();
                for (Map<String, Object> r : incoming)
                    if ((Long) r.get("sms_id") >= from && (flag.equals("ALL") || flag.equalsIgnoreCase((String) r.get("status")))) result.add(r);
                return map("error_code", 0L, "result", result);
            }
            case "/query_sms_in_queue":
                return map("error_code", 0L, "in_queue", records.stream().filter(r -> r.get("status").equals("queued")).count());
            case "/stop_sms": {
                Long task = (Long) in.get("task_id");
                if (task == null || task < 1 || task > tasks) return map("error_code", 2L, "error_msg", "no such task");
                long stopped = 0;
                for (Map<String, Object> r : records)
                    if (r.get("task_id").equals(task) && r.get("status").equals("queued")) {
                        r.put("status", "stopped");
                        stopped++;
                    }
                return map("error_code", 0L, "task_id", task, "stopped", stopped);
            }
            case "/send_ussd": {
                String text = (String) in.get("text"), command = in.get("command") == null ? "SEND" : (String) in.get("command");
                List<Object> use = list(in, "port"), accepted = new ArrayList<>(), failed = new ArrayList<>();
                if (use == null || !(command.equals("CANCEL") || command.equals("SEND") && text != null))
                    return map("error_code", 1L, "error_msg", "port, and command SEND with text or CANCEL, are required");
                for (Object port : use) {
                    if (command.equals("CANCEL")) ussd.remove(port);
                    else if (hasSim(port)) ussd.put((Long) port, map("port", port, "text", text, "reply", "reply to " + text));
                    else {
                        failed.add(port);
                        continue;
                    }
                    accepted.add(port);
                }
                return map("error_code", 0L, "port", accepted, "failed", failed);
            }
            case "/query_ussd":
                return map("error_code", 0L, "result", find(in, new ArrayList<>(ussd.values()), "port"));
            case "/query_port_info": {
                List<Object> types = list(in, "info_type"), result = new ArrayList<>();
                for (Object o : find(in, new ArrayList<>(ports.values()), "port")) {
                    Map<String, Object> port = (Map<String, Object>) o, r = map("port", port.get("port"));
                    for (String k : List.of("iccid", "imei", "imsi", "number", "type"))
                        if (types == null || types.contains(k.toUpperCase())) r.put(k, port.get(k));
                    result.add(r);
                }
                return map("error_code", 0L, "result", result);
            }
            default:
                return null;
        }
    }

    /** The rows whose time lies in [time_after, time_before] and whose value for each key is in that list of the request. */
    static List<Object> find(Map<String, Object> in, List<Map<String, Object>> rows, String... keys) {
        String after = (String) in.get("time_after"), before = (String) in.get("time_before");
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            boolean match = (after == null || r.get("time").toString().compareTo(after) >= 0)
                    && (before == null || r.get("time").toString().compareTo(before) <= 0);
            for (String k : keys) match &= list(in, k) == null || list(in, k).contains(r.get(k));
            if (match) result.add(r);
        }
        return result;
    }

    static String fill(String text, List<Object> values) {
        StringBuilder b = new StringBuilder();
        int from = 0, at, k = 0;
        while (values != null && k < values.size() && (at = text.indexOf("#param#", from)) >= 0) {
            b.append(text, from, at).append(values.get(k++));
            from = at + "#param#".length();
        }
        return b.append(text.substring(from)).toString();
    }

    static boolean hasSim(Object port) {
        return ports.containsKey(port) && !ports.get(port).get("iccid").equals("");
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String key) {
        return (List<Object>) m.get(key);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String none(String s) {
        return s.equals("-") ? "" : s;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A minimal JSON reader (objects as maps, arrays as lists, whole numbers as Long) and writer. */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean object = c == '{';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                while (Character.isWhitespace(s.charAt(i))) i++;
                if (s.charAt(i) == (object ? '}' : ']')) {
                    i++;
                    return object ? m : l;
                }
                while (true) {
                    if (object) {
                        String key = (String) value();
                        while (Character.isWhitespace(s.charAt(i))) i++;
                        if (s.charAt(i++) != ':') throw new IllegalArgumentException("':' expected at " + i);
                        m.put(key, value());
                    } else {
                        l.add(value());
                    }
                    while (Character.isWhitespace(s.charAt(i))) i++;
                    char d = s.charAt(i++);
                    if (d == (object ? '}' : ']')) return object ? m : l;
                    if (d != ',') throw new IllegalArgumentException("',' expected at " + i);
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                for (char d; (d = s.charAt(i++)) != '"'; b.append(d)) {
                    if (d != '\\') continue;
                    d = s.charAt(i++);
                    if (d == 'u') {
                        d = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
                    }
                }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",:]}".indexOf(s.charAt(i)) < 0 && !Character.isWhitespace(s.charAt(i))) i++;
            String w = s.substring(start, i);
            switch (w) {
                case "true": return true;
                case "false": return false;
                case "null": return null;
                default: return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
            }
        }

        static String write(Object o) {
            if (o instanceof String) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : ((String) o).toCharArray())
                    b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                return b.append('"').toString();
            }
            StringJoiner j;
            if (o instanceof Map) {
                j = new StringJoiner(",", "{", "}");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(write(e.getKey()) + ":" + write(e.getValue()));
            } else if (o instanceof List) {
                j = new StringJoiner(",", "[", "]");
                for (Object e : (List<?>) o) j.add(write(e));
            } else {
                return String.valueOf(o);
            }
            return j.toString();
        }
    }
}
