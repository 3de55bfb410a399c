// Stand-in for the app's API server: accounts, SMS codes, sessions, balance, recharge, withdrawal, cards, cars, messages, complaints, uploads, version.
package apiserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import apiserver.Api.Fail;
import apiserver.Api.Req;
import apiserver.Store.User;

/** The handlers for one user's own things. */
final class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Api api;
    private final Store store;

    Accounts(Api api) {
        this.api = api;
        this.store = api.store;
    }

    void register(Map<String, Function<Req, Map<String, Object>>> m) {
        m.put("user_vercode", this::vercode);
        m.put("user_reg", this::reg);
        m.put("user_login", this::login);
        m.put("user_logout", this::logout);
        m.put("user_forgetpass", this::forgetPass);
        m.put("user_forgetpass_save", this::forgetPassSave);
        m.put("user_editpass", this::editPass);
        m.put("user_editinfo", this::editInfo);
        m.put("user_info", r -> userJson(api.user(r), r.p("nns_sessionid")));
        m.put("user_balance", r -> Json.obj("price", Store.money(api.user(r).balance)));
        m.put("user_deal_list", this::dealList);
        m.put("user_dealrecharge", this::recharge);
        m.put("user_dealrecharge_pay_start", this::rechargePayStart);
        m.put("user_dealrecharge_pay", this::rechargePay);
        m.put("user_dealdraw", this::withdraw);
        m.put("user_dealdraw_list", this::withdrawList);
        m.put("user_bank_list", this::bankList);
        m.put("user_bank_save", this::bankSave);
        m.put("user_bank_del", this::bankDel);
        m.put("user_device_list", this::carList);
        m.put("user_device_save", this::carSave);
        m.put("user_device_del", this::carDel);
        m.put("user_messagelist", this::messageList);
        m.put("complaint", this::complaint);
        m.put("uploadphoto", this::uploadPhoto);
        m.put("version", this::version);
    }

    static String token() {
        return String.format("%016x%016x", RANDOM.nextLong(), RANDOM.nextLong());
    }

    private User byPhone(String telephone) {
        for (User u : store.users.values()) {
            if (u.telephone.equals(telephone)) return u;
        }
        return null;
    }

    Map<String, Object> userJson(User u, String sessionId) {
        return Json.obj("sessionid", sessionId, "id", u.id, "realname", u.realname, "nickname", u.nickname,
                "gender", u.gender, "telephone", u.telephone, "idcard", u.idcard, "photo", u.photo,
                "score", store.score("member", u.id));
    }

    private String newSession(User u) {
        String sid = token();
        store.sessions.put(sid, u.id);
        return sid;
    }

    // ---- SMS codes, register, login ----

    private Map<String, Object> vercode(Req r) {
        String tel = Api.need(r, "nns_telephone", "请输入手机号");
        String type = r.p("nns_type");
        if (!tel.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        if (type.equals("userreg")) {
            if (byPhone(tel) != null) throw new Fail("该手机号已注册");
        } else if (type.equals("findpass")) {
            if (byPhone(tel) == null) throw new Fail("该手机号尚未注册");
        } else {
            throw new Fail("验证码类型无效: " + type);
        }
        Store.Code c = new Store.Code();
        c.telephone = tel;
        c.type = type;
        c.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        c.expires = Store.now().plusMinutes(10);
        String key = token();
        store.codes.put(key, c);
        // The code is only written to stdout and the log file, and no text message is sent, unlike
        // a real SMS code service, which delivers the code to the phone; so a client gets the six
        // digits only by reading the server output.
        api.server.log("SMS " + tel + " " + type + " code=" + c.code);
        return Json.obj("vercodekey", key);
    }

    /** Checks and uses up the code sent under nns_vercodekey. */
    private void checkCode(Req r, String tel, String type) {
        Store.Code c = store.codes.get(r.p("nns_vercodekey"));
        if (c == null || !c.type.equals(type) || !c.telephone.equals(tel)) throw new Fail("请先获取验证码");
        if (Store.now().isAfter(c.expires)) throw new Fail("验证码已过期，请重新获取");
        if (!c.code.equals(r.p("nns_vercode"))) throw new Fail("验证码错误");
        store.codes.remove(r.p("nns_vercodekey"));
    }

    private Map<String, Object> reg(Req r) {
        String name = Api.need(r, "nns_username", "请输入用户名");
        String tel = Api.need(r, "nns_telephone", "请输入手机号");
        String pwd = Api.need(r, "nns_password", "请输入密码");
        if (byPhone(tel) != null) throw new Fail("该手机号已注册");
        for (User u : store.users.values()) {
            if (u.username.equals(name)) throw new Fail("该用户名已被使用");
        }
        checkCode(r, tel, "userreg");
        User u = new User();
        u.id = store.nextId();
        u.username = name;
        u.nickname = name;
        u.telephone = tel;
        u.password = pwd;
        store.users.put(u.id, u);
        store.message(u.id, "user", u.id, "欢迎注册，" + name + "！");
        return userJson(u, newSession(u));
    }

    private Map<String, Object> login(Req r) {
        String name = Api.need(r, "nns_telephone", "请输入用户名");
        for (User u : store.users.values()) {
            if ((u.telephone.equals(name) || u.username.equals(name)) && u.password.equals(r.p("nns_password"))) {
                return userJson(u, newSession(u));
            }
        }
        throw new Fail("用户名或密码错误");
    }

    private Map<String, Object> logout(Req r) {
        store.sessions.remove(r.p("nns_sessionid"));
        return null;
    }

    private Map<String, Object> forgetPass(Req r) {
        String tel = Api.need(r, "nns_telephone", "请输入手机号");
        User u = byPhone(tel);
        if (u == null) throw new Fail("该手机号尚未注册");
        checkCode(r, tel, "findpass");
        String key = token();
        store.modiSessions.put(key, u.id);
        return Json.obj("modisessionid", key);
    }

    private Map<String, Object> forgetPassSave(Req r) {
        String uid = store.modiSessions.get(r.p("nns_modisessionid"));
        if (uid == null) throw new Fail("重置密码已失效，请重新验证手机号");
        store.users.get(uid).password = Api.need(r, "nns_password", "请输入新密码");
        store.modiSessions.remove(r.p("nns_modisessionid"));
        return null;
    }

    private Map<String, Object> editPass(Req r) {
        User u = api.user(r);
        if (!u.password.equals(r.p("nns_oldpassword"))) throw new Fail("原密码错误");
        u.password = Api.need(r, "nns_password", "请输入新密码");
        return null;
    }

    /** Plain form or multipart with the avatar in nns_photofile; "" leaves a field as it is. */
    private Map<String, Object> editInfo(Req r) {
        User u = api.user(r);
        if (!r.p("nns_realname").isEmpty()) u.realname = r.p("nns_realname");
        if (!r.p("nns_nickname").isEmpty()) u.nickname = r.p("nns_nickname");
        if (!r.p("nns_idcard").isEmpty()) u.idcard = r.p("nns_idcard");
        if (!r.p("nns_gender").isEmpty()) u.gender = (int) Api.number(r.p("nns_gender"), u.gender);
        byte[] photo = r.files.get("nns_photofile");
        if (photo != null && photo.length > 0) u.photo = api.server.media.saveUpload("user", photo);
        return null;
    }

    // ---- balance, recharge, withdrawal ----

    private Map<String, Object> dealList(Req r) {
        User u = api.user(r);
        List<Store.Deal> mine = new ArrayList<>();
        for (Store.Deal d : store.deals) {
            if (d.userId.equals(u.id)) mine.add(d);
        }
        Collections.reverse(mine);
        return Api.page(r, mine, d -> Json.obj("id", d.id, "type", d.type,
                "price", (d.amount > 0 ? "+" : "") + Store.money(d.amount), "balance", Store.money(d.balance),
                "createtime", Store.fmt(d.at)));
    }

    private Map<String, Object> recharge(Req r) {
        User u = api.user(r);
        Store.Recharge c = new Store.Recharge();
        c.id = store.nextId();
        c.userId = u.id;
        c.amount = Api.cents(r.p("nns_price"), "充值金额");
        store.recharges.put(c.id, c);
        return Json.obj("rechargeid", c.id);
    }

    private Store.Recharge myRecharge(Req r) {
        User u = api.user(r);
        Store.Recharge c = store.recharges.get(r.p("nns_rechargeid"));
        if (c == null || !c.userId.equals(u.id)) throw new Fail("充值订单不存在");
        if (c.done) throw new Fail("该充值订单已完成");
        return c;
    }

    private Map<String, Object> rechargePayStart(Req r) {
        Store.Recharge c = myRecharge(r);
        if (!r.p("nns_paytype").equals("1")) throw new Fail("不支持的支付方式");
        c.tn = "TN" + c.id + System.currentTimeMillis();
        return Json.obj("rechargetn", c.tn);
    }

    /** The app reports the billing result: only now does the balance rise. */
    private Map<String, Object> rechargePay(Req r) {
        Store.Recharge c = myRecharge(r);
        String type = r.p("nns_paytype");
        if (!type.equals("1") && !type.equals("2")) throw new Fail("不支持的支付方式");
        c.done = true;
        User u = store.users.get(c.userId);
        store.move(u, c.amount, type.equals("1") ? "充值(银联)" : "充值(支付宝)");
        store.message(u.id, "recharge", c.id, "充值成功：" + Store.money(c.amount) + "元，当前余额" + Store.money(u.balance) + "元");
        return Json.obj("rechargeid", c.id);
    }

    private Map<String, Object> withdraw(Req r) {
        User u = api.user(r);
        Store.Card card = store.cards.get(r.p("nns_cardid"));
        if (card == null || !card.userId.equals(u.id)) throw new Fail("请选择银行卡");
        long amount = Api.cents(r.p("nns_price"), "提现金额");
        if (amount > u.balance) throw new Fail("余额不足");
        Store.Withdrawal w = new Store.Withdrawal();
        w.id = store.nextId();
        w.userId = u.id;
        w.cardName = card.bankName;
        w.cardCode = card.code;
        w.amount = amount;
        w.state = "处理中";
        w.at = Store.now();
        store.withdrawals.add(w);
        store.move(u, -amount, "提现");
        store.message(u.id, "withdraw", w.id, "提现申请已提交：" + Store.money(amount) + "元到" + card.bankName);
        return null;
    }

    private Map<String, Object> withdrawList(Req r) {
        User u = api.user(r);
        List<Store.Withdrawal> mine = new ArrayList<>();
        for (Store.Withdrawal w : store.withdrawals) {
            if (w.userId.equals(u.id)) mine.add(w);
        }
        Collections.reverse(mine);
        return Api.page(r, mine, w -> Json.obj("id", w.id, "cardname", w.cardName, "cardcode", w.cardCode,
                "price", Store.money(w.amount), "state", w.state, "createtime", Store.fmt(w.at)));
    }

    // ---- bank cards, cars ----

    private Map<String, Object> bankList(Req r) {
        User u = api.user(r);
        List<Object> list = new ArrayList<>();
        for (Store.Card c : store.cards.values()) {
            if (c.userId.equals(u.id)) {
                list.add(Json.obj("id", c.id, "name", c.bankName, "cardcode", c.code, "icourl", c.icon));
            }
        }
        return Json.obj("list", list);
    }

    private Map<String, Object> bankSave(Req r) {
        User u = api.user(r);
        String code = r.p("nns_cardcode").replaceAll("[^0-9]", "");
        if (code.length() < 12 || code.length() > 19) throw new Fail("银行卡号无效");
        for (Store.Card c : store.cards.values()) {
            if (c.userId.equals(u.id) && c.code.equals(code)) throw new Fail("该银行卡已添加");
        }
        Store.Card c = new Store.Card();
        c.id = store.nextId();
        c.userId = u.id;
        c.code = code;
        c.holder = Api.need(r, "nns_username", "请输入持卡人姓名");
        Data.Bank bank = store.data.bankOf(code);
        c.bankName = bank == null ? "银行卡" : bank.name;
        c.icon = api.server.url("/photo/" + (bank == null ? "bank" : bank.iconKey) + ".png");
        store.cards.put(c.id, c);
        return null;
    }

    private Map<String, Object> bankDel(Req r) {
        User u = api.user(r);
        Store.Card c = store.cards.get(r.p("nns_id"));
        if (c == null || !c.userId.equals(u.id)) throw new Fail("银行卡不存在");
        store.cards.remove(c.id);
        return null;
    }

    private Map<String, Object> carList(Req r) {
        User u = api.user(r);
        List<Object> list = new ArrayList<>();
        for (Store.Car c : store.cars.values()) {
            if (c.userId.equals(u.id)) {
                list.add(Json.obj("id", c.id, "name", c.name, "photourl", c.photo, "code", c.code,
                        "ownername", c.ownerName, "ownerphone", c.ownerPhone, "createtime", Store.fmt(c.at)));
            }
        }
        return Json.obj("list", list);
    }

    private Map<String, Object> carSave(Req r) {
        User u = api.user(r);
        Store.Car c = new Store.Car();
        c.id = store.nextId();
        c.userId = u.id;
        c.name = Api.need(r, "nns_name", "请输入车辆名称");
        c.code = Api.need(r, "nns_code", "请输入车牌号");
        c.photo = r.p("nns_photo");
        c.ownerName = r.p("nns_ownername");
        c.ownerPhone = r.p("nns_ownerphone");
        c.at = Store.now();
        store.cars.put(c.id, c);
        return null;
    }

    private Map<String, Object> carDel(Req r) {
        User u = api.user(r);
        Store.Car c = store.cars.get(r.p("nns_id"));
        if (c == null || !c.userId.equals(u.id)) throw new Fail("车辆不存在");
        store.cars.remove(c.id);
        return null;
    }

    // ---- messages, complaints, uploads, version ----

    private Map<String, Object> messageList(Req r) {
        User u = api.user(r);
        List<Store.Message> mine = new ArrayList<>();
        for (Store.Message m : store.messages) {
            if (m.userId.equals(u.id)) mine.add(m);
        }
        Collections.reverse(mine);
        Map<String, Object> page = Api.page(r, mine, m -> Json.obj("tag", m.tag, "aimid", m.aimId,
                "content", m.content, "msgtime", Store.fmt(m.at)));
        int from = (int) Math.max(0, Api.number(r.p("nns_nextval"), 0));
        page.put("prevval", from == 0 ? "" : String.valueOf(Math.max(0, from - Api.PAGE_SIZE)));
        return page;
    }

    private Map<String, Object> complaint(Req r) {
        Store.Complaint c = new Store.Complaint();
        c.type = r.p("nns_type").isEmpty() ? "1" : r.p("nns_type");
        c.telephone = r.p("nns_telephone");
        c.photos = r.p("nns_photos");
        c.content = Api.need(r, "nns_content", "请输入投诉内容");
        c.at = Store.now();
        store.complaints.add(c);
        User u = api.userOrNull(r);
        if (u != null) store.message(u.id, "complaint", "", "您的投诉已收到，我们会尽快处理。");
        return null;
    }

    private Map<String, Object> uploadPhoto(Req r) {
        String type = r.p("nns_type");
        if (!type.equals("device") && !type.equals("park")) throw new Fail("上传类型无效: " + type);
        byte[] photo = r.files.get("nns_photofile");
        if (photo == null || photo.length == 0) throw new Fail("没有收到图片");
        return Json.obj("photo", api.server.media.saveUpload(type, photo));
    }

    private Map<String, Object> version(Req r) {
        Data.Version v = store.data.newest();
        if (v == null) throw new Fail("暂无版本信息");
        return Json.obj("apkurl", api.server.url("/apk/app-" + v.codenum + ".apk"), "codenum", v.codenum,
                "title", v.title, "depict", v.depict, "isneed", v.isneed);
    }
}
