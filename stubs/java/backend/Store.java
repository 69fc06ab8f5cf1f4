package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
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

/**
 * In-memory state of the stand-in back end: the seed data plus every record the app creates,
 * with the operations that change it. Not thread-safe on its own; the server synchronizes on it.
 */
final class Store {
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter DMYY = DateTimeFormatter.ofPattern("dd-MM-yy");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DMY_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

    /** Order status numbers, as OrderHistoryAdapter and OrderDetailFragment interpret them. */
    static final int REJECTED = -1, CANCELLED = 0, PENDING = 1, APPROVED = 2, PARTIAL = 3, DISPATCHED = 4, DELIVERED = 5;
    /** Dispatch, return and payment status numbers. */
    static final int OPEN = 1, DONE = 2;

    /** A refused request; its message becomes ack_msg with ack 0. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    static final class Product {
        int id, category_id;
        String product_name, product_code, unit_name, packaging_type, image, length, width, height, depth;
        double mrp_price, selling_price, purchase_price, stock_qty, weight;
        boolean is_top, is_new;
    }

    /** One item line of a cart, order, dispatch, invoice or return. */
    static final class Line {
        int id, pid, orderLineId;
        String name, code, image, category;
        double qty, price, mrp, approvedQty, approvedAmount, dispatchedQty, returnQty;
    }

    static final class Cart {
        int id;
        String cid, cbid;
        final List<Line> lines = new ArrayList<>();
    }

    static final class Order {
        int id, status;
        String no, cid, cbid, salesId = "", remarks = "", storeId = "", cancelReason = "";
        LocalDateTime created;
        LocalDate date, dispatchDate;
        Map<String, String> billing;
        final List<Line> lines = new ArrayList<>();
    }

    static final class Dispatch {
        int id, orderId, status, invoiceId;
        String no, cid, cbid, storeId = "", driverId = "", vehicleId = "", deliveredBy = "";
        LocalDate date;
        LocalDateTime created, delivered;
        Map<String, String> billing;
        final List<Line> lines = new ArrayList<>();
    }

    static final class Invoice {
        int id, orderId, dispatchId;
        String no, cid, cbid;
        LocalDate date, due;
        LocalDateTime created;
        final List<Line> lines = new ArrayList<>();
    }

    static final class CreditNote {
        int id, returnId, dispatchId, status = OPEN;
        String no, cid, cbid, type, remarks;
        double amount;
        LocalDate date;
        LocalDateTime created;
    }

    static final class Return {
        int id, status, creditNoteId;
        String no, cid, cbid, eid;
        LocalDateTime created;
        final List<Line> lines = new ArrayList<>();
    }

    static final class Payment {
        int id, status;
        String no, empId, cbid, type, remark, approvedBy = "";
        double amount;
        LocalDateTime created, approved;
    }

    static final class Visit {
        int id;
        String empId, cid, cbid, remark;
        LocalDateTime created;
    }

    static final class Message {
        int id;
        String senderId, senderType, text;
        LocalDateTime created;
    }

    static final class Ticket {
        int id;
        String customerId, subject;
        LocalDateTime created;
        final List<Message> messages = new ArrayList<>();
    }

    static final class Notice {
        int id;
        String userType, userId, title, text, refType, refId;
        LocalDateTime created;
    }

    /** One ledger line of an account (a branch account or an employee account). */
    static final class Entry {
        LocalDateTime at;
        String aid, cid, details, type, refTable, refId;
        double debit, credit;
    }

    final List<JsonObject> customers = new ArrayList<>(), branches = new ArrayList<>(), employees = new ArrayList<>(),
            chefs = new ArrayList<>(), categories = new ArrayList<>(), banners = new ArrayList<>(),
            vehicles = new ArrayList<>(), drivers = new ArrayList<>(), stores = new ArrayList<>();
    final List<Product> products = new ArrayList<>();
    final List<Cart> carts = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Dispatch> dispatches = new ArrayList<>();
    final List<Invoice> invoices = new ArrayList<>();
    final List<CreditNote> creditNotes = new ArrayList<>();
    final List<Return> returns = new ArrayList<>();
    final List<Payment> payments = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final List<Ticket> tickets = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, String[]> devices = new HashMap<>();
    String terms = "";
    private final Map<String, Integer> sequences = new HashMap<>();

