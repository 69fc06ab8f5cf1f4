/*
 * Stand-in for the app's PHP back end (service_customer.php, service_cart.php, service_general.php,
 * service_genral.php, service_employee.php, service_order.php, service_chat.php), which can't be had
 * here. It answers the requests of RequestInterface from its own in-memory state, loaded fresh from
 * /backend/seed.json by every started server.
 *
 * Seeded logins (e-mail / password):
 *   Customer "Green Leaf Restaurant" (id 1, branches 1 "Green Leaf - Downtown" aid 101 and 2 "Green Leaf - Harbour" aid 102):
 *     greenleaf@example.com / green123
 *   Customer "Blue Bay Cafe" (id 2, one branch 3 "Blue Bay Cafe" aid 103):  bluebay@example.com / blue123
 *   Customer "Sunrise Hotel" (id 3, branches 4, 5, 6, aids 104-106):           sunrise@example.com / sun123
 *   Employee "Asha Admin" (id 1, all rights, admin_type 1, account 201, all customers):  admin@example.com / admin123
 *   Employee "Sam Sales" (id 2, few rights, admin_type 2, account 202, customers 1 and 2): sales@example.com / sales123
 *   Chef "Chef Marco" (SubCustomer; customer 1, branch 1; username chef.marco):     chef@example.com / chef123
 * Drivers 21, 22; vehicles 1, 2; stores 1, 2; products 1-10 (categories 1-4).
 *
 * Order status numbers: -1 rejected, 0 cancelled, 1 pending, 2 approved, 3 partially dispatched,
 * 4 dispatched, 5 delivered. Dispatch, return, payment and credit note status: 1 open/pending/issued,
 * 2 delivered/approved/adjusted.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.Store.DMY;
import static backend.Store.DMYY;
import static backend.Store.DMY_TIME;
import static backend.Store.STAMP;
import static backend.Store.YMD;
import static backend.Store.s;

/** The stand-in back end: an HTTP server on 127.0.0.1 routing (file, s) to handlers over a {@link Store}. */
public final class BackEndServer {
    private interface Route {
        Map<String, Object> run(Map<String, String> q);
    }

    private final HttpServer http;
    private final String base;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final byte[] png;

    private BackEndServer(int port) throws IOException {
        String seed = new String(resource("seed.json"), StandardCharsets.UTF_8);
        png = resource("product.png");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            store = new Store(seed, base);
        } catch (RuntimeException e) {
            http.stop(0);
            throw e;
        }
        customerRoutes();
        cartRoutes();
        generalRoutes();
        employeeRoutes();
        orderRoutes();
        chatRoutes();
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with fresh seeded state; port 0 picks any free port. */
    public static BackEndServer start(int port) {
        try {
            return new BackEndServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base URL such as "http://127.0.0.1:8099/". */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start(Integer.getInteger("backend.port", 8099)).baseUrl());
    }

