package stub.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

/** Stand-in for the marketplace server: the calls for accounts: registration, SMS codes, passwords, personal info, settings, version, feedback. */
class AccountCalls {

    /** An SMS code is accepted once, within this time from its sending. */
    static final long CODE_VALID_MILLIS = 10 * 60 * 1000;
    /** App versions older than this must update before anything else (status 3). */
    static final String OLDEST_SUPPORTED_VERSION = "4.0";

    private final Market market;
    private final SecureRandom random = new SecureRandom();

    AccountCalls(Market market) {
        this.market = market;
    }

    // ---- SMS codes ----

    /** Sends a new code to the phone, as an SMS gateway does: here, written to the stand-in's output. */
    private void sendCode(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        JsonObject sent = new JsonObject();
        sent.addProperty("code", code);
        sent.addProperty("time", System.currentTimeMillis());
        market.smsCodes.remove(purpose + ":" + phone);
        market.smsCodes.put(purpose + ":" + phone, sent);
        System.out.println("[SMS to " + phone + "] 【示例商城】您的验证码是" + code + "，10分钟内有效。");
    }

    /** Takes a code sent to the phone for the purpose: true once for the right, unexpired code. */
    private boolean useCode(String purpose, String phone, String code) {
        JsonObject sent = market.smsCodes.get(purpose + ":" + phone);
        if (sent == null) {
            return false;
        }
        if (System.currentTimeMillis() - sent.get("time").getAsLong() > CODE_VALID_MILLIS) {
            market.smsCodes.remove(purpose + ":" + phone);
            return false;
        }
        if (!sent.get("code").getAsString().equals(code)) {
            return false;
        }
        market.smsCodes.remove(purpose + ":" + phone);
        return true;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    // ---- registration and passwords ----

    JsonObject registerSms(Market.Call call) {
        String phone = call.get("m");
        if (isEmpty(phone) || !phone.trim().matches("1\\d{10}")) {
            return Market.status(2, "手机号码格式不对");
        }
        if (market.accounts.containsKey(phone.trim())) {
            return Market.status(106, "该号码已注册！");
        }
        sendCode("register", phone.trim());
        return Market.status(1, "验证码已发送");
    }

    JsonObject registerAccount(Market.Call call) {
        String phone = String.valueOf(call.get("c")).trim();
        if (isEmpty(call.get("pwd")) || isEmpty(call.get("n"))) {
            return Market.status(2, "请填写密码和昵称");
        }
        if (market.accounts.containsKey(phone)) {
            return Market.status(106, "该号码已注册！");
        }
        if (!useCode("register", phone, call.get("rc"))) {
            return Market.status(0, "验证码错误或已过期");
        }
        JsonObject account = new JsonObject();
        account.addProperty("id", market.nextId++);
        account.addProperty("code", phone);
        account.addProperty("pwd", call.get("pwd"));
        account.addProperty("name", call.get("n").trim());
        account.addProperty("ownBusiness", "");
        account.addProperty("isEnterprise", false);
        if (call.get("cid") != null) {
            account.addProperty("cid", call.get("cid"));
        }
        market.accounts.put(phone, account);
        return Market.status(1, "注册成功");
    }

    JsonObject findPwdSms(Market.Call call) {
        String phone = String.valueOf(call.get("m")).trim();
        if (!market.accounts.containsKey(phone)) {
            return Market.status(0, "该号码未注册");
        }
        sendCode("findPwd", phone);
        return Market.status(1, "验证码已发送");
    }

    JsonObject findPwd(Market.Call call) {
        String phone = String.valueOf(call.get("c")).trim();
        JsonObject account = market.accounts.get(phone);
        if (account == null) {
            return Market.status(0, "该号码未注册");
        }
        if (isEmpty(call.get("pwd"))) {
            return Market.status(2, "请填写新密码");
        }
        if (!useCode("findPwd", phone, call.get("rc"))) {
            return Market.status(0, "验证码错误或已过期");
        }
        account.addProperty("pwd", call.get("pwd"));
        return Market.status(1, "密码已重设");
    }

    /** Changes the logged-in account's password, given the old one. */
    JsonObject updateAccount(Market.Call call) {
        JsonObject account = call.account;
        if (call.getInt("aid", -1) != account.get("id").getAsInt()) {
            return Market.status(2, "账号不符");
        }
        if (!account.get("pwd").getAsString().equals(call.get("oPwd"))) {
            return Market.status(101, "原密码错误");
        }
        if (isEmpty(call.get("pwd"))) {
            return Market.status(2, "新密码不能为空");
        }
        account.addProperty("pwd", call.get("pwd"));
        return Market.status(1, "密码修改成功");
    }

    /** Ends the session: the account's token and ticket are no longer valid. */
    JsonObject logoutAccount(Market.Call call) {
        call.account.remove("accessToken");
        call.account.remove("ticket");
        return Market.status(1, "已退出");
    }

    // ---- personal info and settings ----

    /** Saves the personal info (what detail gives back) and answers with the buyer. */
    JsonObject updateDetail(Market.Call call) {
        if (isEmpty(call.get("n"))) {
            return Market.status(2, "昵称不能为空！");
        }
        String[][] fields = {{"n", "name"}, {"bun", "buyerName"}, {"bum", "buyerMob"}, {"buw", "buyerWeixin"},
                {"buq", "buyerQQ"}, {"fta", "factoryAddr"}, {"ftt", "factoryTel"}, {"ftn", "factoryName"}};
        for (String[] field : fields) {
            if (call.get(field[0]) != null) {
                call.account.addProperty(field[1], call.get(field[0]).trim());
            }
        }
        JsonObject result = Market.status(1, "资料修改成功");
        result.add("buyer", market.detail(call).get("buyer"));
        return result;
    }

    /** Records the salesman's number of the account. */
    JsonObject updateOwn(Market.Call call) {
        if (isEmpty(call.get("ob"))) {
            return Market.status(2, "请填写业务员编号");
        }
        call.account.addProperty("ownBusiness", call.get("ob").trim());
        return Market.status(1, "业务员编号登记成功");
    }

    /** Compares the app's version with the newest one of the data file; too old a version must update. */
    JsonObject versionCheck(Market.Call call) {
        JsonObject newest = market.data.getAsJsonObject("version");
        String version = String.valueOf(call.get("version"));
        if (compareVersions(version, OLDEST_SUPPORTED_VERSION) < 0) {
            JsonObject result = Market.status(3, "请升级新版本");
            result.addProperty("url", newest.get("downloadUrl").getAsString());
            return result;
        }
        JsonObject result = Market.ok();
        result.addProperty("needUpdate", compareVersions(version, newest.get("versionName").getAsString()) < 0);
        result.addProperty("versionName", newest.get("versionName").getAsString());
        result.addProperty("downloadUrl", newest.get("downloadUrl").getAsString());
        result.addProperty("updateDesc", newest.get("updateDesc").getAsString());
        return result;
    }

    /** Compares dotted version names part by part ("4.10" after "4.9"); a missing or odd part counts 0. */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = number(left, i) - number(right, i);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Keeps a buyer's feedback with the phone number to answer it on. */
    JsonObject addProposal(Market.Call call) {
        if (isEmpty(call.get("ct")) || isEmpty(call.get("m"))) {
            return Market.status(2, "请填写意见和手机号");
        }
        JsonObject proposal = new JsonObject();
        proposal.addProperty("ct", call.get("ct").trim());
        proposal.addProperty("m", call.get("m").trim());
        proposal.addProperty("createTime", System.currentTimeMillis());
        Market.accountList(call.account, "proposals").add(proposal);
        return Market.status(1, "感谢您的反馈！");
    }
}
