// A stand-in for the clinic app's web server (Login.serverIp) and for the SMS push address that
// ClinicMaster calls. It is for tests and manual runs only, not a product: JDK classes only, data in
// memory, lost when it stops.
//
// Run:   java stubs/AppServerStub.java PORT [SEED_FOLDER]
// It listens on 127.0.0.1:PORT. SEED_FOLDER (default "stubs", relative to the working directory, so
// run it from the repository root or pass the folder) holds the seed files, each a tab-separated
// table whose first line names the columns:
//   app-specialisations.tsv  SpecialisationID, SpecialisationName
//   app-countries.tsv        id, name, countrycode   (ids 1..n in list order; 101 = India, 91)
//   app-states.tsv           id, country_id, name    (India's ids 1..n in list order; 22 = Maharashtra)
//   app-clinics.tsv          store_id, db_name and the profile fields of getuserdeatilbyid/
//   app-users.tsv            Email, Password, role (doctor|assistant), store_id
//   app-medicines.tsv        db_name, MedicineName, CompanyName, Balance, ExpiryDate (yyyy-MM-dd), BatchNo
// Form bodies and query strings are both read (UTF-8). Every request line and every SMS is printed.
// GET /sms/ lists the recorded SMS messages (for tests).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServerStub {

    /** The password that ClinicMaster mails to a newly registered doctor. */
    static final String DEFAULT_PASSWORD = "YOUR_DEFAULT_PASSWORD";
    static final String[] PROFILE_KEYS = {"Name", "Middle_Name", "Last_Name", "ClinicName", "Qualification",
            "Registration_no", "Email", "mobile", "Landline_no", "INTime", "OUTTime", "Country", "CountryID",
            "State", "StateID", "City", "PinCode", "ClinicAddress", "Specilization", "PackageType"};
    static final String[] UPDATABLE_KEYS = {"Qualification", "Landline_no", "Specilization", "mobile", "INTime",
            "OUTTime", "CountryID", "StateID", "City", "PinCode", "ClinicAddress"};

    static List<Map<String, String>> specialisations, countries, states, clinics, users, medicines;
    static final List<Map<String, String>> sms = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path seed = Path.of(args.length > 1 ? args[1] : "stubs");
        specialisations = read(seed.resolve("app-specialisations.tsv"));
        countries = read(seed.resolve("app-countries.tsv"));
        states = read(seed.resolve("app-states.tsv"));
        clinics = read(seed.resolve("app-clinics.tsv"));
        users = read(seed.resolve("app-users.tsv"));
        medicines = read(seed.resolve("app-medicines.tsv"));
        // The default executor runs every exchange on one thread, so the lists need no locking.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", AppServerStub::handle);
        server.start();
        System.out.println("AppServerStub listening on http://127.0.0.1:" + port + "/ with seed " + seed.toAbsolutePath());
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            System.out.println(ex.getRequestMethod() + " " + path);
            Map<String, String> p = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            int status = 200;
            String body;
            switch (path.replaceAll("^/+|/+$", "")) {
                case "getspilization": body = array(specialisations, "SpecialisationID", "SpecialisationName"); break;
                case "getcuntery": body = array(countries, "id", "name", "countrycode"); break;
                case "getsatelist": body = array(where(states, "country_id", p.get("sate_id")), "id", "name"); break;
                case "checkemailreg":
                    body = obj("email", "" + where(clinics, "Email", p.get("Email")).size(),
                            "registration_no", "" + where(clinics, "Registration_no", p.get("Registration_no")).size());
                    break;
                case "registermobileapp": body = register(p); break;
                case "getuserdeatilbyid": body = profile(p.get("store_id")); break;
                case "updateprofileuser": body = update(p); break;
                case "expiremediciname": body = expired(p.get("db_name")); break;
                case "login": body = login(p); break;
                case "pushsms.php":
                    sms.add(pick(p, "username", "sender", "to", "message", "priority"));
                    System.out.println("SMS to " + p.get("to") + ": " + p.get("message"));
                    body = "OK";
                    break;
                case "sms": body = array(sms, "username", "sender", "to", "message", "priority"); break;
                default: status = 404; body = "Not found: " + path;
            }
            send(ex, status, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "Error: " + e);
        } finally {
            ex.close();
        }
    }

    static String register(Map<String, String> p) {
        String email = p.getOrDefault("Email", "").trim();
        if (!where(clinics, "Email", email).isEmpty() || !where(users, "Email", email).isEmpty()) {
            return obj("status", "0");
        }
        String storeId = "" + (clinics.stream().mapToInt(c -> Integer.parseInt(c.get("store_id"))).max().orElse(0) + 1);
        Map<String, String> clinic = new LinkedHashMap<>(p);
        clinic.put("store_id", storeId);
        clinic.put("db_name", "clinic_" + storeId);
        clinic.put("Email", email);
        // ClinicMaster registers trials only and sends PackageType "0"; MyProfile shows "T" as Standard.
        if ("0".equals(clinic.get("PackageType"))) clinic.put("PackageType", "T");
        clinics.add(clinic);
        users.add(map("Email", email, "Password", DEFAULT_PASSWORD, "role", "doctor", "store_id", storeId));
        System.out.println("Registered clinic " + storeId + " (clinic_" + storeId + "), doctor " + email);
        return obj("status", "1");
    }

    static String profile(String storeId) {
        List<Map<String, String>> found = where(clinics, "store_id", storeId);
        if (found.isEmpty()) return "null";
        Map<String, String> out = pick(found.get(0), PROFILE_KEYS);
        out.put("Country", nameOf(countries, out.get("CountryID")));
        out.put("State", nameOf(states, out.get("StateID")));
        return json(out);
    }

    static String update(Map<String, String> p) {
        List<Map<String, String>> found = where(clinics, "store_id", p.get("store_id"));
        if (found.isEmpty()) return obj("status", "0");
        for (String key : UPDATABLE_KEYS) {
            if (p.containsKey(key)) found.get(0).put(key, p.get(key));
        }
        return obj("status", "1");
    }

    static String expired(String dbName) {
        LocalDate today = LocalDate.now();
        List<Map<String, String>> rows = where(medicines, "db_name", dbName).stream()
                .filter(m -> LocalDate.parse(m.get("ExpiryDate")).isBefore(today))
                .collect(Collectors.toList());
        return rows.isEmpty() ? "null" : array(rows, "MedicineName", "CompanyName", "Balance", "ExpiryDate", "BatchNo");
    }

    static String login(Map<String, String> p) {
        for (Map<String, String> u : where(users, "Email", p.get("Email"))) {
            if (u.get("Password").equals(p.get("Password"))) {
                String dbName = where(clinics, "store_id", u.get("store_id")).get(0).get("db_name");
                return obj("status", "1", "role", u.get("role"), "store_id", u.get("store_id"), "db_name", dbName);
            }
        }
        return obj("status", "0");
    }

    // ---- small helpers: seed tables, form decoding, JSON text ----

    static List<Map<String, String>> read(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, UTF_8);
        String[] header = lines.get(0).split("\t", -1);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) row.put(header[i], i < cells.length ? cells[i] : "");
            rows.add(row);
        }
        return rows;
    }

    /** Rows whose column equals value (trimmed, ignoring case); none for a null value. */
    static List<Map<String, String>> where(List<Map<String, String>> rows, String column, String value) {
        return rows.stream().filter(r -> value != null && value.trim().equalsIgnoreCase(r.get(column)))
                .collect(Collectors.toList());
    }

    static String nameOf(List<Map<String, String>> rows, String id) {
        List<Map<String, String>> found = where(rows, "id", id);
        return found.isEmpty() ? "" : found.get(0).get("name");
    }

    static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) { // a stray '%': keep the text as it came
            return s;
        }
    }

    static Map<String, String> map(String... keysAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** A copy of row with just these keys, in this order; a missing value becomes "". */
    static Map<String, String> pick(Map<String, String> row, String... keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, row.getOrDefault(k, ""));
        return m;
    }

    static String obj(String... keysAndValues) {
        return json(map(keysAndValues));
    }

    static String array(List<Map<String, String>> rows, String... keys) {
        return rows.stream().map(r -> json(pick(r, keys))).collect(Collectors.joining(",", "[", "]"));
    }

    static String json(Map<String, String> m) {
        return m.entrySet().stream().map(e -> quote(e.getKey()) + ":" + quote(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default: b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return b.append('"').toString();
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        boolean isJson = body.startsWith("{") || body.startsWith("[");
        ex.getResponseHeaders().set("Content-Type", (isJson ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
