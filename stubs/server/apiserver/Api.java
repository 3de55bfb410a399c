// Stand-in for the app's API server: the POST /api dispatcher (nns_method -> handler, reply envelope, shared helpers).
package apiserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Turns one request into one reply: {"status","msg","errormsg","data"}. */
final class Api {
    static final int PAGE_SIZE = 10;

    /** A request's form fields and uploaded files; a missing field reads as "". */
    static final class Req {
        final Map<String, String> params;
        final Map<String, byte[]> files;

        Req(Map<String, String> params, Map<String, byte[]> files) {
            this.params = params;
            this.files = files;
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    /** A logical error: sent as HTTP 200 with this status and message. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }

        Fail(String msg) {
            this(1, msg);
        }
    }

    static final int NO_SESSION = 2;

    final ApiServer server;
    final Store store;
    private final Map<String, Function<Req, Map<String, Object>>> methods = new LinkedHashMap<>();

    Api(ApiServer server, Store store) {
        this.server = server;
        this.store = store;
        new Accounts(this).register(methods);
        new Parking(this).register(methods);
    }

    List<String> methodNames() {
        return new ArrayList<>(methods.keySet());
    }

    /** Runs the request's nns_method and returns the reply envelope. */
    Map<String, Object> call(Req r) {
        String method = r.p("nns_method");
        Function<Req, Map<String, Object>> handler = methods.get(method);
        try {
            if (handler == null) throw new Fail("未知的接口: " + method);
            Map<String, Object> data = handler.apply(r);
            return Json.obj("status", 0, "msg", "", "errormsg", "", "data", data == null ? Json.obj() : data);
        } catch (Fail f) {
            return Json.obj("status", f.status, "msg", f.getMessage(), "errormsg", f.getMessage(), "data", Json.obj());
        }
    }

    // ---- helpers shared by the handlers ----

    /** The user of nns_sessionid; fails with status 2 when there is none. */
    Store.User user(Req r) {
        String uid = store.sessions.get(r.p("nns_sessionid"));
        if (uid == null) throw new Fail(NO_SESSION, "请先登录");
        return store.users.get(uid);
    }

    /** The user of nns_sessionid, or null. */
    Store.User userOrNull(Req r) {
        String uid = store.sessions.get(r.p("nns_sessionid"));
        return uid == null ? null : store.users.get(uid);
    }

    static String need(Req r, String name, String msg) {
        String v = r.p(name);
        if (v.isEmpty()) throw new Fail(msg);
        return v;
    }

    static LocalDateTime time(String text, String what) {
        try {
            return LocalDateTime.parse(text, Store.TIME);
        } catch (DateTimeParseException e) {
            throw new Fail(what + "格式错误，应为 yyyy-MM-dd HH:mm");
        }
    }

    /** A positive amount of money ("12", "12.5") in cents. */
    static long cents(String text, String what) {
        try {
            java.math.BigDecimal d = new java.math.BigDecimal(text.trim());
            if (d.signum() <= 0 || d.scale() > 2) throw new NumberFormatException();
            return d.movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            throw new Fail(what + "无效: " + text);
        }
    }

    static double number(String text, double otherwise) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** One page of items from nns_nextval (an offset; empty is page 1): {"nextval", "list"}. */
    static <T> Map<String, Object> page(Req r, List<T> all, Function<T, Object> item) {
        int from = (int) Math.max(0, number(r.p("nns_nextval"), 0));
        int to = Math.min(all.size(), from + PAGE_SIZE);
        List<Object> list = new ArrayList<>();
        for (int i = from; i < to; i++) list.add(item.apply(all.get(i)));
        return Json.obj("nextval", to < all.size() ? String.valueOf(to) : "", "list", list);
    }
}