    /** A file kept beside this class: from the classpath, or from the source folder when run from the project. */
    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BackEndServer.class.getResourceAsStream("/backend/" + name)) {
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toByteArray();
            }
        }
        return Files.readAllBytes(new File("stubs/java/backend/" + name).toPath());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = params(ex);
            if (path.contains("/img/")) {
                send(ex, 200, "image/png", png);
            } else if (name.endsWith(".php") && !name.startsWith("service_")) {
                byte[] pdf;
                synchronized (store) {
                    pdf = document(name, q);
                }
                if (pdf == null) send(ex, 404, "text/plain", "No such document".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/pdf", pdf);
            } else if (name.endsWith(".php")) {
                Map<String, Object> out;
                synchronized (store) {
                    Route route = routes.get(name + "?s=" + q.get("s"));
                    try {
                        out = route == null ? fail("Unknown request") : route.run(q);
                    } catch (Store.Fail f) {
                        out = fail(f.getMessage());
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(fail("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** Query-string parameters, plus form fields of a url-encoded body if one is sent. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), q);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) body.write(buf, 0, n);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            parse(new String(body.toByteArray(), StandardCharsets.UTF_8), q);
        return q;
    }

    private static void parse(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    // ---- helpers ----

    private static String p(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(String msg, Object result) {
        return m("ack", 1, "ack_msg", msg, "result", result);
    }

    private static Map<String, Object> fail(String msg) {
        return m("ack", 0, "ack_msg", msg);
    }

    private static Map<String, Object> list(List<?> rows, String what) {
        return rows.isEmpty() ? m("ack", 0, "ack_msg", "No " + what + " found", "result", rows) : ok(rows.size() + " " + what, rows);
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static int toInt(String v) {
        return v.matches("\\d{1,9}") ? Integer.parseInt(v) : 0;
    }

    private static double num(String v, String what) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            throw new Store.Fail("Please enter a valid " + what);
        }
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) if (!s(o, k).isEmpty()) return s(o, k);
        return "";
    }

    /** A JSON item list as {id, qty, price or NaN}, reading the first present key of each group. */
    private static List<double[]> items(String json, String[] idKeys, String[] qtyKeys, String[] priceKeys) {
        List<double[]> out = new ArrayList<>();
        for (JsonElement e : Store.array(json)) {
            if (!e.isJsonObject()) throw new Store.Fail("Invalid item list");
            JsonObject o = e.getAsJsonObject();
            String price = first(o, priceKeys);
            out.add(new double[]{num(first(o, idKeys), "item"), num(first(o, qtyKeys), "quantity"),
                    price.isEmpty() ? Double.NaN : num(price, "price")});
        }
        return out;
    }

    private static final String[] PRODUCT_KEYS = {"pid", "order_item_id", "product_id", "item_id", "id"};
    private static final String[] QTY_KEYS = {"qty", "order_item_qty", "quantity", "item_qty"};
    private static final String[] PRICE_KEYS = {"price", "order_item_selling_price", "selling_price", "item_price"};

    private static final Comparator<Store.Dispatch> BY_DISPATCH_DATE =
            Comparator.comparing((Store.Dispatch d) -> d.date).thenComparingInt(d -> d.id);
    private static final Comparator<Store.Invoice> BY_INVOICE_DATE =
            Comparator.comparing((Store.Invoice i) -> i.date).thenComparingInt(i -> i.id);
    private static final Comparator<Store.CreditNote> BY_NOTE_DATE =
            Comparator.comparing((Store.CreditNote n) -> n.date).thenComparingInt(n -> n.id);

    private static <T> List<T> newest(List<T> rows, Comparator<T> order) {
        List<T> out = new ArrayList<>(rows);
        out.sort(order.reversed());
        return out;
    }

    private static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    private static String enc(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject customerOf(String cid) {
        JsonObject c = store.customer(cid);
        if (c == null) throw new Store.Fail("Customer not found");
        return c;
    }

    private JsonObject employeeOf(String eid) {
        JsonObject e = store.employee(eid);
        if (e == null) throw new Store.Fail("Employee not found");
        return e;
    }

    private void route(String file, int s, Route r) {
        routes.put(file + "?s=" + s, r);
    }

    // ---- views (JSON keys = the Gson field names of the app's models) ----

    private Map<String, Object> productView(Store.Product p, Store.Cart cart) {
        Store.Line inCart = null;
        if (cart != null) for (Store.Line l : cart.lines) if (l.pid == p.id) inCart = l;
        double discount = p.mrp_price - p.selling_price;
        return m("id", p.id, "category_id", p.category_id, "category_name", store.categoryName(p.category_id),
                "product_name", p.product_name, "display_name", p.product_name, "product_code", p.product_code,
                "sku", p.product_code, "barcode_no", p.product_code, "packaging_type", p.packaging_type, "unit_name", p.unit_name,
                "image", p.image, "image_path", p.image, "mrp_price", r2(p.mrp_price), "orignal_price", r2(p.mrp_price),
                "selling_price", r2(p.selling_price), "discount_price", r2(p.selling_price), "discount_amount", r2(discount),
                "discount", p.mrp_price > 0 ? r2(discount * 100 / p.mrp_price) : 0.0, "purchase_price", r2(p.purchase_price),
                "stock_qty", p.stock_qty, "quantity", inCart == null ? 0.0 : inCart.qty,
                "cart_id", inCart == null ? 0 : cart.id, "cid", inCart == null ? 0 : inCart.id, "product_cart_in", inCart == null ? 0 : 1,
                "vat_tax", "0", "vat_tax_name", "", "vat_tax_id", "", "vat_tax_amount", 0.0, "other_tax", 0, "other_tax_amount", 0.0,
                "isExcludingTax", 0, "warranty_period", "", "value", "", "created_date", "");
    }

    private static Map<String, Object> lineView(Store.Line l, int index, int cartId, int orderId, String cid, double stock) {
        return m("id", l.id, "cart_item_id", l.id, "order_item_id", l.pid, "cid", toInt(cid), "display_order", index,
                "cart_id", cartId, "order_id", orderId, "order_item_name", l.name, "image", l.image, "category_name", l.category,
                "order_item_code", l.code, "order_item_original_price", r2(l.mrp), "order_item_selling_price", r2(l.price),
                "order_item_discount", l.mrp > 0 ? r2((l.mrp - l.price) * 100 / l.mrp) : 0.0,
                "order_item_discount_amount", r2(l.mrp - l.price), "order_item_qty", l.qty, "order_item_sub_total", r2(l.qty * l.price),
                "approved_qty", l.approvedQty, "approved_amount", r2(l.approvedAmount), "dispatched_qty", l.dispatchedQty,
                "return_qty", l.returnQty, "stock_qty", stock);
    }

    private Map<String, Object> cartView(Store.Cart c, String cid, String cbid) {
        List<Object> lines = new ArrayList<>();
        double qty = 0, amount = 0;
        if (c != null) for (Store.Line l : c.lines) {
            lines.add(lineView(l, lines.size() + 1, c.id, 0, cid, store.product(l.pid).stock_qty));
            qty += l.qty;
            amount += l.qty * l.price;
        }
        return m("cart_id", c == null ? 0 : c.id, "cuid", cid, "cbid", cbid, "total_qty", qty, "total_amount", r2(amount), "cartitems", lines);
    }

    private Map<String, Object> orderView(Store.Order o) {
        JsonObject c = store.customer(o.cid), b = store.branch(o.cbid);
        double total = 0, discount = 0, ordered = 0, approved = 0;
        List<Object> lines = new ArrayList<>();
        for (Store.Line l : o.lines) {
            total += l.qty * l.mrp;
            discount += l.qty * (l.mrp - l.price);
            ordered += l.qty * l.price;
            approved += l.approvedQty * l.approvedAmount;
            lines.add(lineView(l, lines.size() + 1, 0, o.id, o.cid, store.lineCap(o, l)));
        }
        return m("id", String.valueOf(o.id), "order_no", o.no, "cid", o.cid, "cbid", o.cbid, "branch_name", s(b, "branch_name"),
                "sales_id", o.salesId, "customer_name", s(c, "name"), "customer_address", s(b, "address"),
                "customer_pincode", s(b, "pincode"), "customer_email", s(b, "email"), "customer_phone", s(b, "phone"),
                "customer_city", s(b, "city"), "order_date", o.date.format(DMY), "created_date", o.created.format(STAMP),
                "order_total_amount", r2(total), "order_discount_amount", r2(discount),
                "order_grand_total", r2(o.status >= Store.APPROVED ? approved : ordered),
                "order_status", o.status, "order_status_slug", Store.slug(o.status), "remarks", o.remarks,
                "store_id", o.storeId, "dispatch_date", o.dispatchDate == null ? "" : o.dispatchDate.format(DMY),
                "cancel_reason", o.cancelReason, "billing_details", o.billing, "products", lines);
    }

    private List<Object> ordersView(List<Store.Order> orders) {
        List<Object> out = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) out.add(orderView(orders.get(i)));
        return out;
    }

    private Map<String, Object> dispatchView(Store.Dispatch d) {
        JsonObject c = store.customer(d.cid), b = store.branch(d.cbid);
        Store.Order o = store.order(String.valueOf(d.orderId));
        JsonObject vehicle = Store.byId(store.vehicles, d.vehicleId), driver = Store.byId(store.drivers, d.driverId);
        Store.Invoice inv = store.invoice(String.valueOf(d.invoiceId));
        double total = Store.total(d.lines), qty = 0;
        for (Store.Line l : d.lines) qty += l.qty;
        Map<String, String> bill = d.billing;
        return m("id", String.valueOf(d.id), "dispatch_no", d.no, "dispatch_date", d.date.format(DMYY),
                "order_id", String.valueOf(d.orderId), "order_no", o.no, "sales_id", o.salesId,
                "status", String.valueOf(d.status), "status_slug", d.status == Store.DONE ? "Delivered" : "Dispatched",
                "dispatch_customer_name", s(c, "name"), "dispatch_customer_phone", s(b, "phone"), "dispatch_customer_pincode", s(b, "pincode"),
                "dispatch_customer_address", s(b, "address"), "dispatch_customer_city", s(b, "city"), "dispatch_customer_state", s(b, "state"),
                "dispatch_customer_country", s(b, "country"), "dispatch_billing_name", bill.get("billing_company_name"),
                "dispatch_billing_email", bill.get("billing_email"), "dispatch_billing_phone", bill.get("billing_phone"),
                "dispatch_billing_pincode", bill.get("billing_pincode"), "dispatch_billing_address", bill.get("billing_address"),
                "dispatch_billing_city", bill.get("billing_city"), "dispatch_billing_state", s(b, "state"), "dispatch_billing_country", s(b, "country"),
                "dispatch_subtotal", r2(total), "dispatch_discount", "0.00", "dispatch_tax", "0.00", "dispatch_transport_charge", "0.00",
                "tax_amount", "0.00", "other_tax_amount", "0.00", "dispatch_grandtotal", r2(total), "dispatch_total_amount", money(total),
                "dispatched_qty", Store.qty(qty), "store_id", d.storeId, "store_name", s(Store.byId(store.stores, d.storeId), "store_name"),
                "driver_id", d.driverId, "vehical_id", d.vehicleId, "dispatch_actual_vehical_number", s(vehicle, "vehical_no"),
                "dispatch_actual_driver_name", s(driver, "name"), "dispatch_actual_driver_number", s(driver, "phone"),
                "dispatch_actual_date", d.delivered == null ? "" : d.delivered.format(STAMP), "dispatcher_id", d.deliveredBy,
                "sales_invoice_id", String.valueOf(d.invoiceId), "sales_invoice_file_url", inv == null ? "" : invoicePath(inv),
                "payment_due_date", inv == null ? "" : inv.due.format(YMD), "credit_amount", "0.00",
                "dispatch_cid", d.cid, "dispatch_cbid", d.cbid, "path", base + "dispatch.php?id=" + d.id + "&type=dispatch",
                "created_date", d.created.format(STAMP), "isActive", "1", "isDelete", "0");
    }

    private Map<String, Object> dispatchDetailView(Store.Dispatch d) {
        Map<String, Object> v = dispatchView(d);
        Store.Order o = store.order(String.valueOf(d.orderId));
        List<Object> items = new ArrayList<>();
        for (Store.Line l : d.lines) {
            Store.Line ol = null;
            for (Store.Line x : o.lines) if (x.id == l.orderLineId) ol = x;
            items.add(m("id", String.valueOf(l.id), "dispatch_id", String.valueOf(d.id), "order_id", String.valueOf(o.id),
                    "order_item_id", String.valueOf(l.orderLineId), "dispatch_item_id", String.valueOf(l.pid),
                    "dispatch_item_name", l.name, "dispatch_item_code", l.code, "dispatch_item_qty", l.qty,
                    "dispatch_item_selling_price", r2(l.price), "dispatch_item_orignal_price", money(l.mrp),
                    "dispatch_item_discount", "0", "dispatch_item_discount_amount", "0.00",
                    "dispatch_item_sub_total", money(l.qty * l.price), "dispatch_item_grand_total", money(l.qty * l.price),
                    "order_qty", ol == null ? "" : Store.qty(ol.qty), "remaining_qty", ol == null ? "" : Store.qty(ol.approvedQty - ol.dispatchedQty),
                    "driver_id", d.driverId, "vehical_id", d.vehicleId, "remark", "", "created_date", d.created.format(STAMP)));
        }
        v.put("items", items);
        return v;
    }

    /** A dispatch as a delivery row (Deliveries / DeliveryDispatch), whose items is an HTML string. */
    private Map<String, Object> deliveryView(Store.Dispatch d) {
        Map<String, Object> v = dispatchView(d);
        StringBuilder html = new StringBuilder();
        for (Store.Line l : d.lines) html.append(html.length() == 0 ? "" : "<br>").append(l.name).append(" x ").append(Store.qty(l.qty));
        v.put("items", html.toString());
        return v;
    }

    private String invoicePath(Store.Invoice i) {
        return base + "invoice.php?id=" + i.id + "&type=invoice";
    }

    private Map<String, Object> invoiceView(Store.Invoice i) {
        JsonObject c = store.customer(i.cid), b = store.branch(i.cbid);
        double total = Store.total(i.lines), qty = 0;
        for (Store.Line l : i.lines) qty += l.qty;
        Store.Dispatch d = store.dispatch(String.valueOf(i.dispatchId));
        boolean overdue = i.due.isBefore(LocalDate.now());
        return m("id", String.valueOf(i.id), "sales_invoice_no", i.no, "customer_name", s(c, "name"), "branch_name", s(b, "branch_name"),
                "customer_address", s(b, "address"), "customer_city", s(b, "city"), "customer_country", s(b, "country"),
                "customer_pincode", s(b, "pincode"), "sales_invoice_date", i.date.format(YMD), "invoice_due_date", i.due.format(YMD),
                "status", overdue ? "2" : "1", "status_slug", overdue ? "Overdue" : "Due",
                "order_id", String.valueOf(i.orderId), "dispatch_id", String.valueOf(i.dispatchId), "invoice_qty", Store.qty(qty),
                "tax_amount", "0.00", "other_tax_amount", "0.00", "sales_id", i.orderId == 0 ? "" : store.order(String.valueOf(i.orderId)).salesId, "invoice_subtotal", money(total),
                "invoice_discount", "0.00", "invoice_grandtotal", r2(total), "purchase_total", money(total),
                "invoice_terms_payment", s(c, "credit_limit_days") + " days", "cbid", i.cbid, "cid", i.cid,
                "vehical_id", d == null ? "" : d.vehicleId, "isCommissioned", "0", "isActive", "1", "isDelete", "0",
                "created_date", i.created.format(STAMP), "path", invoicePath(i), "sales_invoice_file_url", invoicePath(i));
    }

    private Map<String, Object> creditNoteView(Store.CreditNote n) {
        JsonObject c = store.customer(n.cid), b = store.branch(n.cbid);
        Store.Return r = store.returnById(String.valueOf(n.returnId));
        String path = base + "credit_note.php?id=" + n.id + "&type=credit_note";
        return m("id", String.valueOf(n.id), "credit_note_no", n.no, "credit_type", n.type, "file_url", path, "path", path,
                "return_id", n.returnId == 0 ? "" : String.valueOf(n.returnId), "return_no", r == null ? "" : r.no,
                "dispatch_id", "", "dispatch_no", "", "customer_name", s(c, "name"), "customer_id", n.cid,
                "customer_branch_id", n.cbid, "branch_name", s(b, "branch_name"), "note_date", n.date.format(DMYY),
                "credit_amount", money(n.amount), "remarks", n.remarks, "status", String.valueOf(n.status), "status_slug", n.status == Store.DONE ? "Adjusted" : "Issued",
                "created_date", n.date.atTime(n.created.toLocalTime()).format(STAMP), "isActive", "1", "isDelete", "0");
    }

    private Map<String, Object> returnView(Store.Return r) {
        JsonObject b = store.branch(r.cbid);
        return m("id", String.valueOf(r.id), "return_no", r.no, "cid", r.cid, "cbid", r.cbid, "eid", r.eid,
                "branch_name", s(b, "branch_name"), "address", s(b, "address"), "phone", s(b, "phone"), "email", s(b, "email"),
                "pincode", s(b, "pincode"), "city", s(b, "city"), "country", s(b, "country"),
                "status", String.valueOf(r.status), "status_slug", r.status == Store.DONE ? "Approved" : "Pending",
                "vehical_id", "", "credit_note_id", r.creditNoteId == 0 ? "" : String.valueOf(r.creditNoteId), "price_list", "",
                "total_amount", r2(Store.total(r.lines)), "path", base + "return.php?id=" + r.id + "&type=return",
                "created_date", r.created.format(DMY), "modify_date", r.created.format(STAMP), "isActive", "1", "isDelete", "0");
    }

    private Map<String, Object> paymentView(Store.Payment p) {
        JsonObject b = store.branch(p.cbid), e = store.employee(p.empId);
        JsonObject account = e.getAsJsonObject("employee_account");
        return m("id", String.valueOf(p.id), "bill_no", p.no, "ref_no", p.no, "reference_id", String.valueOf(p.id),
                "reference_type", "payment", "payment_type", p.type, "details", p.remark, "type", "credit",
                "debit", 0.0, "credit", r2(p.amount), "opening", "0.00", "status", p.status,
                "status_slug", p.status == Store.DONE ? "Approved" : "Pending", "cbid", p.cbid, "branch_name", s(b, "branch_name"),
                "cid", s(b, "cid"), "customer_name", s(store.customer(s(b, "cid")), "name"), "aid", s(b, "aid"),
                "phone", s(b, "phone"), "email", s(b, "email"), "address", s(b, "address"), "pincode", s(b, "pincode"),
                "employee_id", p.empId, "employee_aid", s(account, "id"), "employee_account_no", s(account, "account_no"),
                "entry_date", p.created.format(DMY), "created_date", p.created.format(STAMP), "isActive", "1", "isDelete", "0");
    }

    private Map<String, Object> visitView(Store.Visit v) {
        JsonObject e = store.employee(v.empId), b = store.branch(v.cbid);
        return m("id", String.valueOf(v.id), "sales_repo_id", v.empId,
                "sales_repo_name", (s(e, "first_name") + " " + s(e, "last_name")).trim(), "customer_id", v.cid,
                "customer_name", s(store.customer(v.cid), "name"), "customer_branch_id", v.cbid,
                "customer_branch_name", s(b, "branch_name"), "remark", v.remark,
                "created_date", v.created.format(DMY_TIME), "isActive", "1", "isDelete", "0");
    }

    private Map<String, Object> ticketView(Store.Ticket t) {
        int unanswered = 0;
        for (Store.Message msg : t.messages) unanswered = msg.senderType.equals("employee") ? unanswered + 1 : 0;
        String last = t.messages.isEmpty() ? "--" : t.messages.get(t.messages.size() - 1).text;
        return m("id", String.valueOf(t.id), "sales_repo_id", "", "customer_id", t.customerId,
                "customer_name", s(store.customer(t.customerId), "name"), "subject", t.subject, "title", t.subject,
                "created_date", t.created.format(STAMP), "last_message", last, "last_seen_message", "",
                "new_message_count", unanswered, "isActive", "1", "isDelete", "0");
    }

    private Map<String, Object> messageView(Store.Message msg, Store.Ticket t, String viewer, String viewerType) {
        boolean own = msg.senderId.equals(viewer) && (viewerType.isEmpty() || msg.senderType.equals(viewerType));
        return m("id", msg.id, "isOwnMessage", own ? 1 : 0, "message_typ", 0, "sender_name", store.senderName(msg),
                "sender_id", msg.senderId, "sender_type", msg.senderType, "support_ticket_id", String.valueOf(t.id),
                "user_id", msg.senderId, "text", msg.text, "message", msg.text, "datetime", msg.created.format(STAMP),
                "created_date", msg.created.format(STAMP), "notification_type", "3", "isActive", "1", "isDelete", "0");
    }

    private static Map<String, Object> noticeView(Store.Notice n) {
        return m("id", String.valueOf(n.id), "notification_title", n.title, "notification_description", n.text,
                "notification_icon", "", "reference_id", n.refId, "reference_type", n.refType, "type_slug", n.refType,
                "user_type", n.userType, "user_id", n.userId, "date", n.created.format(DMY), "respective_date", n.created.format(DMY),
                "notification_type", n.refType, "notification_extra", "", "action_perameter", "", "created_by", "", "created_by_type", "",
                "created_date", n.created.format(STAMP), "modified_by", "", "modified_by_type", "", "modified_date", "",
                "isActive", "1", "isDelete", "0");
    }

    /** Ledger rows with a running balance; opening/closing/total_* are added at the top level. */
    private Map<String, Object> ledgerAnswer(Set<String> aids, LocalDate from, LocalDate to) {
        List<Store.Entry> before = new ArrayList<>(), in = new ArrayList<>();
        for (Store.Entry e : store.ledger(aids)) {
            LocalDate d = e.at.toLocalDate();
            if (from != null && d.isBefore(from)) before.add(e);
            else if (to == null || !d.isAfter(to)) in.add(e);
        }
        double balance = Store.balance(before), opening = balance, debit = 0, credit = 0;
        List<Object> rows = new ArrayList<>();
        for (Store.Entry e : in) {
            balance += e.debit - e.credit;
            debit += e.debit;
            credit += e.credit;
            JsonObject b = null;
            for (JsonObject x : store.branches) if (s(x, "aid").equals(e.aid)) b = x;
            JsonObject emp = store.employeeByAccount(e.aid);
            rows.add(m("id", String.valueOf(rows.size() + 1), "aid", e.aid, "cid", e.cid, "entry_date", e.at.format(DMY),
                    "details", e.details, "type", e.type, "reference_table", e.refTable, "reference_id", e.refId,
                    "customer_account_no", b != null ? s(b, "account_no") : s(emp == null ? null : emp.getAsJsonObject("employee_account"), "account_no"),
                    "debit", r2(e.debit), "credit", r2(e.credit), "balance", money(balance)));
        }
        Map<String, Object> out = ok(rows.isEmpty() ? "No entries in this period" : rows.size() + " entries", rows);
        out.put("opening_balance", money(opening));
        out.put("total_debit", money(debit));
        out.put("total_credit", money(credit));
        out.put("closing_balance", money(balance));
        return out;
    }

    private Map<String, Object> fileAnswer(String path) {
        String query = path.substring(path.indexOf('?') + 1);
        String name = path.substring(path.lastIndexOf('/') + 1, path.indexOf('?')).replace(".php", "")
                + query.substring(0, query.lastIndexOf('&')) + ".pdf";
        Map<String, Object> out = ok("File generated", m("path", path, "file_url", path, "file_name", name));
        out.put("path", path);
        out.put("file_url", path);
        return out;
    }

    // ---- documents ----

    /** The PDF a download path names, built from the current record; null when there is none. */
    private byte[] document(String name, Map<String, String> q) {
        List<String> lines = new ArrayList<>();
        String id = p(q, "id");
        if (name.equals("invoice.php") && store.invoice(id) != null) {
            Store.Invoice i = store.invoice(id);
            head(lines, i.cid, i.cbid, "Invoice date: " + i.date.format(DMY) + "    Due date: " + i.due.format(DMY));
            items(lines, i.lines);
            return Pdf.page("Sales Invoice " + i.no, lines);
        } else if (name.equals("dispatch.php") && store.dispatch(id) != null) {
            Store.Dispatch d = store.dispatch(id);
            head(lines, d.cid, d.cbid, "Order #" + store.order(String.valueOf(d.orderId)).no + "    Dispatch date: " + d.date.format(DMY)
                    + "    Status: " + (d.status == Store.DONE ? "Delivered" : "Dispatched"));
            lines.add("Bill to: " + d.billing.get("billing_company_name") + ", " + d.billing.get("billing_address") + ", " + d.billing.get("billing_city"));
            items(lines, d.lines);
            return Pdf.page("Dispatch " + d.no, lines);
        } else if (name.equals("credit_note.php") && store.creditNote(id) != null) {
            Store.CreditNote n = store.creditNote(id);
            head(lines, n.cid, n.cbid, "Date: " + n.date.format(DMY) + "    Type: " + n.type);
            lines.add("Remarks: " + n.remarks);
            lines.add("Credit amount: " + money(n.amount));
            return Pdf.page("Credit Note " + n.no, lines);
        } else if (name.equals("return.php") && store.returnById(id) != null) {
            Store.Return r = store.returnById(id);
            head(lines, r.cid, r.cbid, "Date: " + r.created.format(DMY) + "    Status: " + (r.status == Store.DONE ? "Approved" : "Pending"));
            items(lines, r.lines);
            return Pdf.page("Return " + r.no, lines);
        } else if (name.equals("statement.php")) {
            LocalDate from = Store.date(p(q, "from_date")), to = Store.date(p(q, "to_date"));
            Set<String> aids = p(q, "cuid").isEmpty() ? Collections.singleton(p(q, "aid")) : store.customerAccounts(p(q, "cuid"), p(q, "aid"));
            Map<String, Object> ledger = ledgerAnswer(aids, from, to);
            lines.add("Accounts: " + aids + "    Period: " + (from == null ? "start" : from.format(DMY)) + " to " + (to == null ? "today" : to.format(DMY)));
            lines.add("Opening balance: " + ledger.get("opening_balance"));
            lines.add("");
            for (Object row : (List<?>) ledger.get("result")) {
                Map<?, ?> e = (Map<?, ?>) row;
                lines.add(e.get("entry_date") + "  " + e.get("details") + "  Dr " + money((Double) e.get("debit"))
                        + "  Cr " + money((Double) e.get("credit")) + "  Bal " + e.get("balance"));
            }
            lines.add("");
            lines.add("Total debit: " + ledger.get("total_debit") + "    Total credit: " + ledger.get("total_credit"));
            lines.add("Closing balance: " + ledger.get("closing_balance"));
            return Pdf.page("Account Statement", lines);
        } else if (name.equals("checklist.php")) {
            lines.add("Driver: " + p(q, "driver") + "    From " + p(q, "from_date") + " to " + p(q, "to_date"));
            lines.add("");
            for (Map<String, Object> c : checklist(p(q, "driver"), Store.date(p(q, "from_date")), Store.date(p(q, "to_date"))))
                lines.add(c.get("item_code") + "  " + c.get("dispatch_item_name") + "  qty " + Store.qty((Double) c.get("qty"))
                        + " " + c.get("unit_name") + "  " + c.get("packaging_type") + "  " + c.get("weight") + " kg");
            return Pdf.page("Delivery Checklist", lines);
        }
        return null;
    }

    private void head(List<String> lines, String cid, String cbid, String info) {
        JsonObject b = store.branch(cbid);
        lines.add("Customer: " + s(store.customer(cid), "name") + " - " + s(b, "branch_name"));
        lines.add(s(b, "address") + ", " + s(b, "city") + " " + s(b, "pincode"));
        lines.add(info);
        lines.add("");
    }

    private static void items(List<String> lines, List<Store.Line> items) {
        lines.add("Code      Item                               Qty        Price       Amount");
        for (Store.Line l : items)
            lines.add(String.format(Locale.ROOT, "%-9s %-30s %8s %12s %12s", l.code, l.name, Store.qty(l.qty), money(l.price), money(l.qty * l.price)));
        lines.add("");
        lines.add("Total: " + money(Store.total(items)));
    }

    /** Dispatch items in the date range (by dispatch date), of one driver when driver names a known driver, summed per product. */
    private List<Map<String, Object>> checklist(String driver, LocalDate from, LocalDate to) {
        boolean byDriver = Store.byId(store.drivers, driver) != null;
        Map<Integer, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Store.Dispatch d : store.dispatches) {
            if (!Store.within(d.date, from, to) || (byDriver && !d.driverId.equals(driver))) continue;
            for (Store.Line l : d.lines) {
                Store.Product p = store.product(l.pid);
                Map<String, Object> row = rows.get(p.id);
                double qty = l.qty + (row == null ? 0 : (Double) row.get("qty"));
                rows.put(p.id, m("dispatch_item_id", String.valueOf(p.id), "item_code", p.product_code, "dispatch_item_name", p.product_name,
                        "qty", qty, "weight", r2(qty * p.weight), "unit_name", p.unit_name, "packaging_type", p.packaging_type,
                        "length", p.length, "width", p.width, "height", p.height, "depth", p.depth, "media_url", p.image));
            }
        }
        return new ArrayList<>(rows.values());
    }

    // ---- service_customer.php ----

    private void customerRoutes() {
        String f = "service_customer.php";
        route(f, 1, q -> {
            for (JsonObject c : store.customers) {
                if (s(c, "email").equalsIgnoreCase(p(q, "email")) && s(c, "password").equals(p(q, "password"))) {
                    store.devices.put("customer:" + s(c, "id"), new String[]{p(q, "imei"), p(q, "refreshToken")});
                    return ok("Login successfully", m("id", s(c, "id"), "name", s(c, "name"), "email", s(c, "email"),
                            "address", s(c, "address"), "telephone", s(c, "telephone"), "cellphone", s(c, "cellphone"),
                            "city", s(c, "city"), "pincode", s(c, "pincode")));
                }
            }
            return fail("Invalid email or password");
        });
        route(f, 125, q -> {
            for (JsonObject c : store.chefs) {
                boolean who = s(c, "email").equalsIgnoreCase(p(q, "email")) || s(c, "username").equalsIgnoreCase(p(q, "email"));
                if (who && s(c, "password").equals(p(q, "password")))
                    return ok("Login successfully", m("id", s(c, "id"), "cid", s(c, "cid"), "cbid", s(c, "cbid"), "name", s(c, "name"),
                            "username", s(c, "username"), "email", s(c, "email"), "phone", s(c, "phone"),
                            "branch_name", s(store.branch(s(c, "cbid")), "branch_name")));
            }
            return fail("Invalid email or password");
        });
        route(f, 9, q -> {
            JsonObject c = customerOf(p(q, "cuid")).deepCopy();
            c.remove("password");
            c.remove("branches");
            c.addProperty("balance", money(Store.balance(store.ledger(store.customerAccounts(p(q, "cuid"), "")))));
            JsonArray branches = new JsonArray();
            for (JsonObject b : store.branchesOf(p(q, "cuid"))) branches.add(b);
            c.add("customer_branch", branches);
            return ok("Customer detail", c);
        });
        route(f, 81, q -> {
            Store.Cart cart = store.cart(p(q, "cuid"), p(q, "cbid"), false);
            List<Object> top = new ArrayList<>(), fresh = new ArrayList<>();
            for (Store.Product pr : store.products) {
                if (pr.is_top) top.add(productView(pr, cart));
                if (pr.is_new) fresh.add(productView(pr, cart));
            }
            List<Store.Order> mine = new ArrayList<>();
            for (Store.Order o : store.orders)
                if (o.cid.equals(p(q, "cuid")) && (p(q, "cbid").isEmpty() || o.cbid.equals(p(q, "cbid")))) mine.add(o);
            List<Object> recent = ordersView(mine);
            return m("ack", 1, "ack_msg", "Dashboard", "banner", store.banners, "topProduct", top,
                    "newProducts", fresh, "orders", recent.subList(0, Math.min(5, recent.size())));
        });
        route(f, 8, q -> {
            Store.Cart cart = store.cart(p(q, "cuid"), p(q, "cbid"), false);
            List<Object> out = new ArrayList<>();
            for (Store.Product pr : store.products) {
                if (!p(q, "cid").isEmpty() && !String.valueOf(pr.category_id).equals(p(q, "cid"))) continue;
                if (!pr.product_name.toLowerCase(Locale.ROOT).contains(p(q, "name").toLowerCase(Locale.ROOT))) continue;
                out.add(productView(pr, cart));
            }
            return list(out, "products");
        });
        route(f, 6, q -> {
            customerOf(p(q, "cuid"));
            List<Store.Order> mine = new ArrayList<>();
            for (Store.Order o : store.orders)
                if (o.cid.equals(p(q, "cuid")) && (p(q, "cbid").isEmpty() || o.cbid.equals(p(q, "cbid")))) mine.add(o);
            return list(ordersView(mine), "orders");
        });
        route(f, 60, q -> {
            Store.Order o = store.placeOrder(p(q, "cuid"), p(q, "cbid"), p(q, "emp_id"), p(q, "remarks"),
                    items(p(q, "item"), PRODUCT_KEYS, QTY_KEYS, PRICE_KEYS), now());
            return ok("Order #" + o.no + " placed successfully", orderView(o));
        });
        route(f, 53, q -> {
            LocalDate from = Store.date(p(q, "from_date")), to = Store.date(p(q, "to_date"));
            List<Object> out = new ArrayList<>();
            for (Store.Dispatch d : newest(store.dispatches, BY_DISPATCH_DATE)) {
                if (d.cid.equals(p(q, "cuid")) && (p(q, "cbid").isEmpty() || d.cbid.equals(p(q, "cbid"))) && Store.within(d.date, from, to))
                    out.add(dispatchView(d));
            }
            return list(out, "dispatches");
        });
        route(f, 54, q -> {
            Store.Dispatch d = store.dispatch(p(q, "dispatch_id"));
            return d == null ? fail("Dispatch not found") : ok("Dispatch detail", dispatchDetailView(d));
        });
        route(f, 55, q -> {
            LocalDate from = Store.date(p(q, "from_date")), to = Store.date(p(q, "to_date"));
            List<Object> out = new ArrayList<>();
            for (Store.Invoice inv : newest(store.invoices, BY_INVOICE_DATE)) {
                if (inv.cid.equals(p(q, "cuid")) && (p(q, "cbid").isEmpty() || inv.cbid.equals(p(q, "cbid"))) && Store.within(inv.date, from, to))
                    out.add(invoiceView(inv));
            }
            return list(out, "invoices");
        });
        route(f, 56, q -> {
            LocalDate from = Store.date(p(q, "from_date")), to = Store.date(p(q, "to_date"));
            List<Object> out = new ArrayList<>();
            for (Store.CreditNote n : newest(store.creditNotes, BY_NOTE_DATE)) {
                if (n.cid.equals(p(q, "cuid")) && (p(q, "cbid").isEmpty() || n.cbid.equals(p(q, "cbid"))) && Store.within(n.date, from, to))
                    out.add(creditNoteView(n));
            }
            return list(out, "credit notes");
        });
        route(f, 57, q -> {
            LocalDate from = Store.date(p(q, "from_date")), to = Store.date(p(q, "to_date"));
            List<Object> out = new ArrayList<>();
            for (int i = store.visits.size() - 1; i >= 0; i--) {
                Store.Visit v = store.visits.get(i);
                if ((p(q, "cuid").isEmpty() || v.cid.equals(p(q, "cuid"))) && (p(q, "cbid").isEmpty() || v.cbid.equals(p(q, "cbid")))
                        && Store.within(v.created.toLocalDate(), from, to)) out.add(visitView(v));
            }
            return list(out, "visits");
        });
        route(f, 75, q -> ok("Visit added successfully",
                visitView(store.addVisit(p(q, "emp_id"), p(q, "cuid"), p(q, "cbid"), p(q, "remarks"), now()))));
        route(f, 79, q -> {
            Store.Invoice i = store.invoice(p(q, "iid"));
            if (i == null) return fail("Invoice not found");
            Map<String, Object> v = invoiceView(i);
            List<Object> items = new ArrayList<>();
            for (Store.Line l : i.lines)
                items.add(m("id", String.valueOf(l.id), "sales_invoice_id", String.valueOf(i.id), "item_id", String.valueOf(l.pid),
                        "item_name", l.name, "item_code", l.code, "item_qty", l.qty, "item_price", r2(l.price),
                        "item_subtotal", r2(l.qty * l.price), "item_grandtotal", money(l.qty * l.price), "item_orignal_price", money(l.mrp),
                        "item_discount", "0", "item_discount_amount", "0.00", "item_tax", "0", "tax", "0", "other_tax", "0",
                        "tax_amount", "0.00", "other_tax_amount", "0.00", "purchase_price", money(store.product(l.pid).purchase_price),
                        "file_url", invoicePath(i), "created_date", i.created.format(STAMP), "isActive", "1", "isDelete", "0"));
            v.put("items", items);
            return ok("Invoice detail", v);
        });
        route(f, 43, q -> ledgerAnswer(store.customerAccounts(customerOf(p(q, "cuid")).get("id").getAsString(), p(q, "aid")),
                Store.date(p(q, "from_date")), Store.date(p(q, "to_date"))));
        route(f, 25, q -> {
            store.customerAccounts(customerOf(p(q, "cuid")).get("id").getAsString(), p(q, "aid"));
            return fileAnswer(base + "statement.php?cuid=" + enc(p(q, "cuid")) + "&aid=" + enc(p(q, "aid"))
                    + "&from_date=" + enc(p(q, "from_date")) + "&to_date=" + enc(p(q, "to_date")));
        });
        route(f, 59, q -> {
            JsonObject e = employeeOf(p(q, "eid"));
            List<Object> out = new ArrayList<>();
            for (JsonObject c : store.customers) if (Store.serves(e, s(c, "id"))) out.add(m("id", s(c, "id"), "name", s(c, "name")));
            return list(out, "customers");
        });
        route(f, 58, q -> ok("Terms and conditions", m("customer_term_condition", store.terms)));
    }

    // ---- service_cart.php ----

    private void cartRoutes() {
        String f = "service_cart.php";
        route(f, 39, q -> {
            String cid = p(q, "cuid"), cbid = p(q, "cbid");
            customerOf(cid);
            if (!cbid.isEmpty()) {
                store.branchOf(cid, cbid);
                return ok("Cart items", cartView(store.cart(cid, cbid, false), cid, cbid));
            }
            Store.Cart all = new Store.Cart();
            for (Store.Cart c : store.carts) if (c.cid.equals(cid)) all.lines.addAll(c.lines);
            return ok("Cart items", cartView(all, cid, ""));
        });
        route(f, 35, q -> {
            double qty = num(p(q, "qty"), "quantity");
            Store.Cart c = store.setCartQty(p(q, "cuid"), p(q, "cbid"), (int) num(p(q, "pid"), "product"), qty);
            return ok(qty > 0 ? "Cart updated" : "Item removed from cart", cartView(c, p(q, "cuid"), p(q, "cbid")));
        });
        route(f, 36, q -> ok("Item removed from cart",
                cartView(store.removeCartLine(p(q, "cuid"), p(q, "cbid"), p(q, "ci_id")), p(q, "cuid"), p(q, "cbid"))));
        route(f, 38, q -> {
            List<double[]> lines = items(p(q, "products"), PRODUCT_KEYS, QTY_KEYS, PRICE_KEYS);
            return ok("Cart updated", cartView(store.replaceCart(p(q, "cuid"), p(q, "cbid"), lines), p(q, "cuid"), p(q, "cbid")));
        });
        route(f, 5, q -> {
            String cid = p(q, "cuid"), cbid = p(q, "cbid");
            Store.Cart c = store.cart(cid, cbid, false);
            if (c == null) for (Store.Cart x : store.carts) if (x.cid.equals(cid) && String.valueOf(x.id).equals(p(q, "cart_id"))) c = x;
            if (c == null || c.lines.isEmpty()) throw new Store.Fail("Your cart is empty");
            List<double[]> lines = new ArrayList<>();
            for (Store.Line l : c.lines) lines.add(new double[]{l.pid, l.qty, Double.NaN});
            Store.Order o = store.placeOrder(cid, c.cbid, "", p(q, "remarks"), lines, now());
            c.lines.clear();
            return ok("Order #" + o.no + " placed successfully", orderView(o));
        });
        route(f, 7, q -> ok("Order detail", orderView(store.order(p(q, "order_id")))));
    }

    // ---- service_genral.php, service_general.php ----

    private void generalRoutes() {
        route("service_genral.php", 34, q -> list(store.categories, "categories"));
        String f = "service_general.php";
        route(f, 24, q -> notices("customer", p(q, "cuid")));
        route(f, 73, q -> notices("employee", p(q, "emp_id")));
        route(f, 26, q -> {
            Store.Order o = store.order(p(q, "order_id"));
            List<Object> out = new ArrayList<>();
            List<Store.Dispatch> ds = store.dispatchesOf(o.id);
            for (int i = ds.size() - 1; i >= 0; i--) out.add(dispatchView(ds.get(i)));
            return list(out, "dispatches");
        });
    }

    private Map<String, Object> notices(String userType, String userId) {
        List<Object> out = new ArrayList<>();
        for (int i = store.notices.size() - 1; i >= 0; i--) {
            Store.Notice n = store.notices.get(i);
            if (n.userType.equals(userType) && (n.userId.equals(userId) || n.userId.equals("0"))) out.add(noticeView(n));
        }
        return list(out, "notifications");
    }

    // ---- service_employee.php ----

    private void employeeRoutes() {
        String f = "service_employee.php";
        route(f, 11, q -> {
            for (JsonObject e : store.employees) {
                if (s(e, "email").equalsIgnoreCase(p(q, "email")) && s(e, "password").equals(p(q, "password"))) {
                    store.devices.put("employee:" + s(e, "id"), new String[]{p(q, "imei"), p(q, "refreshToken")});
                    return ok("Login successfully", employeeView(e));
                }
            }
            return fail("Invalid email or password");
        });
        route(f, 45, q -> ok("Employee detail", employeeView(employeeOf(p(q, "emp_id")))));
        route(f, 48, q -> {
            customerOf(p(q, "cuid"));
            List<Object> out = new ArrayList<>();
            for (JsonObject b : store.branchesOf(p(q, "cuid")))
                out.add(m("id", s(b, "id"), "aid", s(b, "aid"), "branch_name", s(b, "branch_name")));
            return list(out, "branches");
        });
        route(f, 46, q -> ok("Payment added successfully", paymentView(store.addPayment(p(q, "emp_id"), p(q, "cbid"),
                num(p(q, "amount"), "amount"), p(q, "payment_type"), p(q, "remark"), now()))));
        route(f, 47, q -> {
            List<Object> out = new ArrayList<>();
            for (int i = store.payments.size() - 1; i >= 0; i--) {
                Store.Payment pay = store.payments.get(i);
                if (p(q, "emp_id").isEmpty() || pay.empId.equals(p(q, "emp_id"))) out.add(paymentView(pay));
            }
            return list(out, "payments");
        });
        route(f, 106, q -> {
            Store.Payment pay = store.payment(p(q, "payment_id"));
            employeeOf(p(q, "emp_id"));
            store.approvePayment(pay, p(q, "emp_id"), p(q, "payment_type"), p(q, "cbid"), now());
            return ok("Payment status changed", paymentView(pay));
        });
        route(f, 50, q -> {
            String eid = p(q, "eid");
            Store.Return r = store.addReturn(p(q, "cuid"), p(q, "cbid"), eid.isEmpty() ? "0" : eid,
                    items(p(q, "items"), PRODUCT_KEYS, QTY_KEYS, new String[0]), now());
            return ok("Return request #" + r.no + " submitted successfully", returnView(r));
        });
        route(f, 51, q -> {
            List<Object> out = new ArrayList<>();
            for (int i = store.returns.size() - 1; i >= 0; i--) {
                Store.Return r = store.returns.get(i);
                if ((p(q, "cuid").isEmpty() || r.cid.equals(p(q, "cuid"))) && (p(q, "cbid").isEmpty() || r.cbid.equals(p(q, "cbid"))))
                    out.add(returnView(r));
            }
            return list(out, "returns");
        });
        route(f, 52, q -> {
            Store.Return r = store.returnById(p(q, "rtid"));
            if (r == null) return fail("Return not found");
            Map<String, Object> v = returnView(r);
            List<Object> items = new ArrayList<>();
            for (Store.Line l : r.lines)
                items.add(m("id", String.valueOf(l.id), "return_id", String.valueOf(r.id), "pid", String.valueOf(l.pid),
                        "item_code", l.code, "item_name", l.name, "qty", l.qty, "return_qty", l.returnQty,
                        "price", money(l.price), "return_price", r2(l.qty * l.price), "return_subtotal", money(l.returnQty * l.price),
                        "subtotal", money(l.qty * l.price), "price_list_id", "", "cbid", r.cbid, "created_date", r.created.format(DMY),
                        "isActive", "1", "isDelete", "0"));
            v.put("items", items);
            return ok("Return detail", v);
        });
        route(f, 76, q -> {
            if (store.employeeByAccount(p(q, "aid")) == null) throw new Store.Fail("Account not found");
            return ledgerAnswer(Collections.singleton(p(q, "aid")), Store.date(p(q, "from_date")), Store.date(p(q, "date")));
        });
        route(f, 77, q -> {
            JsonObject e = employeeOf(p(q, "emp_id"));
            return fileAnswer(base + "statement.php?aid=" + enc(s(e.getAsJsonObject("employee_account"), "id")) + "&from_date=&to_date=");
        });
        route(f, 78, q -> {
            List<Map<String, Object>> rows = checklist(p(q, "driver"), Store.date(p(q, "from_date")), Store.date(p(q, "to_date")));
            return list(rows, "checklist items");
        });
        route(f, 101, q -> fileAnswer(base + "checklist.php?driver=" + enc(p(q, "driver")) + "&from_date=" + enc(p(q, "from_date"))
                + "&to_date=" + enc(p(q, "to_date"))));
        route(f, 88, q -> {
            JsonObject e = employeeOf(p(q, "emp_id"));
            List<Store.Order> mine = new ArrayList<>();
            for (Store.Order o : store.orders) if (Store.serves(e, o.cid)) mine.add(o);
            return list(ordersView(mine), "orders");
        });
        route(f, 89, q -> {
            LocalDate from = Store.date(p(q, "from_date")), to = Store.date(p(q, "to_date"));
            List<Object> out = new ArrayList<>();
            for (Store.Invoice inv : newest(store.invoices, BY_INVOICE_DATE))
                if (Store.within(inv.date, from, to)) out.add(invoiceView(inv));
            return list(out, "invoices");
        });
        route(f, 90, q -> {
            LocalDate from = Store.date(p(q, "from_date")), to = Store.date(p(q, "to_date"));
            List<Object> out = new ArrayList<>();
            for (Store.CreditNote n : newest(store.creditNotes, BY_NOTE_DATE))
                if (Store.within(n.date, from, to)) out.add(creditNoteView(n));
            return list(out, "credit notes");
        });
        route(f, 91, q -> {
            LocalDate from = Store.date(p(q, "from_date")), to = Store.date(p(q, "to_date"));
            List<Object> out = new ArrayList<>();
            for (Store.Dispatch d : newest(store.dispatches, BY_DISPATCH_DATE))
                if (Store.within(d.date, from, to)) out.add(dispatchView(d));
            return list(out, "dispatches");
        });
        route(f, 96, q -> {
            for (Store.Visit v : store.visits) {
                if (String.valueOf(v.id).equals(p(q, "sales_repo_id"))) {
                    store.visits.remove(v);
                    return ok("Visit deleted successfully", visitView(v));
                }
            }
            return fail("Visit not found");
        });
        route(f, 113, q -> {
            Store.Order o = store.order(p(q, "id"));
            String type = p(q, "order_type");
            if (type.equalsIgnoreCase("approve")) {
                Map<Integer, double[]> byPid = new LinkedHashMap<>();
                for (double[] it : items(p(q, "items"), new String[]{"return_item_id", "pid", "order_item_id", "id"}, QTY_KEYS, PRICE_KEYS))
                    byPid.put((int) it[0], new double[]{it[1], Double.isNaN(it[2]) ? 0 : it[2]});
                store.approve(o, p(q, "sales_id"), byPid, p(q, "remarks"), Store.date(p(q, "order_date")), now());
                return ok("Order #" + o.no + " approved successfully", orderView(o));
            } else if (type.equalsIgnoreCase("reject")) {
                store.reject(o, p(q, "sales_id"), now());
                return ok("Order #" + o.no + " rejected", orderView(o));
            }
            return fail("Unknown order type");
        });
        route(f, 118, q -> {
            LocalDate date = Store.date(p(q, "payment_date"));
            Store.CreditNote n = store.creditNote(p(q, "customer_id"), p(q, "customer_branch_id"), num(p(q, "amount"), "amount"),
                    date == null ? LocalDate.now() : date, p(q, "remarks"), "manual", 0, now());
            return ok("Credit note #" + n.no + " added successfully", creditNoteView(n));
        });
        route(f, 122, q -> {
            Store.Invoice i = store.invoiceByNo(p(q, "sales_invoice_no"));
            store.updateInvoice(i, Store.date(p(q, "sales_invoice_date")), Store.date(p(q, "invoice_due_date")),
                    items(p(q, "item"), new String[]{"item_id", "id"}, new String[]{"item_qty", "qty"}, new String[]{"item_price", "price"}));
            return ok("Invoice " + i.no + " updated successfully", invoiceView(i));
        });
    }

    private Map<String, Object> employeeView(JsonObject e) {
        String aid = s(e.getAsJsonObject("employee_account"), "id");
        return m("id", s(e, "id"), "first_name", s(e, "first_name"), "last_name", s(e, "last_name"), "email", s(e, "email"),
                "phone", s(e, "phone"), "admin_type", s(e, "admin_type"), "employee_account", e.get("employee_account"),
                "rights", e.get("rights"), "closing_balance", money(Store.balance(store.ledger(Collections.singleton(aid)))));
    }

    // ---- service_order.php ----

    private void orderRoutes() {
        String f = "service_order.php";
        route(f, 31, q -> {
            Store.Order o = store.order(p(q, "order_id"));
            store.cancel(o, p(q, "reason"), now());
            return ok("Order #" + o.no + " cancelled successfully", orderView(o));
        });
        route(f, 67, q -> list(store.stores, "stores"));
        route(f, 70, q -> {
            List<Object> drivers = new ArrayList<>();
            for (JsonObject d : store.drivers) drivers.add(m("id", s(d, "id"), "name", s(d, "name"), "phone", s(d, "phone")));
            return ok("Vehicles and drivers", m("employee", drivers, "vehical", store.vehicles));
        });
        route(f, 69, q -> {
            List<Object> open = new ArrayList<>();
            for (Store.Dispatch d : store.dispatches) if (d.status == Store.OPEN) open.add(deliveryView(d));
            return list(page(open, p(q, "offset")), "deliveries");
        });
        route(f, 72, q -> {
            List<Object> load = new ArrayList<>();
            Set<String> premises = new LinkedHashSet<>();
            double total = 0;
            for (Store.Dispatch d : store.dispatches) {
                if ((p(q, "vid").isEmpty() || d.vehicleId.equals(p(q, "vid"))) && (p(q, "did").isEmpty() || d.driverId.equals(p(q, "did")))
                        && !d.vehicleId.isEmpty()) {
                    load.add(deliveryView(d));
                    premises.add(d.cbid);
                    total += Store.total(d.lines);
                }
            }
            return ok(load.size() + " dispatches", m("total_premises", String.valueOf(premises.size()), "total_dispatch", String.valueOf(load.size()),
                    "total_grantotal", money(total), "dispatch", page(load, p(q, "offset"))));
        });
        route(f, 71, q -> {
            Store.Order o = store.order(p(q, "order_id"));
            Map<Integer, Double> qty = new LinkedHashMap<>();
            for (double[] it : items(p(q, "order_item"), new String[]{"id", "order_item_id"}, QTY_KEYS, new String[0]))
                qty.put((int) it[0], it[1] + (qty.containsKey((int) it[0]) ? qty.get((int) it[0]) : 0));
            Map<String, String> billing = new LinkedHashMap<>();
            if (!p(q, "billing_details").isEmpty()) {
                try {
                    JsonObject b = gson.fromJson(p(q, "billing_details"), JsonObject.class);
                    for (Map.Entry<String, JsonElement> e : b.entrySet()) billing.put(e.getKey(), s(b, e.getKey()));
                } catch (RuntimeException e) {
                    throw new Store.Fail("Invalid billing details");
                }
            }
            LocalDate date = Store.date(p(q, "dispatch_date"));
            Store.Dispatch d = store.dispatch(o, qty, billing, p(q, "store_id"), date == null ? LocalDate.now() : date, now());
            return ok("Dispatch #" + d.no + " created successfully", dispatchView(d));
        });
        route(f, 74, q -> {
            List<String> ids = new ArrayList<>();
            for (JsonElement e : Store.array(p(q, "dispatchs"))) ids.add(e.isJsonPrimitive() ? e.getAsString() : "");
            List<Store.Dispatch> done = store.deliver(ids, p(q, "emp_id"), p(q, "vehical_id"), p(q, "driver_id"), now());
            List<String> nos = new ArrayList<>();
            for (Store.Dispatch d : done) nos.add(d.no);
            return ok("<b>" + done.size() + "</b> dispatch(es) delivered: " + String.join(", ", nos), nos);
        });
    }

    /** The rows of a "start,count" page ("0,10", "10,10", ...); all rows when offset is blank. */
    private static List<Object> page(List<Object> rows, String offset) {
        String[] parts = offset.split(",");
        int start = toInt(parts[0].trim()), count = parts.length > 1 && toInt(parts[1].trim()) > 0 ? toInt(parts[1].trim()) : rows.size();
        if (start >= rows.size()) return new ArrayList<>();
        return new ArrayList<>(rows.subList(start, Math.min(rows.size(), start + count)));
    }

    // ---- service_chat.php ----

    private void chatRoutes() {
        String f = "service_chat.php";
        route(f, 61, q -> ok("Ticket created successfully", ticketView(store.addTicket(p(q, "eid"), p(q, "subject"), now()))));
        route(f, 62, q -> {
            LocalDate from = Store.date(p(q, "from_date")), to = Store.date(p(q, "to_date"));
            List<Object> out = new ArrayList<>();
            for (int i = store.tickets.size() - 1; i >= 0; i--) {
                Store.Ticket t = store.tickets.get(i);
                if ((p(q, "cid").isEmpty() || t.customerId.equals(p(q, "cid"))) && Store.within(t.created.toLocalDate(), from, to))
                    out.add(ticketView(t));
            }
            return list(out, "tickets");
        });
        route(f, 63, q -> {
            Store.Ticket t = store.ticket(p(q, "chat_room_id"));
            Store.Message msg = store.addMessage(t, p(q, "eid"), p(q, "etype"), p(q, "message"), now());
            return ok("Message sent", messageView(msg, t, p(q, "eid"), Store.senderType(p(q, "etype"))));
        });
        route(f, 64, q -> {
            Store.Ticket t = store.ticket(p(q, "chat_room_id"));
            List<Object> out = new ArrayList<>();
            for (Store.Message msg : t.messages) out.add(messageView(msg, t, p(q, "eid"), Store.senderType(p(q, "etype"))));
            return list(out, "messages");
        });
    }
}
