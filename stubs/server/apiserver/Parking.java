// Stand-in for the app's API server: areas, specs, buildings, spaces, publishing, orders, payments and reviews.
package apiserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import apiserver.Api.Fail;
import apiserver.Api.Req;
import apiserver.Data.Building;
import apiserver.Store.Order;
import apiserver.Store.Space;
import apiserver.Store.User;

/** The handlers for buildings, spaces and the orders on them. */
final class Parking {
    private final Api api;
    private final Store store;
    private final Data data;

    Parking(Api api) {
        this.api = api;
        this.store = api.store;
        this.data = api.store.data;
    }

    void register(Map<String, Function<Req, Map<String, Object>>> m) {
        m.put("location_list", this::locationList);
        m.put("park_pect_list", this::pectList);
        m.put("building_list", this::buildingList);
        m.put("parksave_build_list", this::saveBuildList);
        m.put("park_save", this::parkSave);
        m.put("mypark_list", this::myParkList);
        m.put("my_park_info", this::myParkInfo);
        m.put("park_pub", this::parkPub);
        m.put("park_pub_off", this::parkPubOff);
        m.put("park_del", this::parkDel);
        m.put("building_park_list", this::buildingParkList);
        m.put("park_info", this::parkInfo);
        m.put("park_info_comment_list", this::commentList);
        m.put("order_save", this::orderSave);
        m.put("order_info", this::orderInfo);
        m.put("order_pay_start", this::orderPayStart);
        m.put("order_pay", this::orderPay);
        m.put("lessee_list", r -> orderList(r, true));
        m.put("rental_list", r -> orderList(r, false));
        m.put("lessee_info", this::lesseeInfo);
        m.put("rental_info", this::rentalInfo);
        m.put("score_save", this::scoreSave);
    }

    // ---- reference lists ----

    private Map<String, Object> locationList(Req r) {
        List<Object> areas = new ArrayList<>();
        for (Data.Item a : data.areas) {
            List<Object> rings = new ArrayList<>();
            for (Data.Item ring : data.rings) {
                if (ring.parent.equals(a.id)) rings.add(Json.obj("ringid", ring.id, "name", ring.name));
            }
            areas.add(Json.obj("areaid", a.id, "name", a.name, "ringlist", rings));
        }
        List<Object> orders = new ArrayList<>();
        for (Data.Item o : data.orders) orders.add(Json.obj("id", o.id, "name", o.name));
        return Json.obj("arealist", areas, "orderlist", orders);
    }

