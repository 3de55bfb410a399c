// Stand-in for the app's API server: the state it keeps in memory (users, sessions, spaces, orders, money, messages).
package apiserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Everything the app's own calls create. All access happens under the server's single lock. */
final class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("MM-dd HH:mm");

    static final class User {
        String id, telephone, username, password, realname = "", nickname, idcard = "", photo = "";
        int gender;
        long balance; // in cents
    }

    static final class Code {
        String telephone, type, code;
        LocalDateTime expires;
    }

    static final class Space {
        String id, ownerId, buildId, pecId, stano, title, depict, contactUser, contactPhone;
        long price; // cents per hour
        List<String> photos = new ArrayList<>();
        LocalDateTime pubStart, pubEnd;
        boolean published, deleted;
    }

    static final class Order {
        String id, no, parkId, tenantId, plate, contactUser, contactPhone, payTn = "";
        LocalDateTime start, end, created, paidAt;
        long price, total; // cents per hour and cents
        int payType;       // 0 until paid: 1 UnionPay, 2 Alipay, 3 balance
        boolean parkReviewed, memberReviewed;
    }

    static final class Review {
        String type, parkId, targetUserId, author, content;
        int score; // 0..10
        LocalDateTime at;
    }

    static final class Deal {
        String id, userId, type;
        long amount, balance;
        LocalDateTime at;
    }

    static final class Recharge {
        String id, userId, tn = "";
        long amount;
        boolean done;
    }

    static final class Withdrawal {
        String id, userId, cardName, cardCode, state;
        long amount;
        LocalDateTime at;
    }

    static final class Card {
        String id, userId, code, holder, bankName, icon;
    }

    static final class Car {
        String id, userId, name, photo, code, ownerName, ownerPhone;
        LocalDateTime at;
    }

    static final class Message {
        String userId, tag, aimId, content;
        LocalDateTime at;
    }

    static final class Complaint {
        String type, telephone, photos, content;
        LocalDateTime at;
    }

    final Data data;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new LinkedHashMap<>();      // sessionid -> user id
    final Map<String, Code> codes = new LinkedHashMap<>();           // vercodekey -> code
    final Map<String, String> modiSessions = new LinkedHashMap<>();  // modisessionid -> user id
    final Map<String, Space> spaces = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Review> reviews = new ArrayList<>();
    final List<Deal> deals = new ArrayList<>();
    final Map<String, Recharge> recharges = new LinkedHashMap<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    final Map<String, Card> cards = new LinkedHashMap<>();
    final Map<String, Car> cars = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<Complaint> complaints = new ArrayList<>();
    private int seq = 1000;

    Store(Data data) {
        this.data = data;
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    static LocalDateTime now() {
        return LocalDateTime.now().withSecond(0).withNano(0);
    }

    static String fmt(LocalDateTime t) {
        return t == null ? "" : TIME.format(t);
    }

    /** Cents as text: "12" for whole amounts, else "12.50". */
    static String money(long cents) {
        String sign = cents < 0 ? "-" : "";
        long a = Math.abs(cents);
        return a % 100 == 0 ? sign + a / 100 : String.format("%s%d.%02d", sign, a / 100, a % 100);
    }

    // ---- spaces and their time windows ----

    /** The published window minus the orders on it, as [start, end] pairs. */
    List<LocalDateTime[]> freeWindows(Space s) {
        List<LocalDateTime[]> free = new ArrayList<>();
        if (!s.published || s.pubStart == null) return free;
        free.add(new LocalDateTime[] {s.pubStart, s.pubEnd});
        for (Order o : orders.values()) {
            if (!o.parkId.equals(s.id)) continue;
            List<LocalDateTime[]> next = new ArrayList<>();
            for (LocalDateTime[] w : free) {
                if (!o.start.isAfter(w[0]) && !o.end.isBefore(w[1])) continue; // fully covered
                if (!o.end.isAfter(w[0]) || !o.start.isBefore(w[1])) {          // no overlap
                    next.add(w);
                    continue;
                }
                if (o.start.isAfter(w[0])) next.add(new LocalDateTime[] {w[0], o.start});
                if (o.end.isBefore(w[1])) next.add(new LocalDateTime[] {o.end, w[1]});
            }
            free = next;
        }
        return free;
    }

    /** Published, not deleted, and its window not over yet. */
    boolean onOffer(Space s) {
        return !s.deleted && s.published && s.pubEnd != null && s.pubEnd.isAfter(now());
    }

    int parkNum(String buildId) {
        int n = 0;
        for (Space s : spaces.values()) {
            if (s.buildId.equals(buildId) && onOffer(s)) n++;
        }
        return n;
    }

    String rentalText(Space s) {
        if (s.deleted) return "已删除";
        if (!s.published) return s.pubStart == null ? "未发布" : "已下架";
        if (!s.pubEnd.isAfter(now())) return "已过期";
        return freeWindows(s).isEmpty() ? "已租满" : "可租用";
    }

    static String timeLimit(Space s) {
        if (s.pubStart == null) return "未发布";
        return SHORT.format(s.pubStart) + "~" + SHORT.format(s.pubEnd);
    }

    /** Average of the reviews of the given kind (0..10, one decimal), "0" when there are none. */
    String score(String type, String id) {
        int n = 0, sum = 0;
        for (Review r : reviews) {
            if (r.type.equals(type) && id.equals(type.equals("park") ? r.parkId : r.targetUserId)) {
                n++;
                sum += r.score;
            }
        }
        return n == 0 ? "0" : String.format(Locale.ROOT, "%.1f", (double) sum / n);
    }

    // ---- orders ----

    /** 0 unpaid, 1 paid and not started, 2 in progress, 3 over and not reviewed by the tenant, 4 done. */
    static int state(Order o) {
        LocalDateTime now = now();
        if (o.payType == 0) return 0;
        if (now.isBefore(o.start)) return 1;
        if (now.isBefore(o.end)) return 2;
        return o.parkReviewed ? 4 : 3;
    }

    static String stateText(Order o) {
        return new String[] {"未付款", "待使用", "使用中", "待评价", "已完成"}[state(o)];
    }

    static long minutes(Order o) {
        return java.time.Duration.between(o.start, o.end).toMinutes();
    }

    static String period(Order o) {
        return fmt(o.start) + "~" + fmt(o.end);
    }

    // ---- money, messages ----

    /** Moves the balance and records the movement in the user's transaction list. */
    void move(User u, long amount, String type) {
        u.balance += amount;
        Deal d = new Deal();
        d.id = nextId();
        d.userId = u.id;
        d.type = type;
        d.amount = amount;
        d.balance = u.balance;
        d.at = now();
        deals.add(d);
    }

    void message(String userId, String tag, String aimId, String content) {
        Message m = new Message();
        m.userId = userId;
        m.tag = tag;
        m.aimId = aimId;
        m.content = content;
        m.at = now();
        messages.add(m);
    }

    String userName(User u) {
        if (u == null) return "";
        if (!u.nickname.isEmpty()) return u.nickname;
        return u.realname.isEmpty() ? u.telephone : u.realname;
    }
}
