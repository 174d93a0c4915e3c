/*
 * Declares the account operations the app can request: user lookup, verification codes,
 * registration, password and mobile changes, profile and avatar edits, and feedback. Every method
 * returns void, and in UserCenterClient each result arrives later as its own sticky EventBus
 * event.
 */
package com.jalverix.guishui.mine;

import android.content.Context;

import com.jalverix.guishui.callback.Callback;
import com.jalverix.guishui.mine.db.entity.UserEntity;

import java.io.File;
import java.util.List;

public interface UserCenterApi {
    /**
     * The only method that also takes a Callback. UserCenterClient finishes it with the stored
     * users of the default company, or with null on failure.
     */
    @Deprecated
    void queryLocalUsers(Context context, int keyType, Callback<List<UserEntity>> callBack);

    void checkRegedit(String mobile, String registertype, String ip);

    void sendCodePassword(String mobile, String registertype, String ip);

    void addSuggestion(String userid, String mobile, String suggest);

    void register(String mobile, String password, String companyname, String taxNum);

    void savePasswordByMobile(String mobile, String newPassword, String registertype, String taxNum, String serviceid, String multiCase);

    void sendCodeToBind(String mobile, String registertype, String ip);

    void bindMobile(String uid, String mobile, String registertype);

    void updatePassword(String cUserId, String newPassword, String oldPassword);

    void modifyUserIcon(String cUserId, File iconFile);

    void modifyUserInfo(String cUserId, String employeeId, String defCompanyId, String cMobile, String empName, String cEmpSex, String empPost);

    void sendCodeByMobile(String phone);

    void queryCenterUserInfo(Context context, String userName, String pwd, String companyId);
}