    private Map<String, Object> pectList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Data.Item p : data.pects) list.add(Json.obj("pectid", p.id, "name", p.name));
        return Json.obj("list", list);
    }

    // ---- buildings ----

    /** Great-circle distance in meters. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Map<String, Object> buildingList(Req r) {
        double lng = Api.number(r.p("nns_gpslng"), Double.NaN), lat = Api.number(r.p("nns_gpslat"), Double.NaN);
        boolean located = !Double.isNaN(lng) && !Double.isNaN(lat);
        List<Building> list = new ArrayList<>();
        for (Building b : data.buildings) {
            if (!r.p("nns_area").isEmpty() && !r.p("nns_area").equals(b.areaId)) continue;
            if (!r.p("nns_ring").isEmpty() && !r.p("nns_ring").equals(b.ringId)) continue;
            list.add(b);
        }
        Function<Building, Double> dist = b -> located ? meters(lat, lng, b.lat, b.lng) : 0;
        String order = r.p("nns_order");
        if (order.equals("parknum")) {
            list.sort(Comparator.comparing((Building b) -> -store.parkNum(b.id)).thenComparing(dist));
        } else if (order.equals("name")) {
            list.sort(Comparator.comparing((Building b) -> b.name));
        } else {
            list.sort(Comparator.comparing(dist));
        }
        return Api.page(r, list, b -> {
            int m = (int) Math.round(dist.apply(b));
            String text = !located ? "" : m < 1000 ? m + "m" : String.format(Locale.ROOT, "%.1fkm", m / 1000.0);
            return Json.obj("buildid", b.id, "photourl", photo(b), "name", b.name, "address", b.address,
                    "parknum", store.parkNum(b.id), "gpslng", b.lng, "gpslat", b.lat, "distance", text, "distanceval", m);
        });
    }

    private String photo(Building b) {
        return b.photoKeys.isEmpty() ? "" : api.server.url("/photo/" + b.photoKeys.get(0) + ".png");
    }

    private Map<String, Object> saveBuildList(Req r) {
        String search = r.p("nns_search");
        List<Object> list = new ArrayList<>();
        for (Building b : data.buildings) {
            if (!r.p("nns_areaid").isEmpty() && !r.p("nns_areaid").equals(b.areaId)) continue;
            if (!r.p("nns_ringid").isEmpty() && !r.p("nns_ringid").equals(b.ringId)) continue;
            if (!search.isEmpty() && !b.name.contains(search) && !b.address.contains(search)) continue;
            list.add(Json.obj("buildid", b.id, "name", b.name));
        }
        return Json.obj("list", list);
    }

    // ---- an owner's spaces ----

    private Space mySpace(Req r) {
        User u = api.user(r);
        Space s = store.spaces.get(r.p("nns_parkid"));
        if (s == null || s.deleted || !s.ownerId.equals(u.id)) throw new Fail("车位不存在");
        return s;
    }

    private Space space(String id) {
        Space s = store.spaces.get(id);
        if (s == null || s.deleted) throw new Fail("车位不存在");
        return s;
    }

    private Map<String, Object> parkSave(Req r) {
        User u = api.user(r);
        boolean edit = !r.p("nns_parkid").isEmpty();
        Space s = edit ? mySpace(r) : new Space();
        Building b = data.building(r.p("nns_buildid"));
        if (b == null && !r.p("nns_buildid").isEmpty()) throw new Fail("楼盘不存在");
        if (b == null && !r.p("nns_buildname").isEmpty()) {
            b = new Building();
            b.id = "u" + store.nextId();
            b.name = r.p("nns_buildname");
            b.address = r.p("nns_buildadd");
            b.areaId = "";
            b.ringId = "";
            b.lng = Api.number(r.p("nns_gpslng"), 0);
            b.lat = Api.number(r.p("nns_gpslat"), 0);
            data.buildings.add(b);
        }
        if (b == null && !edit) throw new Fail("请选择楼盘");
        if (!r.p("nns_pecid").isEmpty() && Data.find(data.pects, r.p("nns_pecid")) == null) throw new Fail("车位规格无效");
        if (r.p("nns_pecid").isEmpty() && !edit) throw new Fail("请选择车位规格");
        if (r.p("nns_price").isEmpty() && !edit) throw new Fail("请输入租金");
        if (b != null) s.buildId = b.id;
        if (!r.p("nns_pecid").isEmpty()) s.pecId = r.p("nns_pecid");
        if (!r.p("nns_price").isEmpty()) s.price = Api.cents(r.p("nns_price"), "租金");
        if (!edit) {
            s.id = store.nextId();
            s.ownerId = u.id;
            s.stano = s.title = s.depict = "";
            s.contactUser = store.userName(u);
            s.contactPhone = u.telephone;
        }
        if (!r.p("nns_stano").isEmpty()) s.stano = r.p("nns_stano");
        if (!r.p("nns_title").isEmpty()) s.title = r.p("nns_title");
        if (!r.p("nns_depict").isEmpty()) s.depict = r.p("nns_depict");
        if (!r.p("nns_contactuser").isEmpty()) s.contactUser = r.p("nns_contactuser");
        if (!r.p("nns_contactphone").isEmpty()) s.contactPhone = r.p("nns_contactphone");
        if (s.title.isEmpty()) s.title = data.building(s.buildId).name + (s.stano.isEmpty() ? "车位" : " " + s.stano);
        if (!r.p("nns_photos").isEmpty() || !edit) {
            s.photos = new ArrayList<>();
            for (String p : r.p("nns_photos").split("\\|")) {
                if (!p.trim().isEmpty()) s.photos.add(p.trim());
            }
        }
        store.spaces.put(s.id, s);
        return Json.obj("parkid", s.id);
    }

    Map<String, Object> carSpaceJson(Space s) {
        return Json.obj("parkid", s.id, "photourl", s.photos.isEmpty() ? "" : s.photos.get(0), "title", s.title,
                "price", Store.money(s.price), "score", store.score("park", s.id), "timelimit", Store.timeLimit(s),
                "rental", store.rentalText(s), "ispub", s.published ? 1 : 0);
    }

    private Map<String, Object> myParkList(Req r) {
        User u = api.user(r);
        List<Object> list = new ArrayList<>();
        for (Space s : store.spaces.values()) {
            if (s.ownerId.equals(u.id) && !s.deleted) list.add(carSpaceJson(s));
        }
        Collections.reverse(list);
        return Json.obj("list", list);
    }

    private Map<String, Object> myParkInfo(Req r) {
        Space s = space(r.p("nns_parkid"));
        Building b = data.building(s.buildId);
        Data.Item pect = Data.find(data.pects, s.pecId);
        List<Object> photos = new ArrayList<>();
        for (String p : s.photos) photos.add(Json.obj("photourl", p, "photo", p));
        return Json.obj("parkid", s.id, "buildid", s.buildId, "buildname", b.name, "pecid", s.pecId,
                "pecname", pect == null ? "" : pect.name, "stano", s.stano, "price", Store.money(s.price),
                "title", s.title, "depict", s.depict, "contactuser", s.contactUser, "contactphone", s.contactPhone,
                "photolist", photos);
    }

    private Map<String, Object> parkPub(Req r) {
        Space s = mySpace(r);
        LocalDateTime start = Api.time(r.p("nns_begtime"), "开始时间"), end = Api.time(r.p("nns_endtime"), "结束时间");
        if (!end.isAfter(start)) throw new Fail("结束时间必须晚于开始时间");
        if (!end.isAfter(Store.now())) throw new Fail("结束时间必须晚于当前时间");
        s.pubStart = start;
        s.pubEnd = end;
        s.published = true;
        return null;
    }

    private Map<String, Object> parkPubOff(Req r) {
        mySpace(r).published = false;
        return null;
    }

    private Map<String, Object> parkDel(Req r) {
        Space s = mySpace(r);
        for (Order o : store.orders.values()) {
            if (o.parkId.equals(s.id) && Store.state(o) < 3) throw new Fail("该车位有未完成的订单，不能删除");
        }
        s.deleted = true;
        s.published = false;
        return null;
    }

    // ---- spaces as a tenant sees them ----

    /** Whether some free window holds the time of day from..to ("HH:mm", either may be empty). */
    private boolean freeAt(Space s, String from, String to) {
        if (from.isEmpty() && to.isEmpty()) return true;
        LocalTime f, t;
        try {
            f = from.isEmpty() ? null : LocalTime.parse(from);
            t = to.isEmpty() ? null : LocalTime.parse(to);
        } catch (RuntimeException e) {
            throw new Fail("时间格式错误，应为 HH:mm");
        }
        for (LocalDateTime[] w : store.freeWindows(s)) {
            for (LocalDate d = w[0].toLocalDate().minusDays(1); !d.isAfter(w[1].toLocalDate()); d = d.plusDays(1)) {
                LocalDateTime a = f == null ? d.atTime(t).minusMinutes(1) : d.atTime(f);
                LocalDateTime b = t == null ? a.plusMinutes(1) : d.atTime(t);
                if (!b.isAfter(a)) b = b.plusDays(1);
                if (!a.isBefore(w[0]) && !b.isAfter(w[1])) return true;
            }
        }
        return false;
    }

    private Map<String, Object> buildingParkList(Req r) {
        Building b = data.building(r.p("nns_buildid"));
        if (b == null) throw new Fail("楼盘不存在");
        List<Space> list = new ArrayList<>();
        for (Space s : store.spaces.values()) {
            if (!s.buildId.equals(b.id) || !store.onOffer(s) || store.freeWindows(s).isEmpty()) continue;
            if (!r.p("nns_pect").isEmpty() && !r.p("nns_pect").equals(s.pecId)) continue;
            if (!freeAt(s, r.p("nns_starttime"), r.p("nns_endtime"))) continue;
            list.add(s);
        }
        String[] order = r.p("nns_order").split("\\|");
        Comparator<Space> by = Comparator.comparing(s -> Integer.parseInt(s.id));
        if (order[0].equals("price")) by = Comparator.comparing((Space s) -> s.price);
        if (order[0].equals("time")) by = Comparator.comparing((Space s) -> s.pubStart);
        if (order[0].equals("score")) by = Comparator.comparing((Space s) -> Double.parseDouble(store.score("park", s.id)));
        if (order.length > 1 && order[1].equals("desc")) by = by.reversed();
        list.sort(by);
        Map<String, Object> page = Api.page(r, list, this::carSpaceJson);
        List<Object> photos = new ArrayList<>();
        for (String key : b.photoKeys) photos.add(Json.obj("photourl", api.server.url("/photo/" + key + ".png")));
        page.put("buildinfo", Json.obj("name", b.name, "infourl", api.server.url("/building/" + b.id + "/info"),
                "propertyurl", api.server.url("/building/" + b.id + "/property"), "parknum", store.parkNum(b.id),
                "photolist", photos));
        return page;
    }

    private List<Object> lessTimes(Space s) {
        List<Object> list = new ArrayList<>();
        for (LocalDateTime[] w : store.freeWindows(s)) list.add(Json.obj("begtime", Store.fmt(w[0]), "endtime", Store.fmt(w[1])));
        return list;
    }

    private Map<String, Object> reviewJson(Store.Review v) {
        return Json.obj("username", v.author, "date", Store.fmt(v.at), "score", v.score, "content", v.content);
    }

    private List<Store.Review> parkReviews(String parkId) {
        List<Store.Review> list = new ArrayList<>();
        for (Store.Review v : store.reviews) {
            if (v.type.equals("park") && v.parkId.equals(parkId)) list.add(v);
        }
        Collections.reverse(list);
        return list;
    }

    private Map<String, Object> parkInfo(Req r) {
        Space s = space(r.p("nns_parkid"));
        Building b = data.building(s.buildId);
        boolean inUse = false;
        for (Order o : store.orders.values()) {
            if (o.parkId.equals(s.id) && Store.state(o) == 2) inUse = true;
        }
        List<Object> photos = new ArrayList<>(), others = new ArrayList<>(), scores = new ArrayList<>();
        for (String p : s.photos) photos.add(Json.obj("photourl", p));
        for (Space o : store.spaces.values()) {
            if (o != s && o.buildId.equals(s.buildId) && store.onOffer(o) && others.size() < 5) others.add(carSpaceJson(o));
        }
        for (Store.Review v : parkReviews(s.id)) {
            if (scores.size() < 3) scores.add(reviewJson(v));
        }
        return Json.obj("parkid", s.id, "title", s.title, "price", Store.money(s.price), "score", store.score("park", s.id),
                "timelimit", Store.timeLimit(s), "rental", store.rentalText(s), "starttime", Store.fmt(s.pubStart),
                "endtime", Store.fmt(s.pubEnd), "havecar", inUse ? 1 : 0, "propertyname", b.name, "address", b.address,
                "gpslng", b.lng, "gpslat", b.lat, "photolist", photos, "lesstime", lessTimes(s), "otherlist", others,
                "scorelist", scores);
    }

    private Map<String, Object> commentList(Req r) {
        return Api.page(r, parkReviews(space(r.p("nns_parkid")).id), this::reviewJson);
    }

    // ---- orders ----

    private Map<String, Object> orderSave(Req r) {
        User u = api.user(r);
        Space s = space(r.p("nns_parkid"));
        LocalDateTime start = Api.time(r.p("nns_starttime"), "开始时间"), end = Api.time(r.p("nns_endtime"), "结束时间");
        if (!end.isAfter(start)) throw new Fail("结束时间必须晚于开始时间");
        if (s.ownerId.equals(u.id)) throw new Fail("不能租用自己的车位");
        if (!s.published) throw new Fail("该车位未发布");
        boolean fits = false;
        for (LocalDateTime[] w : store.freeWindows(s)) {
            if (!start.isBefore(w[0]) && !end.isAfter(w[1])) fits = true;
        }
        if (!fits) {
            boolean inWindow = !start.isBefore(s.pubStart) && !end.isAfter(s.pubEnd);
            throw new Fail(inWindow ? "该时段已被预订" : "所选时段不在车位的出租时段内");
        }
        Order o = new Order();
        o.id = store.nextId();
        o.created = Store.now();
        o.no = DateTimeFormatter.ofPattern("yyyyMMddHHmm").format(o.created) + o.id;
        o.parkId = s.id;
        o.tenantId = u.id;
        o.plate = Api.need(r, "nns_devicecode", "请输入车牌号");
        o.contactUser = r.p("nns_contactuser");
        o.contactPhone = r.p("nns_contactphone");
        o.start = start;
        o.end = end;
        o.price = s.price;
        o.total = Math.round(s.price * Store.minutes(o) / 60.0);
        store.orders.put(o.id, o);
        store.message(s.ownerId, "order", o.id, "您的车位「" + s.title + "」被预订：" + Store.period(o) + "，车牌" + o.plate);
        return Json.obj("orderid", o.id);
    }

    /** An order of the caller: as tenant (tenant = true) or as the space's owner. */
    private Order myOrder(Req r, boolean tenant) {
        User u = api.user(r);
        Order o = store.orders.get(r.p("nns_orderid"));
        if (o == null || !u.id.equals(tenant ? o.tenantId : store.spaces.get(o.parkId).ownerId)) throw new Fail("订单不存在");
        return o;
    }

    private Map<String, Object> orderInfo(Req r) {
        Order o = myOrder(r, true);
        Space s = store.spaces.get(o.parkId);
        return Json.obj("orderid", o.id, "title", s.title, "starttime", Store.fmt(o.start), "endtime", Store.fmt(o.end),
                "allprice", Store.money(o.total), "timelong", Store.minutes(o) * 60, "username", s.contactUser,
                "telephone", s.contactPhone, "devicecode", o.plate);
    }

    private Map<String, Object> orderPayStart(Req r) {
        Order o = myOrder(r, true);
        if (o.payType != 0) throw new Fail("订单已支付");
        String type = r.p("nns_paytype");
        if (!type.equals("1") && !type.equals("2") && !type.equals("3")) throw new Fail("请选择支付方式");
        o.payTn = type.equals("1") ? "TN" + o.id + System.currentTimeMillis() : "";
        return Json.obj("orderid", o.id, "ordertn", o.payTn);
    }

    /** Completes the payment: from the balance (3), or as reported paid by UnionPay (1) or Alipay (2). */
    private Map<String, Object> orderPay(Req r) {
        Order o = myOrder(r, true);
        if (o.payType != 0) throw new Fail("订单已支付");
        String type = r.p("nns_paytype");
        User tenant = store.users.get(o.tenantId);
        Space s = store.spaces.get(o.parkId);
        User owner = store.users.get(s.ownerId);
        if (type.equals("3")) {
            if (tenant.balance < o.total) throw new Fail("余额不足");
            store.move(tenant, -o.total, "支付租金");
        } else if (!type.equals("1") && !type.equals("2")) {
            throw new Fail("请选择支付方式");
        }
        o.payType = Integer.parseInt(type);
        o.paidAt = Store.now();
        store.move(owner, o.total, "租金收入");
        store.message(tenant.id, "pay", o.id, "订单" + o.no + "支付成功：" + Store.money(o.total) + "元");
        store.message(owner.id, "income", o.id, "车位「" + s.title + "」收到租金" + Store.money(o.total) + "元");
        return null;
    }

    private Map<String, Object> orderList(Req r, boolean asTenant) {
        User u = api.user(r);
        List<Order> list = new ArrayList<>();
        for (Order o : store.orders.values()) {
            if (u.id.equals(asTenant ? o.tenantId : store.spaces.get(o.parkId).ownerId)) list.add(o);
        }
        Collections.reverse(list);
        return Api.page(r, list, o -> {
            Space s = store.spaces.get(o.parkId);
            String score = asTenant ? store.score("park", s.id) : store.score("member", o.tenantId);
            return Json.obj("orderid", o.id, "photourl", s.photos.isEmpty() ? "" : s.photos.get(0), "title", s.title,
                    "price", Store.money(o.price), "score", score, "timelimit", Store.period(o),
                    "rental", Store.stateText(o), "state", Store.state(o));
        });
    }

    private Map<String, Object> orderDetail(Order o) {
        return Json.obj("orderid", o.id, "orderno", o.no, "title", store.spaces.get(o.parkId).title,
                "allprice", Store.money(o.total), "starttime", Store.fmt(o.start), "endtime", Store.fmt(o.end),
                "paytime", Store.fmt(o.paidAt), "timelong", Store.minutes(o) * 60, "lesseetimetext", Store.period(o),
                "lesstime", lessTimes(store.spaces.get(o.parkId)), "state", String.valueOf(Store.state(o)),
                "devicecode", o.plate);
    }

    private Map<String, Object> lesseeInfo(Req r) {
        Order o = myOrder(r, true);
        Map<String, Object> m = orderDetail(o);
        m.put("parkid", o.parkId);
        m.put("price", Store.money(o.price));
        return m;
    }

    private Map<String, Object> rentalInfo(Req r) {
        Order o = myOrder(r, false);
        User tenant = store.users.get(o.tenantId);
        Map<String, Object> m = orderDetail(o);
        m.put("rental", Store.stateText(o));
        m.put("username", o.contactUser.isEmpty() ? store.userName(tenant) : o.contactUser);
        m.put("telephone", o.contactPhone.isEmpty() ? tenant.telephone : o.contactPhone);
        m.put("userscore", store.score("member", tenant.id));
        return m;
    }

    /** type park: the tenant rates the space; type member: the owner rates the tenant. Stars 0..5 become 0..10. */
    private Map<String, Object> scoreSave(Req r) {
        String type = r.p("nns_type");
        if (!type.equals("park") && !type.equals("member")) throw new Fail("评价类型无效: " + type);
        boolean park = type.equals("park");
        Order o = myOrder(r, park);
        if (o.payType == 0) throw new Fail("订单未支付，不能评价");
        if (park ? o.parkReviewed : o.memberReviewed) throw new Fail("您已评价过该订单");
        double stars = Api.number(r.p("nns_score"), -1);
        if (stars < 0 || stars > 5) throw new Fail("评分无效");
        Space s = store.spaces.get(o.parkId);
        User author = api.user(r);
        Store.Review v = new Store.Review();
        v.type = type;
        v.parkId = s.id;
        v.targetUserId = park ? s.ownerId : o.tenantId;
        v.author = r.p("nns_anonymous").equals("1") ? "匿名用户" : store.userName(author);
        v.score = (int) Math.round(stars * 2);
        v.content = Api.need(r, "nns_content", "请输入评价内容");
        v.at = Store.now();
        store.reviews.add(v);
        if (park) o.parkReviewed = true;
        else o.memberReviewed = true;
        store.message(v.targetUserId, "review", o.id, (park ? "您的车位「" + s.title + "」" : "您") + "收到一条新评价");
        return null;
    }
}
