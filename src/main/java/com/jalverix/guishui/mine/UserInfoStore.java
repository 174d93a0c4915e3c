/*
 * Keeps the signed-in user's profile in the "loginInfo" SharedPreferences file under fixed
 * "ucenter_" keys, with a static TUserInfo as the in-memory copy. loadUserInfo fills that copy
 * from preferences on first use and afterwards returns the same object. saveUserInfo and
 * updateUserInfo write both preferences and the copy, so the two stay in step. The company list is
 * stored as a count plus one indexed id key and one name key per company. clearUserId, isLoggedIn
 * and hasEmployeeInfo all go through loadUserInfo.
 */
package com.jalverix.guishui.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.jalverix.guishui.home.struct.TCompany;
import com.jalverix.guishui.mine.struct.TUserInfo;

@SuppressLint("DefaultLocale")
public class UserInfoStore {

    /**
     * Null until the first load or save. Every caller receives this same instance, so a change
     * made through any returned object also changes the cache.
     */
    private static TUserInfo cachedUserInfo = null;

    public static TUserInfo loadUserInfo(Context context) {
        if (cachedUserInfo == null) {
            synchronized (UserInfoStore.class) {
                // Missing keys fall back to "" for strings, -1 for gender, and 0 for the type
                // fields and the company count. An empty file therefore gives a user with empty
                // ids, for which isLoggedIn returns false.
                SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);

                TUserInfo userInfo = new TUserInfo();

                userInfo.setCompanyName(sp.getString("ucenter_company_name", ""));
                userInfo.setDefCompanyId(sp.getString("ucenter_defcompany_id", ""));
                userInfo.setDeptName(sp.getString("ucenter_dept_name", ""));
                userInfo.setEmployeeId(sp.getString("ucenter_employee_id", ""));
                userInfo.setEmpName(sp.getString("ucenter_employee_name", ""));
                userInfo.setEmpPost(sp.getString("ucenter_employee_post", ""));
                userInfo.setMobile(sp.getString("ucenter_mobile", ""));
                userInfo.setPhoto(sp.getString("ucenter_photo", ""));
                userInfo.setTaxNum(sp.getString("ucenter_tax_num", ""));
                userInfo.setUserId(sp.getString("ucenter_user_id", ""));

                userInfo.setGender(sp.getInt("ucenter_gender", -1));
                userInfo.setEmpType(sp.getInt("ucenter_employee_type", 0));
                userInfo.setUserType(sp.getInt("ucenter_user_type", 0));

                int companyCount = sp.getInt("ucenter_company_count", 0);
                for (int i = 0; i < companyCount; i++) {
                    // For i = 2 the keys are "ucenter_company_2_id" and "ucenter_company_2_name".
                    // The TCompany constructor takes the name first, then the id.
                    String companyIdKey = String.format("ucenter_company_%d_id", i);
                    String companyNameKey = String.format("ucenter_company_%d_name", i);


                    userInfo.getCompanyList().add(new TCompany(
                            sp.getString(companyNameKey, ""),
                            sp.getString(companyIdKey, "")
                    ));
                }
                cachedUserInfo = userInfo;
            }
        }

        // Returns the cached object itself, not a copy.
        return cachedUserInfo;
    }

    public static void saveUserInfo(Context context, TUserInfo userInfo) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ucenter_company_name", userInfo.getCompanyName());
        editor.putString("ucenter_defcompany_id", userInfo.getDefCompanyId());
        editor.putString("ucenter_dept_name", userInfo.getDeptName());
        editor.putString("ucenter_employee_id", userInfo.getEmployeeId());
        editor.putString("ucenter_employee_name", userInfo.getEmpName());
        editor.putString("ucenter_employee_post", userInfo.getEmpPost());
        editor.putString("ucenter_mobile", userInfo.getMobile());
        editor.putString("ucenter_photo", userInfo.getPhoto());
        editor.putString("ucenter_tax_num", userInfo.getTaxNum());
        editor.putString("ucenter_user_id", userInfo.getUserId());

        editor.putInt("ucenter_employee_type", userInfo.getEmpType());
        editor.putInt("ucenter_gender", userInfo.getGender());
        editor.putInt("ucenter_user_type", userInfo.getUserType());

        int i = 0;
        // The count written is the current list size. If an earlier save stored more companies,
        // their higher-index keys stay in the file, but loadUserInfo reads only up to the count;
        // for example, saving 3 companies and then 1 leaves the index 1 and 2 keys unread.
        editor.putInt("ucenter_company_count", userInfo.getCompanyList().size());
        for (TCompany company : userInfo.getCompanyList()) {
            String companyIdKey = String.format("ucenter_company_%d_id", i);
            String companyNameKey = String.format("ucenter_company_%d_name", i);

            // The keys are built before the increment, so the first company uses index 0, matching
            // the loop in loadUserInfo.
            i++;
            editor.putString(companyIdKey, company.getCompanyId());
            editor.putString(companyNameKey, company.getCompanyName());
        }

        // apply writes to disk in the background, while the cache is replaced right away. The
        // caller's own object becomes the cache, not a copy of it.
        editor.apply();

        cachedUserInfo = userInfo;
    }

    public static void updateUserInfo(Context context, String cMobile, String empName, String cEmpSex, String empPost, String iconUrl) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (cMobile != null) {
            editor.putString("ucenter_mobile", cMobile);
            // The cache is patched only if it has already been loaded; otherwise the next
            // loadUserInfo reads the new values from preferences.
            if (cachedUserInfo != null) cachedUserInfo.setMobile(cMobile);
        }
        if (empName != null) {
            editor.putString("ucenter_employee_name", empName);
            if (cachedUserInfo != null) cachedUserInfo.setEmpName(empName);
        }
        // equals is case-sensitive, so "m" and "F" both end up stored as 1.
        if (cEmpSex != null) {
            // "M" is stored as 0, any other value as 1
            editor.putInt("ucenter_gender", cEmpSex.equals("M") ? 0 : 1);
            if (cachedUserInfo != null) cachedUserInfo.setGender(cEmpSex.equals("M") ? 0 : 1);
        }
        if (empPost != null) {
            editor.putString("ucenter_employee_post", empPost);
            if (cachedUserInfo != null) cachedUserInfo.setEmpPost(empPost);
        }
        if (iconUrl != null) {
            editor.putString("ucenter_photo", iconUrl);
            if (cachedUserInfo != null) cachedUserInfo.setPhoto(iconUrl);
        }
        // Fields passed as null are left untouched both in the file and in the cache.
        editor.apply();
    }


    public static void clearUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ucenter_user_id", "");
        editor.apply();
        // loadUserInfo first reads preferences if nothing is cached; then the id on the shared
        // object is cleared too.
        loadUserInfo(context).setUserId("");
    }

    public static boolean hasEmployeeInfo(Context context) {
        // True when the stored employee id is non-empty; an empty or missing value gives false.
        return loadUserInfo(context).getEmployeeId().length() > 0;
    }

    public static boolean isLoggedIn(Context context) {
        // Being logged in means having a non-empty stored user id, so after clearUserId this
        // returns false.
        return loadUserInfo(context).getUserId().length() > 0;
    }
}
