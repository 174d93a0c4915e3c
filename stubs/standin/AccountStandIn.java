// Stand-in for the account servers: portal login (loginAndroid.action), the user center (".do",
// JSON replies {"result":bool,...}) and the profile host (".action", text "true##…"/"false##…").
// Accounts come from Accounts; verification codes go to an outbox (lastCode) instead of an SMS
// service; uploaded photos are kept by StandInServer.store; suggestions are kept (suggestions()).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalverix.guishui.util.Crypto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.Accounts.User;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public final class AccountStandIn implements StandInServer.Handler {
    private static final String UC = "/usercenter/app/user/allow/", PROFILE = "/app/profile/allowSec/";
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, String> outbox = new HashMap<>();
    private static final List<Map<String, String>> suggestions = new ArrayList<>();
    private final Random random = new Random();
    private final StandInServer server;

    private AccountStandIn(StandInServer server) {
        this.server = server;
    }

    public static void install(StandInServer s) {
        AccountStandIn h = new AccountStandIn(s);
        for (String p : new String[]{UC + "getUserInfo.do", UC + "sendCodeByMobile.do", UC + "modUserInfo.do", UC + "uploadPhoto.do",
                "/app/userManage/allowSec/loginAndroid.action", "/app/userManage/allowSec/bindMobile.action",
                "/app/appSuggest/allowSec/addAppSuggest.action", PROFILE + "updatePassword.action", PROFILE + "sendCodeToBind.action",
                PROFILE + "savePasswordByMobile.action", PROFILE + "regedit.action", PROFILE + "checkRegedit.action",
                PROFILE + "sendCodePassword.action"}) {
            s.route(p, h);
        }
    }

    /** The last verification code sent to this phone (the outbox in place of SMS), or null. */
    public static synchronized String lastCode(String mobile) {
        return outbox.get(mobile);
    }

    /** The suggestions received, each with its form fields userid, mobile and suggest. */
    public static synchronized List<Map<String, String>> suggestions() {
        return suggestions;
    }

    @Override
    public Reply handle(Request r) {
        synchronized (AccountStandIn.class) {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            if (!Crypto.sha1Hex(r.param("times") + r.param("random") + "YOUR_PRIVATE_KEY").equals(r.param("result"))) {
                return name.endsWith(".do") || name.startsWith("login") ? reply("result", false, "message", "签名错误") : StandInServer.text("false##签名错误");
            }
            return answer(r, name);
        }
    }

    private Reply answer(Request r, String name) {
        User u;
        String mobile = r.param("mobile");
        switch (name) {
            case "loginAndroid.action":
            case "getUserInfo.do":
                boolean login = name.startsWith("login");
                u = byName(r.param(login ? "username" : "userName"));
                if (u == null || !u.password.equals(r.param(login ? "password" : "passWord"))) {
                    return reply("result", false, "cause", "wrong", "message", "用户名或密码错误");
                }
                String type = u.userType == 2 ? "1" : "0";
                return login ? reply("result", true, "userId", u.userId, "userName", u.userName, "type", type, "mobile", u.mobile, "registerType", type)
                        : reply("result", true, "user", profile(u));
            case "sendCodeByMobile.do":
                if (Accounts.byMobile(r.param("cMobile")) != null) return reply("result", false, "message", "该手机号已被使用");
                return reply("result", true, "code", Crypto.sha256Hex(send(r.param("cMobile"))));
            case "modUserInfo.do":
                u = Accounts.byId(r.param("cUserId"));
                if (u == null) return reply("result", false, "message", "用户不存在");
                if (r.param("cMobile") != null) u.mobile = r.param("cMobile");
                if (r.param("empName") != null) u.empName = r.param("empName");
                if (r.param("empPost") != null) u.empPost = r.param("empPost");
                if (r.param("cEmpSex") != null) u.gender = r.param("cEmpSex").equals("M") ? 0 : 1;
                return reply("result", true, "message", "修改成功");
            case "uploadPhoto.do":
                u = Accounts.byId(r.param("cUserId"));
                byte[] data = r.files.get("file");
                if (u == null || data == null) return reply("result", false, "message", "上传失败");
                boolean jpeg = data.length > 1 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8;
                u.photo = server.store("photo_" + u.userId + "_" + System.currentTimeMillis() + (jpeg ? ".jpg" : ".png"), data, jpeg ? "image/jpeg" : "image/png");
                return reply("result", true, "imagePath", u.photo);
            case "checkRegedit.action":
                if (Accounts.byMobile(mobile) != null) return StandInServer.text("false##该手机号已经被注册");
                return StandInServer.text("true##" + gson.toJson(map("code", send(mobile))));
            case "sendCodePassword.action":
                if (Accounts.byMobile(mobile) == null) return StandInServer.text("false##该手机号未注册");
                return StandInServer.text("true##" + gson.toJson(map("code", send(mobile))));
            case "sendCodeToBind.action":
                if (Accounts.byMobile(mobile) != null) return StandInServer.text("false##该手机号已被绑定");
                return StandInServer.text("true##" + gson.toJson(map("code", send(mobile))));
            case "bindMobile.action":
                u = Accounts.byId(r.param("uid"));
                if (u == null) return StandInServer.text("false##用户不存在");
                if (Accounts.byMobile(mobile) != null) return StandInServer.text("false##该手机号已被绑定");
                u.mobile = mobile;
                return StandInServer.text("true##绑定成功");
            case "regedit.action":
                if (Accounts.byMobile(mobile) != null) return StandInServer.text("false##该手机号已经被注册");
                u = new User();
                u.userId = String.valueOf(10001 + Accounts.all().size());
                u.userName = u.mobile = mobile;
                u.password = Crypto.md5Hex(r.param("password"));
                if (r.param("companyname") != null) {
                    u.userType = 2;
                    u.companyId = "c" + u.userId;
                    u.companyName = r.param("companyname");
                    u.taxNum = r.param("texnum");
                }
                Accounts.all().add(u);
                return StandInServer.text("true##" + gson.toJson(map("type", u.userType == 2 ? 1 : 0, "mobile", mobile)));
            case "savePasswordByMobile.action":
                u = Accounts.byMobile(mobile);
                if (u == null) return StandInServer.text("false##该手机号未注册");
                u.password = Crypto.md5Hex(r.param("newPassword"));
                return StandInServer.text("true##密码修改成功");
            case "updatePassword.action":
                u = Accounts.byId(r.param("userId"));
                if (u == null || !u.password.equals(Crypto.md5Hex(r.param("oldPassword")))) return StandInServer.text("false##原密码错误");
                u.password = Crypto.md5Hex(r.param("newPassword"));
                return StandInServer.text("true##密码修改成功");
            case "addAppSuggest.action":
                suggestions.add(new HashMap<>(r.params));
                return StandInServer.text("true##提交成功");
        }
        return null;
    }

    private String send(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        outbox.put(mobile, code);
        return code;
    }

    private static User byName(String name) {
        for (User u : Accounts.all()) {
            if (u.userName.equals(name) || (!u.mobile.isEmpty() && u.mobile.equals(name))) return u;
        }
        return null;
    }

    // The "user" object TUserInfo reads.
    private static Map<String, Object> profile(User u) {
        return map("userId", u.userId, "mobile", u.mobile, "photo", u.photo, "userType", u.userType, "gender", u.gender,
                "empName", u.empName, "empPost", u.empPost, "deptName", u.deptName, "employeeId", u.employeeId,
                "defCompanyId", u.companyId, "companyName", u.companyName, "taxNum", u.taxNum,
                "companyList", u.companyId.isEmpty() ? Collections.emptyList() : Collections.singletonList(map("companyName", u.companyName,
                        "companyId", u.companyId, "ctaxnum", u.taxNum, "employeeId", u.employeeId)));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Reply reply(Object... kv) {
        return StandInServer.json(gson.toJson(map(kv)));
    }
}
