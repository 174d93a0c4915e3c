// Stand-in for the user-center server's account store: the accounts it keeps, seeded from
// stubs/data/accounts.json (passwords there are plain; they are kept as the app sends them, Crypto.md5Hex).
package standin;

import com.google.gson.Gson;
import com.jalverix.guishui.util.Crypto;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Accounts {
    public static final class User {
        public String userId = "", userName = "", mobile = "", password = "", empName = "", empPost = "", deptName = "",
                companyId = "", companyName = "", taxNum = "", employeeId = "", photo = "";
        public int userType, gender = -1; // userType 0 personal, 1 employee, 2 company; gender 0 male, 1 female
    }

    private static List<User> users;

    public static synchronized List<User> all() {
        if (users == null) {
            try (Reader in = new InputStreamReader(new FileInputStream("stubs/data/accounts.json"), "UTF-8")) {
                users = new ArrayList<>(Arrays.asList(new Gson().fromJson(in, User[].class)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            for (User u : users) u.password = Crypto.md5Hex(u.password);
        }
        return users;
    }

    public static synchronized User byId(String userId) {
        for (User u : all()) {
            if (u.userId.equals(userId)) return u;
        }
        return null;
    }

    public static synchronized User byMobile(String mobile) {
        for (User u : all()) {
            if (!u.mobile.isEmpty() && u.mobile.equals(mobile)) return u;
        }
        return null;
    }
}
