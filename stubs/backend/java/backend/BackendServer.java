// Stand-in for the app's backend server, which can't be had here. A small HTTP server on this
// machine (the port of BuildConfig.BASE_URL) that answers every endpoint the screens call,
// computing each reply from the request and from its own data in stubs/backend/backend-data.json.
// It speaks the app's wire protocol: form fields "data" (encrypted JSON) and "hash" in, an
// encrypted body out.
package backend;

import com.fennotro.BuildConfig;
import com.fennotro.data.Global;
import com.fennotro.data.PKDF2Hashing;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.URLPaths;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    private static final Path DATA = Path.of("stubs/backend/backend-data.json");

    private static final byte[] PLACEHOLDER = placeholder();

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Integer> otpRequests = new HashMap<>();
    private JSONObject db;
    private int counter;

    private interface Endpoint {
        String apply(JSONObject request) throws Exception;
    }

    /** Starts the server with a fresh copy of the data file. */
    public BackendServer() throws IOException {
        reset();
        URI base = URI.create(BuildConfig.BASE_URL);
        server = HttpServer.create(new InetSocketAddress("localhost", base.getPort()), 0);
        server.createContext("/", this::handle);
        route();
        server.start();
    }

    /** Forgets every change the requests made. */
    public synchronized void reset() throws IOException {
        try {
            db = new JSONObject(Files.readString(DATA));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        otpRequests.clear();
        counter = 0;
    }

    /** The live data, for a caller that wants the backend in another state. */
    public JSONObject data() {
        return db;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new BackendServer();
        System.out.println("Backend stand-in listening on " + BuildConfig.BASE_URL);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", PLACEHOLDER);
            } else if (path.equals("/gateway/pay")) {
                send(exchange, 200, "text/html", ("<html><body><h3>Payment for order " + exchange.getRequestURI().getQuery()
                        + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                Endpoint endpoint = endpoints.get(BuildConfig.BASE_URL + path.substring(1));
                if (endpoint == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> form = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                if (contentType != null && contentType.startsWith("multipart/form-data")) {
                    parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), form, files);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), form);
                }
                String reply;
                synchronized (this) {
                    reply = answer(form, files, endpoint);
                }
                send(exchange, 200, "text/plain", Global.encrypt(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private String answer(Map<String, String> form, Map<String, byte[]> files, Endpoint endpoint) throws Exception {
        String plain = Global.decrypt(form.getOrDefault("data", ""));
        if (plain == null || !PKDF2Hashing.generateHash(plain).equals(form.get("hash"))) {
            return ResponseCodes.INVALID_HASH.toString();
        }
        JSONObject request = new JSONObject(plain);
        if (!BuildConfig.API_KEY.equals(request.optString("securityToken"))) {
            return ResponseCodes.INVALID_API_KEY.toString();
        }
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            request.put("file:" + file.getKey(), file.getValue().length);
        }
        try {
            return endpoint.apply(request);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseCodes.SOMETHING_WENT_WRONG.toString();
        }
    }

    private void route() {
        endpoints.put(URLPaths.BALANCE_URL, r -> pick(customer(), "balance", "commission_wallet", "due_balance").toString());
        endpoints.put(URLPaths.USER_DATA_URL, r -> userData().toString());
        endpoints.put(URLPaths.GET_PROFILE_URL, r -> pick(customer(), "kyc_status", "business_name", "email").toString());
        endpoints.put(URLPaths.PAYMENT_GATEWAY_STATUS, r -> db.getJSONObject("gateway_status").toString());
        endpoints.put(URLPaths.OPERATOR_SEARCH, this::operatorSearch);
        endpoints.put(URLPaths.ACTIVATE_SERVICE, this::activateService);
        endpoints.put(URLPaths.GET_OPERATORS, this::operators);
        endpoints.put(URLPaths.DTH_WRONG_RECHARGE, this::dthWrongRecharge);
        endpoints.put(URLPaths.HEAVY_REFRESH, this::heavyRefresh);
        endpoints.put(URLPaths.TRANSACTION_HISTORY_URL, this::transactionHistory);
        endpoints.put(URLPaths.MEMBER_CREDIT_DEBIT_REPORT, r -> creditDebitReport(r, "member"));
        endpoints.put(URLPaths.SELF_CREDIT_DEBIT_REPORT, r -> creditDebitReport(r, "self"));
        endpoints.put(URLPaths.MARK_FUND_PAID, this::markFundPaid);
        endpoints.put(URLPaths.KNOW_YOUR_PAN, this::knowYourPan);
        endpoints.put(URLPaths.PAN_VERIFICATION, this::panVerification);
        endpoints.put(URLPaths.PAN_FIND_INSTANT, this::panFindInstant);
        endpoints.put(URLPaths.GET_PAN_DATA, r -> status("1").put("data", db.getJSONObject("pan_data")).toString());
        endpoints.put(URLPaths.GET_PAN_DOCUMENT_LIST, this::panDocumentList);
        endpoints.put(URLPaths.NEW_PAN_APPLICATION, this::newPanApplication);
        endpoints.put(URLPaths.PAN_REPORT, this::panReport);
        endpoints.put(URLPaths.GET_REFER_CODE, r -> pick(db.getJSONObject("refer"), "refer_code", "refer_count", "conditions").toString());
        endpoints.put(URLPaths.SUPPORT_URL, r -> pick(customer(), "customer_support").toString());
        endpoints.put(URLPaths.GET_MIN_AMOUNT, r -> pick(customer(), "fund_request_lock").toString());
        endpoints.put(URLPaths.PHONEPE_QR, this::phonePeQR);
        endpoints.put(URLPaths.PHONEPE_REQUEST, this::phonePeRequest);
        endpoints.put(URLPaths.BHOJWAL_GATEWAY_ORDER, this::gatewayOrder);
        endpoints.put(URLPaths.GET_UPI_APPS, r -> db.getJSONArray("upi_apps").toString());
        endpoints.put(URLPaths.CHECK_EMAIL_ID_URL, r -> (contains(db.getJSONArray("emails"), r.getString("email").trim().toLowerCase(Locale.ROOT))
                ? ResponseCodes.EXISTS : ResponseCodes.DOES_NOT_EXIST).toString());
        endpoints.put(URLPaths.GENERATE_EMAIL_OTP, this::emailOtp);
    }

    private JSONObject customer() throws JSONException {
        return db.getJSONObject("customer");
    }

    private JSONObject userData() throws JSONException {
        JSONObject c = customer();
        JSONArray active = new JSONArray();
        JSONArray ids = db.getJSONArray("active_services");
        for (int i = 0; i < ids.length(); i++) {
            active.put(new JSONObject().put("service_id", ids.get(i)));
        }
        return new JSONObject()
                .put("customer_details", pick(c, "first_name", "last_name", "customer_display_id", "mobile", "customer_type", "email",
                        "business_name", "money_transfer_status", "aeps_status"))
                .put("notifications", db.getJSONArray("notifications"))
                .put("services", db.getJSONArray("services"))
                .put("refer_earn", pick(db.getJSONObject("refer"), "status"))
                .put("sliders", db.getJSONArray("sliders"))
                .put("active_services", active);
    }

    private String operatorSearch(JSONObject r) throws JSONException {
        String text = r.getString("string").trim().toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        for (JSONObject operator : each(db.getJSONArray("operators"))) {
            JSONObject service = service(operator.getString("service_id"));
            if (!text.isEmpty() && operator.getString("operator_name").toLowerCase(Locale.ROOT).contains(text) && service.getString("status").equals("1")) {
                found.put(pick(operator, "service_id", "operator_id", "operator_name", "icon")
                        .put("service", service.getString("service")).put("type", service.getString("type")));
            }
        }
        return found.toString();
    }

    private JSONObject service(String id) throws JSONException {
        for (JSONObject service : each(db.getJSONArray("services"))) {
            if (service.getString("service_id").equals(id)) {
                return service;
            }
        }
        return null;
    }

    private String activateService(JSONObject r) throws JSONException {
        JSONArray asked = new JSONArray(r.getString("auth"));
        JSONArray active = db.getJSONArray("active_services");
        int added = 0;
        for (int i = 0; i < asked.length(); i++) {
            String id = String.valueOf(asked.getInt(i));
            JSONObject service = service(id);
            if (service != null && service.getString("status").equals("1") && !service.getString("is_default").equals("1") && !contains(active, id)) {
                active.put(id);
                added++;
            }
        }
        return added > 0 ? status("1").put("message", added + " service(s) activated").toString()
                : status("0").put("message", "No new service to activate").toString();
    }

    private String operators(JSONObject r) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject operator : each(db.getJSONArray("operators"))) {
            if (operator.getString("service_id").equals(r.getString("service_id"))) {
                list.put(pick(operator, "operator_id", "operator_name", "icon"));
            }
        }
        return list.length() == 0 ? "1" : list.toString();
    }

    private String dthWrongRecharge(JSONObject r) throws JSONException {
        String incorrect = r.getString("incorrect_number"), correct = r.getString("correct_number");
        if (incorrect.isEmpty() || correct.isEmpty() || incorrect.equals(correct) || r.getString("description").isEmpty()) {
            return "0";
        }
        for (JSONObject txn : each(db.getJSONArray("transactions"))) {
            if (txn.getString("number").equals(incorrect) && txn.getString("operator_id").equals(r.getString("operator_id"))) {
                txn.put("dispute", "Wrong number, should be " + correct + ": " + r.getString("description"));
                return ResponseCodes.SUCCESS.toString();
            }
        }
        return "3";
    }

    private String heavyRefresh(JSONObject r) throws JSONException {
        for (JSONObject c : each(db.getJSONArray("dth_customers"))) {
            if (c.getString("operator_id").equals(r.getString("operator_id")) && c.getString("number").equals(r.getString("number"))) {
                return status("1").put("desc", "Heavy refresh sent to the set top box").put("customerName", c.getString("customer_name")).toString();
            }
        }
        return status("0").put("message", "No customer with this number at this operator").toString();
    }

    private String transactionHistory(JSONObject r) throws JSONException {
        String number = r.optString("number"), rechargeId = r.optString("recharge_id");
        JSONArray list = new JSONArray();
        JSONArray all = db.getJSONArray("transactions");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject txn = all.getJSONObject(i);
            if ((!number.isEmpty() && !txn.getString("number").equals(number)) || (!rechargeId.isEmpty() && !txn.getString("txn_id").equals(rechargeId))) {
                continue;
            }
            JSONObject operator = operator(txn.getString("operator_id"));
            JSONObject row = new JSONObject(txn.toString())
                    .put("operator_name", operator.getString("operator_name")).put("icon", operator.getString("icon"))
                    .put("service", service(operator.getString("service_id")).getString("service"));
            list.put(row);
        }
        return list.toString();
    }

    private JSONObject operator(String id) throws JSONException {
        for (JSONObject operator : each(db.getJSONArray("operators"))) {
            if (operator.getString("operator_id").equals(id)) {
                return operator;
            }
        }
        throw new IllegalArgumentException("no operator " + id);
    }

    private String creditDebitReport(JSONObject r, String report) throws JSONException {
        String name = r.getString("name_mobile").trim().toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (JSONObject transfer : each(db.getJSONArray("fund_transfers"))) {
            String who = transfer.optString("transferer_name", transfer.optString("downline_customer")).toLowerCase(Locale.ROOT);
            if (transfer.getString("report").equals(report) && inRange(transfer.getString("transfer_date"), r)
                    && (name.isEmpty() || who.contains(name) || transfer.optString("mobile").contains(name))) {
                JSONObject row = new JSONObject(transfer.toString());
                row.remove("report");
                list.put(row);
            }
        }
        return list.toString();
    }

    private static boolean inRange(String dateTime, JSONObject r) throws JSONException {
        String day = dateTime.substring(0, 10), from = r.optString("from_date"), to = r.optString("to_date");
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    private String markFundPaid(JSONObject r) throws JSONException {
        for (JSONObject transfer : each(db.getJSONArray("fund_transfers"))) {
            if (transfer.getString("fund_transfer_id").equals(r.getString("fund_transfer_id"))) {
                if (transfer.optString("is_advance").equals("1") && transfer.optString("payment_status").equals("1")) {
                    transfer.put("payment_status", "2");
                    return status("1").put("message", "Transfer " + transfer.getString("fund_transfer_id") + " marked as paid").toString();
                }
                return status("0").put("message", "This transfer is already paid").toString();
            }
        }
        return status("0").put("message", "Transfer not found").toString();
    }

    private JSONObject panHolder(String key, String value) throws JSONException {
        for (JSONObject holder : each(db.getJSONArray("pan_holders"))) {
            if (holder.getString(key).equalsIgnoreCase(value.trim())) {
                return holder;
            }
        }
        return null;
    }

    private String knowYourPan(JSONObject r) throws JSONException {
        JSONObject holder = panHolder("aadhaar_number", r.getString("aadhaar_number"));
        String dob = r.getString("date_of_birth");
        if (holder == null || !holder.getString("name").equalsIgnoreCase(r.getString("name").trim())
                || (!dob.isEmpty() && !dob.equals(holder.getString("date_of_birth")))) {
            return status("0").put("message", "No PAN found for these details").toString();
        }
        return status("1").put("message", "PAN of " + holder.getString("name") + " is " + holder.getString("pan_number")).toString();
    }

    private String panVerification(JSONObject r) throws JSONException {
        JSONObject holder = panHolder("pan_number", r.getString("pan_number"));
        return holder == null ? status("0").put("message", "PAN not found").toString()
                : status("1").put("message", "PAN verified").put("op_ref", holder.getString("name")).toString();
    }

    private String panFindInstant(JSONObject r) throws JSONException {
        JSONObject holder = panHolder("aadhaar_number", r.getString("aadhaar_number"));
        return holder == null ? status("0").put("message", "No PAN is linked to this Aadhaar").toString()
                : status("1").put("message", "PAN found").put("op_ref", holder.getString("pan_number")).toString();
    }

    private String panDocumentList(JSONObject r) throws JSONException {
        JSONObject documents = db.getJSONObject("pan_documents").optJSONObject(r.getString("category_id"));
        return documents == null ? status("0").put("message", "No documents are listed for this category").toString()
                : status("1").put("data", documents).toString();
    }

    private String newPanApplication(JSONObject r) throws JSONException {
        boolean correction = r.getString("app_type").equals("CORRECTION");
        for (String part : new String[]{"passport_photo", "sign_photo", "aadhaar_front", "aadhaar_back", correction ? "pan_image" : "passport_photo"}) {
            if (!r.has("file:" + part)) {
                return status("0").put("message", "The " + part.replace('_', ' ') + " is missing").toString();
            }
        }
        String token = "PAN" + (6000 + ++counter);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        JSONObject application = new JSONObject(r.toString()).put("token", token).put("status", "3").put("acknowledgement_no", "")
                .put("application_date", now.substring(0, 10)).put("created_at", now).put("document1", "").put("document2", "").put("remark", "");
        for (String key : new String[]{"securityToken", "comman_token", "customer_id", "firebase_token", "password", "operator_code"}) {
            application.remove(key);
        }
        db.getJSONArray("pan_applications").put(application);
        return status("1").put("message", "Application submitted, token " + token).toString();
    }

    private String panReport(JSONObject r) throws JSONException {
        String txn = r.getString("txn_id").trim(), name = r.getString("name").trim().toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (JSONObject application : each(db.getJSONArray("pan_applications"))) {
            if (inRange(application.getString("created_at"), r) && (txn.isEmpty() || application.getString("token").equalsIgnoreCase(txn))
                    && (name.isEmpty() || application.getString("name_on_card").toLowerCase(Locale.ROOT).contains(name))) {
                list.put(application);
            }
        }
        return list.length() == 0 ? status("0").put("message", "No PAN applications found").toString() : status("1").put("data", list).toString();
    }

    private String belowMinimum(String amount) throws JSONException {
        BigDecimal value;
        try {
            value = new BigDecimal(amount);
        } catch (NumberFormatException e) {
            return "Invalid amount";
        }
        String minimum = customer().getString("fund_request_lock");
        return value.compareTo(new BigDecimal(minimum)) < 0 ? "Minimum amount is " + new BigDecimal(minimum).stripTrailingZeros().toPlainString() : null;
    }

    private String phonePeQR(JSONObject r) throws JSONException {
        String amount = r.getString("amount"), refused = belowMinimum(amount);
        if (refused != null) {
            return status("0").put("message", refused).toString();
        }
        String order = "QR" + (7000 + ++counter);
        String payment = "upi://pay?pa=" + db.getJSONObject("phonepe").getString("upi_vpa") + "&pn=" + customer().getString("business_name").replace(" ", "%20")
                + "&am=" + amount + "&cu=INR&tr=" + order;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(payment, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            return status("1").put("data", new JSONObject().put("qr_data", Base64.getEncoder().encodeToString(png(image)))).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String phonePeRequest(JSONObject r) throws JSONException {
        String refused = belowMinimum(r.getString("amount"));
        if (refused != null) {
            return status("0").put("message", refused).toString();
        }
        JSONObject phonePe = db.getJSONObject("phonepe");
        return status("1").put("data", pick(phonePe, "mid", "salt", "index").put("order_id", "PP" + (8000 + ++counter))
                .put("callback_url", BuildConfig.BASE_URL + "phonepe_callback")).toString();
    }

    private String gatewayOrder(JSONObject r) throws JSONException {
        String amount = r.getString("amount"), refused = belowMinimum(amount);
        if (refused != null) {
            return status("0").put("message", refused).toString();
        }
        return status("1").put("url", BuildConfig.BASE_URL + "gateway/pay?order=GW" + (9000 + ++counter) + "&amount=" + amount).toString();
    }

    private String emailOtp(JSONObject r) throws JSONException {
        String email = r.getString("email").trim().toLowerCase(Locale.ROOT);
        if (email.isEmpty()) {
            return "2";
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[a-z]{2,}")) {
            return "1";
        }
        if (contains(db.getJSONArray("company_domains"), email.substring(email.indexOf('@') + 1)) && !contains(db.getJSONArray("company_emails"), email)) {
            return "3";
        }
        int requests = otpRequests.merge(email, 1, Integer::sum);
        if (requests > 3) {
            return "0";
        }
        return String.valueOf(100000 + new SecureRandom().nextInt(900000));
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            if (from.has(key)) {
                out.put(key, from.get(key));
            }
        }
        return out;
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static Iterable<JSONObject> each(JSONArray array) throws JSONException {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static byte[] placeholder() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE3ECF6));
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(0x1A4E8A));
        g.fillOval(12, 12, 40, 40);
        g.dispose();
        try {
            return png(image);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void parseForm(String body, Map<String, String> form) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            if (headers.contains("filename=\"")) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