    /** Loads the seed text; every "{BASE}" in it becomes the server's base URL. */
    Store(String seedText, String baseUrl) {
        JsonObject seed = new Gson().fromJson(seedText.replace("{BASE}", baseUrl), JsonObject.class);
        Gson gson = new Gson();
        for (JsonElement e : seed.getAsJsonArray("customers")) {
            JsonObject c = e.getAsJsonObject();
            customers.add(c);
            for (JsonElement b : c.getAsJsonArray("branches")) {
                JsonObject branch = b.getAsJsonObject().deepCopy();
                branch.addProperty("cid", s(c, "id"));
                branches.add(branch);
            }
        }
        addAll(employees, seed, "employees");
        addAll(chefs, seed, "chefs");
        addAll(categories, seed, "categories");
        addAll(banners, seed, "banners");
        addAll(vehicles, seed, "vehicles");
        addAll(drivers, seed, "drivers");
        addAll(stores, seed, "stores");
        for (JsonElement e : seed.getAsJsonArray("products")) products.add(gson.fromJson(e, Product.class));
        terms = s(seed, "terms");
        replay(seed);
        dispatches.sort(Comparator.comparing((Dispatch d) -> d.created));
        invoices.sort(Comparator.comparing((Invoice i) -> i.created));
        creditNotes.sort(Comparator.comparing((CreditNote c) -> c.created));
        notices.sort(Comparator.comparing((Notice n) -> n.created));
    }

    private static void addAll(List<JsonObject> list, JsonObject seed, String key) {
        for (JsonElement e : seed.getAsJsonArray(key)) list.add(e.getAsJsonObject());
    }

