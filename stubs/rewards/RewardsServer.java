/*
 * Stand-in for the rewards service that every screen of the app posts to (Helpers.Config.URL, path
 * /PartnersLogin/API/Auth.php), which can't be had here. A plain JDK HTTP server on 127.0.0.1: it
 * loads its partners, packages, customers, redemption codes and invoices from rewards-data.json
 * beside it, keeps its state in memory for the life of the process, and answers each request (a JSON
 * array holding one object) from that state. Start it alone, from the project folder, after a build:
 *   java -cp target/classes:<android-all jar, for org.json> rewards.RewardsServer <port, 0 = any>
 */
package rewards;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsServer implements HttpHandler {
    static final String DATA = "stubs/rewards/rewards-data.json";
    static final long DAY = 24L * 60 * 60 * 1000;
    /** An invoice older than this can no longer be cancelled. */
    static final long CANCELLATION_WINDOW = 14 * DAY;

    final HttpServer server;
    final int minimumPurchase;
    final Map<String, JSONObject> partners = new HashMap<>();
    final Map<String, JSONObject> customers = new HashMap<>();
    final Map<String, JSONObject> codes = new HashMap<>();
    final List<JSONObject> packages = new ArrayList<>();
    final List<JSONObject> invoices = new ArrayList<>();
    /** PackageID named by an AddPoints enquiry, by partner and invoice, until the confirming call. */
    final Map<String, String> heldPackages = new HashMap<>();

    public RewardsServer(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        minimumPurchase = data.getInt("minimumPurchase");
        index(data.getJSONArray("partners"), "Username", partners);
        index(data.getJSONArray("customers"), "Key", customers);
        index(data.getJSONArray("redemptions"), "Code", codes);
        JSONArray list = data.getJSONArray("packages");
        for (int i = 0; i < list.length(); i++) {
            packages.add(list.getJSONObject(i));
        }
        list = data.getJSONArray("invoices");
        for (int i = 0; i < list.length(); i++) {
            JSONObject invoice = list.getJSONObject(i);
            invoices.add(invoice.put("Time", System.currentTimeMillis() - invoice.getInt("DaysAgo") * DAY));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/PartnersLogin/API/Auth.php", this);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        RewardsServer rewards = new RewardsServer(Integer.parseInt(args[0]));
        System.out.println("Listening at " + rewards.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/PartnersLogin/API/Auth.php";
    }

    public void stop() {
        server.stop(0);
    }

    /** A customer's points balance. */
    public synchronized int points(String customerKey) throws JSONException {
        return customers.get(customerKey).getInt("Points");
    }

    static void index(JSONArray list, String key, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            into.put(list.getJSONObject(i).getString(key), list.getJSONObject(i));
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String reply;
        try {
            reply = answer(new JSONArray(body.toString("UTF-8")).getJSONObject(0)).toString();
        } catch (JSONException e) {
            reply = error("Bad request: " + e.getMessage()).toString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    JSONArray answer(JSONObject request) throws JSONException {
        JSONObject partner = partners.get(request.optString("Username"));
        if (partner == null || !partner.getString("Password").equals(request.optString("Password"))) {
            return error("Wrong username or password");
        }
        boolean confirmed = "1".equals(request.optString("Confirmed"));
        switch (request.optString("TransactionType")) {
            case "AUTH":
                JSONArray names = new JSONArray();
                for (JSONObject p : packages) {
                    names.put(new JSONObject().put("ID", p.getString("ID")).put("name", p.getString("name")));
                }
                return reply(new JSONObject().put("Welcome", partner.getString("Name")).put("Packages", names.toString()));
            case "AddPoints":
                return addPoints(partner.getString("Username"), request, confirmed);
            case "Redemption":
                return redemption(partner.getString("Username"), request, confirmed);
            case "Cancellation":
                return cancellation(partner.getString("Username"), request, confirmed);
            default:
                return error("Unknown TransactionType");
        }
    }

    JSONArray addPoints(String partner, JSONObject request, boolean confirmed) throws JSONException {
        JSONObject customer = customers.get(request.optString("CustomerKey"));
        String invoiceId = request.optString("InvoiceID");
        if (customer == null) {
            return error("Customer key not found");
        }
        if (invoice(partner, invoiceId) != null) {
            return error("Invoice number already exists");
        }
        int amount = request.getInt("InvoiceAmount");
        if (amount < minimumPurchase) {
            return error("The invoice amount is less than the minimum purchases");
        }
        String held = partner + "/" + invoiceId;
        if (request.has("PackageID")) {
            heldPackages.put(held, request.getString("PackageID"));
        }
        int points = amount * rate(heldPackages.get(held)) / 100;
        JSONObject reply = new JSONObject().put("Points", String.valueOf(points)).put("CustomerName", customer.getString("Name"));
        if (!confirmed) {
            return reply(reply.put("Success", "Points can be added"));
        }
        heldPackages.remove(held);
        JSONObject invoice = record(partner, invoiceId, customer, amount, points);
        return reply(reply.put("Success", "Points added").put("TransactionID", invoice.getString("TransactionID")));
    }

    JSONArray redemption(String partner, JSONObject request, boolean confirmed) throws JSONException {
        JSONObject code = codes.get(request.optString("RedemptionCode"));
        if (code == null || code.optBoolean("Used")) {
            return error("The RedemptionCode is invalid");
        }
        JSONObject customer = customers.get(code.getString("Customer"));
        if (!confirmed) {
            return reply(new JSONObject().put("CustomerName", customer.getString("Name")).put("RedemptionAmount", code.getString("Amount")));
        }
        String invoiceId = request.optString("InvoiceID");
        if (invoice(partner, invoiceId) != null) {
            return error("Invoice number already exists");
        }
        int amount = request.getInt("InvoiceAmount");
        int paid = request.getInt("PaidAmount");
        if (paid + code.getInt("Amount") < amount) {
            return error("Paid amount is less than the invoice value");
        }
        code.put("Used", true);
        record(partner, invoiceId, customer, amount, paid * rate(request.optString("PackageID")) / 100)
                .put("Code", code.getString("Code"));
        return reply(new JSONObject().put("Success", "Redemption Success"));
    }

    JSONArray cancellation(String partner, JSONObject request, boolean confirmed) throws JSONException {
        JSONObject invoice = invoice(partner, request.optString("InvoiceID"));
        if (invoice == null) {
            return error("Please enter your invoice number");
        }
        if (invoice.optBoolean("Cancelled")) {
            return error("The invoice was canceled before");
        }
        if (System.currentTimeMillis() - invoice.getLong("Time") > CANCELLATION_WINDOW) {
            return error("This invoice has expired");
        }
        JSONObject customer = customers.get(invoice.getString("Customer"));
        JSONObject code = codes.get(invoice.optString("Code"));
        if (confirmed) {
            invoice.put("Cancelled", true);
            int returned = code == null ? 0 : code.getInt("Points");
            customer.put("Points", customer.getInt("Points") - invoice.getInt("Points") + returned);
            return reply(new JSONObject().put("Success", "Cancellation Success"));
        }
        JSONArray reply = reply(new JSONObject().put("Client", customer.getString("Name"))
                .put("Invoice value", invoice.getString("Amount")).put("Canceled", invoice.getString("Points")));
        if (code != null) {
            reply.put(new JSONObject().put("Exchange value", code.getString("Amount")).put("Returned", code.getString("Points")));
        }
        return reply;
    }

    /** Records a sale: the invoice, with the points it earned added to the customer's balance. */
    JSONObject record(String partner, String invoiceId, JSONObject customer, int amount, int points) throws JSONException {
        JSONObject invoice = new JSONObject().put("Partner", partner).put("InvoiceID", invoiceId)
                .put("Customer", customer.getString("Key")).put("Amount", String.valueOf(amount))
                .put("Points", String.valueOf(points)).put("Time", System.currentTimeMillis())
                .put("TransactionID", String.valueOf(invoices.size() + 1));
        invoices.add(invoice);
        customer.put("Points", customer.getInt("Points") + points);
        return invoice;
    }

    JSONObject invoice(String partner, String invoiceId) throws JSONException {
        for (JSONObject invoice : invoices) {
            if (invoice.getString("Partner").equals(partner) && invoice.getString("InvoiceID").equals(invoiceId)) {
                return invoice;
            }
        }
        return null;
    }

    /** The rate, in points per 100, of the package with this ID, or of the first package. */
    int rate(String packageId) throws JSONException {
        for (JSONObject p : packages) {
            if (p.getString("ID").equals(packageId)) {
                return p.getInt("rate");
            }
        }
        return packages.get(0).getInt("rate");
    }

    static JSONArray reply(JSONObject object) {
        return new JSONArray().put(object);
    }

    static JSONArray error(String message) {
        try {
            return reply(new JSONObject().put("Error", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