    /** Builds the seeded history (orders, invoices, returns, ...) through the same operations the app uses. */
    private void replay(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            LocalDateTime at = ago(o);
            Order order = placeOrder(s(o, "cid"), s(o, "cbid"), s(o, "emp_id"), s(o, "remarks"), items(o), at);
            String state = s(o, "status");
            if (state.equals("cancelled")) cancel(order, s(o, "reason"), at.plusHours(1));
            else if (state.equals("rejected")) reject(order, s(o, "approver"), at.plusHours(1));
            else if (!state.equals("pending")) {
                Map<Integer, double[]> all = new LinkedHashMap<>();
                for (Line l : order.lines) all.put(l.pid, new double[]{l.qty, l.price});
                approve(order, s(o, "approver"), all, "", null, at.plusHours(1));
                if (!state.equals("approved")) {
                    Map<Integer, Double> qty = new LinkedHashMap<>();
                    for (Line l : order.lines) qty.put(l.id, state.equals("partial") ? Math.ceil(l.qty / 2) : l.qty);
                    Dispatch d = dispatch(order, qty, null, s(o, "store_id"), at.toLocalDate().plusDays(1), at.plusDays(1));
                    if (state.equals("delivered"))
                        deliver(Collections.singletonList(String.valueOf(d.id)), s(o, "approver"), s(o, "vehical_id"), s(o, "driver_id"), at.plusDays(1).plusHours(4));
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("invoices")) {
            JsonObject o = e.getAsJsonObject();
            List<Line> lines = new ArrayList<>();
            for (double[] it : items(o)) lines.add(newLine(product((int) it[0]), it[1], it[2]));
            invoice(s(o, "cid"), s(o, "cbid"), lines, 0, 0, ago(o).toLocalDate(), ago(o));
        }
        for (JsonElement e : seed.getAsJsonArray("credit_notes")) {
            JsonObject o = e.getAsJsonObject();
            CreditNote n = creditNote(s(o, "cid"), s(o, "cbid"), o.get("amount").getAsDouble(), ago(o).toLocalDate(), s(o, "remarks"), "manual", 0, ago(o));
            if (s(o, "status").equals("adjusted")) n.status = DONE;
        }
        for (JsonElement e : seed.getAsJsonArray("returns")) {
            JsonObject o = e.getAsJsonObject();
            Return r = addReturn(s(o, "cid"), s(o, "cbid"), s(o, "eid"), items(o), ago(o));
            if (s(o, "status").equals("approved")) approveReturn(r, ago(o).plusHours(5));
        }
        for (JsonElement e : seed.getAsJsonArray("payments")) {
            JsonObject o = e.getAsJsonObject();
            Payment p = addPayment(s(o, "emp_id"), s(o, "cbid"), o.get("amount").getAsDouble(), s(o, "payment_type"), s(o, "remark"), ago(o));
            if (s(o, "status").equals("approved")) approvePayment(p, s(o, "approver"), p.type, "", ago(o).plusHours(6));
        }
        for (JsonElement e : seed.getAsJsonArray("repo_visits")) {
            JsonObject o = e.getAsJsonObject();
            addVisit(s(o, "emp_id"), s(o, "cid"), s(o, "cbid"), s(o, "remarks"), ago(o));
        }
        for (JsonElement e : seed.getAsJsonArray("tickets")) {
            JsonObject o = e.getAsJsonObject();
            Ticket t = addTicket(s(o, "customer_id"), s(o, "subject"), ago(o));
            int minutes = 0;
            for (JsonElement m : o.getAsJsonArray("messages")) {
                JsonObject msg = m.getAsJsonObject();
                addMessage(t, s(msg, "sender_id"), s(msg, "sender_type"), s(msg, "message"), ago(o).plusMinutes(minutes += 20));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject o = e.getAsJsonObject();
            notify(s(o, "user_type"), s(o, "user_id"), s(o, "title"), s(o, "description"), "general", "", ago(o));
        }
    }

    /** Seeded time: 9:30 on the day "days_ago" days back, and never later than a minute ago. */
    private static LocalDateTime ago(JsonObject o) {
        LocalDateTime at = LocalDate.now().minusDays(o.get("days_ago").getAsInt()).atTime(9, 30);
        LocalDateTime latest = LocalDateTime.now().withNano(0).minusMinutes(1);
        return at.isAfter(latest) ? latest : at;
    }

    /** Seed "items": [{"pid":1,"qty":2}] as {pid, qty, price or NaN}. */
    private static List<double[]> items(JsonObject o) {
        List<double[]> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            out.add(new double[]{it.get("pid").getAsInt(), it.get("qty").getAsDouble(),
                    it.has("price") ? it.get("price").getAsDouble() : Double.NaN});
        }
        return out;
    }

    // ---- lookups ----

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    int next(String table) {
        int n = sequences.containsKey(table) ? sequences.get(table) + 1 : 1;
        sequences.put(table, n);
        return n;
    }

    static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) if (s(o, "id").equals(id)) return o;
        return null;
    }

    JsonObject customer(String id) {
        return byId(customers, id);
    }

    JsonObject branch(String id) {
        return byId(branches, id);
    }

    JsonObject employee(String id) {
        return byId(employees, id);
    }

    List<JsonObject> branchesOf(String cid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : branches) if (s(b, "cid").equals(cid)) out.add(b);
        return out;
    }

    /** The branch cbid of customer cid, or a Fail. */
    JsonObject branchOf(String cid, String cbid) {
        if (customer(cid) == null) throw new Fail("Customer not found");
        JsonObject b = branch(cbid);
        if (b == null || !s(b, "cid").equals(cid)) throw new Fail("Please select a branch of this customer");
        return b;
    }

    /** Whether the employee looks after the customer ("customers": "all" or a list of ids). */
    static boolean serves(JsonObject emp, String cid) {
        JsonElement c = emp.get("customers");
        if (c == null || c.isJsonPrimitive()) return true;
        for (JsonElement e : c.getAsJsonArray()) if (e.getAsString().equals(cid)) return true;
        return false;
    }

    Product product(int id) {
        for (Product p : products) if (p.id == id) return p;
        throw new Fail("Product " + id + " not found");
    }

    String categoryName(int id) {
        return s(byId(categories, String.valueOf(id)), "category_name");
    }

    Order order(String id) {
        for (Order o : orders) if (String.valueOf(o.id).equals(id)) return o;
        throw new Fail("Order not found");
    }

    Dispatch dispatch(String id) {
        for (Dispatch d : dispatches) if (String.valueOf(d.id).equals(id)) return d;
        return null;
    }

    Invoice invoice(String id) {
        for (Invoice i : invoices) if (String.valueOf(i.id).equals(id)) return i;
        return null;
    }

    CreditNote creditNote(String id) {
        for (CreditNote c : creditNotes) if (String.valueOf(c.id).equals(id)) return c;
        return null;
    }

    Return returnById(String id) {
        for (Return r : returns) if (String.valueOf(r.id).equals(id)) return r;
        return null;
    }

    Ticket ticket(String id) {
        for (Ticket t : tickets) if (String.valueOf(t.id).equals(id)) return t;
        throw new Fail("Ticket not found");
    }

    List<Dispatch> dispatchesOf(int orderId) {
        List<Dispatch> out = new ArrayList<>();
        for (Dispatch d : dispatches) if (d.orderId == orderId) out.add(d);
        return out;
    }

    static String slug(int status) {
        switch (status) {
            case REJECTED: return "Rejected";
            case CANCELLED: return "Cancelled";
            case PENDING: return "Pending";
            case APPROVED: return "Approved";
            case PARTIAL: return "Partially Dispatched";
            case DISPATCHED: return "Dispatched";
            default: return "Delivered";
        }
    }

    static String qty(double q) {
        return q == Math.rint(q) ? String.valueOf((long) q) : String.valueOf(q);
    }

    Line newLine(Product p, double qty, double price) {
        Line l = new Line();
        l.id = next("line");
        l.pid = p.id;
        l.name = p.product_name;
        l.code = p.product_code;
        l.image = p.image;
        l.category = categoryName(p.category_id);
        l.qty = qty;
        l.price = Double.isNaN(price) ? p.selling_price : price;
        l.mrp = p.mrp_price;
        return l;
    }

    private static Line findPid(List<Line> lines, int pid) {
        for (Line l : lines) if (l.pid == pid) return l;
        return null;
    }

    // ---- cart ----

    Cart cart(String cid, String cbid, boolean create) {
        for (Cart c : carts) if (c.cid.equals(cid) && c.cbid.equals(cbid)) return c;
        if (!create) return null;
        Cart c = new Cart();
        c.id = next("cart");
        c.cid = cid;
        c.cbid = cbid;
        carts.add(c);
        return c;
    }

    /** Sets the quantity of a product in the cart of (cid, cbid); 0 removes the line. */
    Cart setCartQty(String cid, String cbid, int pid, double qty) {
        branchOf(cid, cbid);
        Product p = product(pid);
        if (qty > p.stock_qty) throw new Fail("Only " + qty(p.stock_qty) + " " + p.unit_name + " of " + p.product_name + " in stock");
        Cart c = cart(cid, cbid, true);
        Line l = findPid(c.lines, pid);
        if (qty <= 0) {
            if (l != null) c.lines.remove(l);
        } else if (l == null) {
            c.lines.add(newLine(p, qty, Double.NaN));
        } else {
            l.qty = qty;
            l.price = p.selling_price;
        }
        return c;
    }

    Cart removeCartLine(String cid, String cbid, String lineId) {
        branchOf(cid, cbid);
        Cart c = cart(cid, cbid, false);
        if (c != null) for (Line l : c.lines) {
            if (String.valueOf(l.id).equals(lineId)) {
                c.lines.remove(l);
                return c;
            }
        }
        throw new Fail("Item not found in cart");
    }

    /** Makes the cart of (cid, cbid) hold exactly the given {pid, qty} lines. */
    Cart replaceCart(String cid, String cbid, List<double[]> items) {
        branchOf(cid, cbid);
        for (double[] it : items) {
            Product p = product((int) it[0]);
            if (it[1] > p.stock_qty) throw new Fail("Only " + qty(p.stock_qty) + " " + p.unit_name + " of " + p.product_name + " in stock");
        }
        Cart c = cart(cid, cbid, true);
        List<Line> old = new ArrayList<>(c.lines);
        c.lines.clear();
        for (double[] it : items) {
            if (it[1] <= 0) continue;
            Line l = findPid(c.lines, (int) it[0]);
            if (l != null) {
                l.qty += it[1];
                continue;
            }
            l = findPid(old, (int) it[0]);
            if (l == null) l = newLine(product((int) it[0]), 0, Double.NaN);
            l.qty = it[1];
            c.lines.add(l);
        }
        return c;
    }

    // ---- orders ----

    Map<String, String> billingOf(String cid, String cbid) {
        JsonObject c = customer(cid), b = branch(cbid);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("billing_company_name", s(c, "name"));
        m.put("billing_email", s(b, "email"));
        m.put("billing_phone", s(b, "phone"));
        m.put("billing_address", s(b, "address"));
        m.put("billing_city", s(b, "city"));
        m.put("billing_pincode", s(b, "pincode"));
        return m;
    }

    /** Places an order of the given {pid, qty, price or NaN} items and empties the cart of that branch. */
    Order placeOrder(String cid, String cbid, String empId, String remarks, List<double[]> items, LocalDateTime now) {
        branchOf(cid, cbid);
        if (!empId.isEmpty() && !empId.equals("0") && employee(empId) == null) throw new Fail("Employee not found");
        Order o = new Order();
        for (double[] it : items) {
            if (it[1] <= 0) continue;
            Line l = findPid(o.lines, (int) it[0]);
            if (l != null) l.qty += it[1];
            else o.lines.add(newLine(product((int) it[0]), it[1], it[2]));
        }
        if (o.lines.isEmpty()) throw new Fail("Please add at least one item");
        o.id = next("order");
        o.no = String.format(Locale.ROOT, "ORD-%04d", o.id);
        o.cid = cid;
        o.cbid = cbid;
        o.salesId = empId.equals("0") ? "" : empId;
        o.remarks = remarks;
        o.created = now;
        o.date = now.toLocalDate();
        o.status = PENDING;
        o.billing = billingOf(cid, cbid);
        orders.add(o);
        Cart c = cart(cid, cbid, false);
        if (c != null) c.lines.clear();
        notify("customer", cid, "Order placed", "Your order #" + o.no + " has been placed.", "order", o.id, now);
        notifyStaff(cid, "New order", s(customer(cid), "name") + " placed order #" + o.no + ".", "order", o.id, now);
        return o;
    }

    private void requireStatus(Order o, int status) {
        if (o.status != status) throw new Fail("Order #" + o.no + " is " + slug(o.status));
    }

    /** Approves a pending order; byPid maps product id to {approved qty, approved price}; a given date becomes the order's. */
    void approve(Order o, String empId, Map<Integer, double[]> byPid, String remarks, LocalDate date, LocalDateTime now) {
        requireStatus(o, PENDING);
        boolean any = false;
        for (Map.Entry<Integer, double[]> e : byPid.entrySet()) {
            Line l = findPid(o.lines, e.getKey());
            if (l == null) throw new Fail("Item " + e.getKey() + " is not in order #" + o.no);
            Product p = product(l.pid);
            if (e.getValue()[0] > p.stock_qty) throw new Fail("Only " + qty(p.stock_qty) + " " + p.unit_name + " of " + p.product_name + " in stock");
            any |= e.getValue()[0] > 0;
        }
        if (!any) throw new Fail("Select at least one item to approve");
        for (Line l : o.lines) {
            double[] a = byPid.get(l.pid);
            l.approvedQty = a == null ? 0 : a[0];
            l.approvedAmount = a == null ? 0 : a[1];
        }
        o.status = APPROVED;
        if (!empId.isEmpty()) o.salesId = empId;
        if (!remarks.isEmpty()) o.remarks = remarks;
        if (date != null) o.date = date;
        notify("customer", o.cid, "Order approved", "Your order #" + o.no + " has been approved.", "order", o.id, now);
    }

    void reject(Order o, String empId, LocalDateTime now) {
        requireStatus(o, PENDING);
        o.status = REJECTED;
        if (!empId.isEmpty()) o.salesId = empId;
        notify("customer", o.cid, "Order rejected", "Your order #" + o.no + " has been rejected.", "order", o.id, now);
    }

    void cancel(Order o, String reason, LocalDateTime now) {
        if (o.status != PENDING && o.status != APPROVED)
            throw new Fail("Order #" + o.no + " is " + slug(o.status) + " and can no longer be cancelled");
        o.status = CANCELLED;
        o.cancelReason = reason;
        notifyStaff(o.cid, "Order cancelled", "Order #" + o.no + " was cancelled: " + reason, "order", o.id, now);
    }

    /** Stock an order line may still use: the product stock, and once approved what is left to dispatch. */
    double lineCap(Order o, Line l) {
        double stock = product(l.pid).stock_qty;
        return o.status == APPROVED || o.status == PARTIAL ? Math.min(stock, l.approvedQty - l.dispatchedQty) : stock;
    }

    /** Dispatches the given quantities (by order line id) of an approved order and raises its invoice. */
    Dispatch dispatch(Order o, Map<Integer, Double> qtyByLine, Map<String, String> billing, String storeId, LocalDate date, LocalDateTime now) {
        if (o.status != APPROVED && o.status != PARTIAL)
            throw new Fail("Order #" + o.no + " is " + slug(o.status) + "; only approved orders can be dispatched");
        if (!storeId.isEmpty() && byId(stores, storeId) == null) throw new Fail("Store not found");
        Map<Line, Double> take = new LinkedHashMap<>();
        for (Map.Entry<Integer, Double> e : qtyByLine.entrySet()) {
            Line l = null;
            for (Line x : o.lines) if (x.id == e.getKey()) l = x;
            if (l == null) l = findPid(o.lines, e.getKey());
            if (l == null) throw new Fail("Item " + e.getKey() + " is not in order #" + o.no);
            double q = e.getValue();
            if (q <= 0) continue;
            if (q > l.approvedQty - l.dispatchedQty + 1e-9)
                throw new Fail("Only " + qty(l.approvedQty - l.dispatchedQty) + " of " + l.name + " left to dispatch");
            if (q > product(l.pid).stock_qty) throw new Fail("Only " + qty(product(l.pid).stock_qty) + " of " + l.name + " in stock");
            take.put(l, q);
        }
        if (take.isEmpty()) throw new Fail("Enter a quantity to dispatch");
        Dispatch d = new Dispatch();
        d.id = next("dispatch");
        d.no = String.format(Locale.ROOT, "DSP-%04d", d.id);
        d.orderId = o.id;
        d.cid = o.cid;
        d.cbid = o.cbid;
        d.storeId = storeId;
        d.date = date;
        d.created = now;
        d.status = OPEN;
        d.billing = new LinkedHashMap<>(o.billing);
        if (billing != null) for (Map.Entry<String, String> e : billing.entrySet())
            if (e.getValue() != null && !e.getValue().isEmpty()) d.billing.put(e.getKey(), e.getValue());
        for (Map.Entry<Line, Double> e : take.entrySet()) {
            Line l = e.getKey();
            Line dl = newLine(product(l.pid), e.getValue(), l.approvedAmount);
            dl.orderLineId = l.id;
            d.lines.add(dl);
            l.dispatchedQty += e.getValue();
            product(l.pid).stock_qty -= e.getValue();
        }
        dispatches.add(d);
        boolean all = true;
        for (Line l : o.lines) all &= l.dispatchedQty >= l.approvedQty - 1e-9;
        o.status = all ? DISPATCHED : PARTIAL;
        o.storeId = storeId;
        o.dispatchDate = date;
        List<Line> invoiceLines = new ArrayList<>();
        for (Line dl : d.lines) invoiceLines.add(newLine(product(dl.pid), dl.qty, dl.price));
        d.invoiceId = invoice(o.cid, o.cbid, invoiceLines, o.id, d.id, date, now).id;
        notify("customer", o.cid, "Order dispatched", "Dispatch #" + d.no + " of order #" + o.no + " is on its way.", "dispatch", d.id, now);
        return d;
    }

    /** Marks the given open dispatches delivered by vehicle and driver; an order whose dispatches are all delivered becomes delivered. */
    List<Dispatch> deliver(List<String> ids, String empId, String vehicleId, String driverId, LocalDateTime now) {
        if (byId(vehicles, vehicleId) == null) throw new Fail("Please select a vehicle");
        if (byId(drivers, driverId) == null) throw new Fail("Please select a driver");
        List<Dispatch> done = new ArrayList<>();
        for (String id : new LinkedHashSet<>(ids)) {
            Dispatch d = dispatch(id);
            if (d != null && d.status == OPEN) done.add(d);
        }
        if (done.isEmpty()) throw new Fail("None of the selected dispatches is waiting for delivery");
        for (Dispatch d : done) {
            d.status = DONE;
            d.vehicleId = vehicleId;
            d.driverId = driverId;
            d.deliveredBy = empId;
            d.delivered = now;
            Order o = order(String.valueOf(d.orderId));
            boolean all = true;
            for (Dispatch x : dispatchesOf(o.id)) all &= x.status == DONE;
            if (all && o.status != DELIVERED) {
                o.status = DELIVERED;
                notify("customer", o.cid, "Order delivered", "Your order #" + o.no + " has been delivered.", "order", o.id, now);
            }
        }
        return done;
    }

    // ---- invoices, credit notes, returns ----

    Invoice invoice(String cid, String cbid, List<Line> lines, int orderId, int dispatchId, LocalDate date, LocalDateTime now) {
        branchOf(cid, cbid);
        Invoice i = new Invoice();
        i.id = next("invoice");
        i.no = String.format(Locale.ROOT, "INV-%04d", i.id);
        i.cid = cid;
        i.cbid = cbid;
        i.orderId = orderId;
        i.dispatchId = dispatchId;
        i.date = date;
        String days = s(customer(cid), "credit_limit_days");
        i.due = date.plusDays(days.matches("\\d+") ? Integer.parseInt(days) : 15);
        i.created = now;
        i.lines.addAll(lines);
        invoices.add(i);
        return i;
    }

    static double total(List<Line> lines) {
        double t = 0;
        for (Line l : lines) t += l.qty * l.price;
        return t;
    }

    Invoice invoiceByNo(String no) {
        for (Invoice i : invoices) if (i.no.equalsIgnoreCase(no)) return i;
        throw new Fail("Invoice " + no + " not found");
    }

    /** Changes quantity and price of invoice lines, matched by product id (item_id) or line id. */
    void updateInvoice(Invoice inv, LocalDate date, LocalDate due, List<double[]> items) {
        List<Line> hit = new ArrayList<>();
        for (double[] it : items) {
            Line l = findPid(inv.lines, (int) it[0]);
            if (l == null) for (Line x : inv.lines) if (x.id == (int) it[0]) l = x;
            if (l == null) throw new Fail("Item " + (int) it[0] + " is not on invoice " + inv.no);
            if (it[1] < 0 || it[2] < 0) throw new Fail("Quantity and price must not be negative");
            hit.add(l);
        }
        for (int k = 0; k < items.size(); k++) {
            hit.get(k).qty = items.get(k)[1];
            hit.get(k).price = items.get(k)[2];
        }
        if (date != null) inv.date = date;
        if (due != null) inv.due = due;
    }

    CreditNote creditNote(String cid, String cbid, double amount, LocalDate date, String remarks, String type, int returnId, LocalDateTime now) {
        branchOf(cid, cbid);
        if (!(amount > 0)) throw new Fail("Please enter a valid amount");
        CreditNote c = new CreditNote();
        c.id = next("credit_note");
        c.no = String.format(Locale.ROOT, "CN-%04d", c.id);
        c.cid = cid;
        c.cbid = cbid;
        c.amount = amount;
        c.date = date;
        c.remarks = remarks;
        c.type = type;
        c.returnId = returnId;
        c.created = now;
        creditNotes.add(c);
        notify("customer", cid, "Credit note", "Credit note #" + c.no + " of " + String.format(Locale.ROOT, "%.2f", amount) + " was issued.", "credit_note", c.id, now);
        return c;
    }

    /** Records a return of {pid, qty} items, priced as last ordered by that branch. */
    Return addReturn(String cid, String cbid, String eid, List<double[]> items, LocalDateTime now) {
        branchOf(cid, cbid);
        Return r = new Return();
        for (double[] it : items) {
            if (it[1] <= 0) continue;
            Product p = product((int) it[0]);
            double price = p.selling_price;
            for (Order o : orders)
                if (o.cbid.equals(cbid)) for (Line l : o.lines) if (l.pid == p.id && l.approvedAmount > 0) price = l.approvedAmount;
            r.lines.add(newLine(p, it[1], price));
        }
        if (r.lines.isEmpty()) throw new Fail("Select at least one item to return");
        r.id = next("return");
        r.no = String.format(Locale.ROOT, "RTN-%04d", r.id);
        r.cid = cid;
        r.cbid = cbid;
        r.eid = eid;
        r.created = now;
        r.status = OPEN;
        returns.add(r);
        notifyStaff(cid, "Return request", s(customer(cid), "name") + " asked to return " + r.lines.size() + " item(s), #" + r.no + ".", "return", r.id, now);
        return r;
    }

    void approveReturn(Return r, LocalDateTime now) {
        for (Line l : r.lines) l.returnQty = l.qty;
        r.status = DONE;
        r.creditNoteId = creditNote(r.cid, r.cbid, total(r.lines), now.toLocalDate(), "Return #" + r.no, "return", r.id, now).id;
    }

    // ---- payments, visits, support, notifications ----

    Payment addPayment(String empId, String cbid, double amount, String type, String remark, LocalDateTime now) {
        if (employee(empId) == null) throw new Fail("Employee not found");
        if (branch(cbid) == null) throw new Fail("Please select a branch");
        if (!(amount > 0)) throw new Fail("Please enter a valid amount");
        Payment p = new Payment();
        p.id = next("payment");
        p.no = String.format(Locale.ROOT, "PAY-%04d", p.id);
        p.empId = empId;
        p.cbid = cbid;
        p.amount = amount;
        p.type = type;
        p.remark = remark;
        p.created = now;
        p.status = OPEN;
        payments.add(p);
        return p;
    }

    Payment payment(String id) {
        for (Payment p : payments) if (String.valueOf(p.id).equals(id)) return p;
        throw new Fail("Payment not found");
    }

    /** Confirms a collected payment, optionally changing its type and branch. */
    void approvePayment(Payment p, String empId, String type, String cbid, LocalDateTime now) {
        if (!cbid.isEmpty()) {
            if (branch(cbid) == null) throw new Fail("Branch not found");
            p.cbid = cbid;
        }
        if (!type.isEmpty()) p.type = type;
        if (p.status != DONE) {
            p.status = DONE;
            p.approved = now;
            p.approvedBy = empId;
        }
    }

    Visit addVisit(String empId, String cid, String cbid, String remark, LocalDateTime now) {
        if (employee(empId) == null) throw new Fail("Employee not found");
        branchOf(cid, cbid);
        Visit v = new Visit();
        v.id = next("visit");
        v.empId = empId;
        v.cid = cid;
        v.cbid = cbid;
        v.remark = remark;
        v.created = now;
        visits.add(v);
        return v;
    }

    Ticket addTicket(String customerId, String subject, LocalDateTime now) {
        if (subject.trim().isEmpty()) throw new Fail("Please enter a subject");
        Ticket t = new Ticket();
        t.id = next("ticket");
        t.customerId = customerId;
        t.subject = subject;
        t.created = now;
        tickets.add(t);
        notifyStaff(customerId, "Support ticket", "Ticket #" + t.id + ": " + subject, "support", t.id, now);
        return t;
    }

    Message addMessage(Ticket t, String senderId, String senderType, String text, LocalDateTime now) {
        if (text.trim().isEmpty()) throw new Fail("Please type a message");
        Message m = new Message();
        m.id = next("message");
        m.senderId = senderId;
        m.senderType = senderType(senderType);
        m.text = text;
        m.created = now;
        t.messages.add(m);
        return m;
    }

    /** "employee" for employee-like etype values (employee, emp, e, 2, admin, sales), else "customer". */
    static String senderType(String etype) {
        String t = etype.trim().toLowerCase(Locale.ROOT);
        if (t.isEmpty()) return "";
        return t.startsWith("emp") || t.equals("e") || t.equals("2") || t.equals("admin") || t.equals("sales") ? "employee" : "customer";
    }

    String senderName(Message m) {
        JsonObject who = m.senderType.equals("employee") ? employee(m.senderId) : customer(m.senderId);
        if (who == null) return m.senderType.equals("employee") ? "Support" : "Customer";
        return who.has("first_name") ? (s(who, "first_name") + " " + s(who, "last_name")).trim() : s(who, "name");
    }

    void notify(String userType, String userId, String title, String text, String refType, Object refId, LocalDateTime now) {
        Notice n = new Notice();
        n.id = next("notification");
        n.userType = userType;
        n.userId = userId;
        n.title = title;
        n.text = text;
        n.refType = refType;
        n.refId = String.valueOf(refId);
        n.created = now;
        notices.add(n);
    }

    /** Notifies every employee who looks after the customer. */
    void notifyStaff(String cid, String title, String text, String refType, Object refId, LocalDateTime now) {
        for (JsonObject e : employees) if (serves(e, cid)) notify("employee", s(e, "id"), title, text, refType, refId, now);
    }

    // ---- ledger ----

    /** Employee whose account id is aid, or null. */
    JsonObject employeeByAccount(String aid) {
        for (JsonObject e : employees) if (s(e.getAsJsonObject("employee_account"), "id").equals(aid)) return e;
        return null;
    }

    /**
     * The entries of the given accounts, oldest first. A branch account is debited by invoices and
     * credited by credit notes and payments; an employee account is debited by each payment the
     * employee collects and credited when that payment is confirmed.
     */
    List<Entry> ledger(Set<String> aids) {
        List<Entry> out = new ArrayList<>();
        for (Invoice i : invoices) {
            String aid = s(branch(i.cbid), "aid");
            if (aids.contains(aid))
                out.add(entry(i.date.atTime(i.created.toLocalTime()), aid, i.cid, "Sales invoice #" + i.no, "debit", "sales_invoice", i.no, total(i.lines), 0));
        }
        for (CreditNote c : creditNotes) {
            String aid = s(branch(c.cbid), "aid");
            if (aids.contains(aid))
                out.add(entry(c.date.atTime(c.created.toLocalTime()), aid, c.cid, "Credit note #" + c.no + (c.remarks.isEmpty() ? "" : " - " + c.remarks), "credit", "credit_note", c.no, 0, c.amount));
        }
        for (Payment p : payments) {
            JsonObject b = branch(p.cbid);
            String aid = s(b, "aid");
            if (aids.contains(aid))
                out.add(entry(p.created, aid, s(b, "cid"), "Payment received #" + p.no + (p.type.isEmpty() ? "" : " (" + p.type + ")"), "credit", "payment", p.no, 0, p.amount));
            String empAid = s(employee(p.empId).getAsJsonObject("employee_account"), "id");
            if (aids.contains(empAid)) {
                out.add(entry(p.created, empAid, s(b, "cid"), "Collected #" + p.no + " from " + s(b, "branch_name"), "debit", "payment", p.no, p.amount, 0));
                if (p.status == DONE)
                    out.add(entry(p.approved, empAid, s(b, "cid"), "Confirmed #" + p.no, "credit", "payment", p.no, 0, p.amount));
            }
        }
        out.sort(Comparator.comparing((Entry e) -> e.at));
        return out;
    }

    private static Entry entry(LocalDateTime at, String aid, String cid, String details, String type, String table, String ref, double debit, double credit) {
        Entry e = new Entry();
        e.at = at;
        e.aid = aid;
        e.cid = cid;
        e.details = details;
        e.type = type;
        e.refTable = table;
        e.refId = ref;
        e.debit = debit;
        e.credit = credit;
        return e;
    }

    static double balance(List<Entry> entries) {
        double b = 0;
        for (Entry e : entries) b += e.debit - e.credit;
        return b;
    }

    /** Account ids of a customer (all its branches), or of one branch when aid is given. */
    Set<String> customerAccounts(String cid, String aid) {
        Set<String> aids = new LinkedHashSet<>();
        for (JsonObject b : branchesOf(cid)) if (aid.isEmpty() || s(b, "aid").equals(aid)) aids.add(s(b, "aid"));
        if (aids.isEmpty()) throw new Fail("Account not found");
        return aids;
    }

    // ---- date parameters ----

    private static final DateTimeFormatter[] INPUT = {YMD, DMY, DateTimeFormatter.ofPattern("dd/MM/yyyy"),
            DateTimeFormatter.ofPattern("yyyy/MM/dd"), DMYY};

    /** Parses the date formats the app sends (yyyy-MM-dd, dd-MM-yyyy, dd/MM/yyyy, dd-MM-yy); null when blank or unreadable. */
    static LocalDate date(String text) {
        String t = text == null ? "" : text.trim();
        if (t.length() > 10) t = t.substring(0, 10);
        for (DateTimeFormatter f : INPUT) {
            try {
                return LocalDate.parse(t, f);
            } catch (RuntimeException ignored) {
                // try the next format
            }
        }
        return null;
    }

    static boolean within(LocalDate d, LocalDate from, LocalDate to) {
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    static JsonArray array(String json) {
        if (json == null || json.trim().isEmpty()) return new JsonArray();
        try {
            JsonElement e = new Gson().fromJson(json, JsonElement.class);
            if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw new Fail("Invalid item list");
    }
}
