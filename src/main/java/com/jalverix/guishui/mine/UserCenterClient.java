/*
 * Sends each account request in the background and reports back through sticky EventBus events
 * instead of return values. Each remote method fills a parameter map, submits a PostRequest to the
 * shared JobScheduler, and turns the response body into a result event in onResponse. Both onError
 * and a synchronous failure while building or submitting post the same event type marked failed,
 * with ErrorMessages text. On success the event's second argument is "remote" (or "local"); on
 * failure it is the error message. Every method has its own result class, so one call's sticky
 * event never replaces another's, and only queryCenterUserInfo writes to UserInfoStore.
 */
package com.jalverix.guishui.mine;

import android.content.Context;

import com.jalverix.guishui.util.log.Logger;
import com.jalverix.guishui.callback.Callback;
import com.jalverix.guishui.callback.JsonResponse;
import com.jalverix.guishui.mine.db.DbManager;
import com.jalverix.guishui.mine.db.entity.UserEntity;
import com.jalverix.guishui.mine.event.AvatarUrlResult;
import com.jalverix.guishui.mine.event.CodeResult;
import com.jalverix.guishui.mine.event.DataResult;
import com.jalverix.guishui.mine.event.ExtraResult;
import com.jalverix.guishui.mine.event.FieldResult;
import com.jalverix.guishui.mine.event.GroupResult;
import com.jalverix.guishui.mine.event.JsonResult;
import com.jalverix.guishui.mine.event.KeyResult;
import com.jalverix.guishui.mine.event.MessageDataResult;
import com.jalverix.guishui.mine.event.TextResult;
import com.jalverix.guishui.mine.event.UserInfoResult;
import com.jalverix.guishui.mine.event.UserListResult;
import com.jalverix.guishui.mine.event.ValidateCodeResult;
import com.jalverix.guishui.mine.struct.TUserInfo;
import com.jalverix.guishui.net.request.CancellableTask;
import com.jalverix.guishui.net.request.task.ErrorMessages;
import com.jalverix.guishui.net.request.task.PostRequest;
import com.jalverix.guishui.callback.JobScheduler;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.util.Crypto;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterClient implements UserCenterApi {

    private static Logger logger = Logger.getLogger(UserCenterClient.class);

    /**
     * Held as the interface type; getInstance only ever builds a plain UserCenterClient.
     */
    private static UserCenterApi instance = null;

    /**
     * Lazily creates the single client on the first call. The method is synchronized so that two
     * threads calling it at once cannot each build one.
     */
    public synchronized static UserCenterApi getInstance() {
        if (instance == null) {
            instance = new UserCenterClient();
        }
        return instance;
    }

    /**
     * Protected so that only getInstance, subclasses and classes of this package can create one. A
     * subclass can also override the postEvent overloads to change where results go.
     */
    protected UserCenterClient() {
    }

    @Override
    public void queryCenterUserInfo(final Context context, String userName, String pwd, String companyId) {
        // The password is logged as a fixed mask, never as given.
        logger.debug("queryCenterUserInfo %s %s %s", userName, "***", companyId);
        // This catches Exception rather than only IOException, so a failure in Crypto.md5Hex also
        // ends in a failed UserInfoResult.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userName", userName);
            // The password goes out as Crypto.md5Hex(pwd), not as given.
            params.put("passWord", Crypto.md5Hex(pwd));
            // AppUtils.isEmpty decides here; when it returns true, the request carries only
            // userName and passWord.
            if (!AppUtils.isEmpty(companyId)) {
                params.put("companyId", companyId);
            }

            // The anonymous PostRequest runs on the JobScheduler, and its onResponse or onError
            // posts the UserInfoResult from that worker.
            JobScheduler.getInstance().submit(new PostRequest(UrlConstants.getUserInfoUrl, params) {
                @Override
                protected void onResponse(String content) throws Exception {

                    // Created only for its side effects: nothing keeps a reference to the
                    // JsonResponse, the result is produced inside parseBody, and the success flag
                    // comes from its isSuccess().
                    new JsonResponse(content) {

                        @Override
                        protected void parseBody(JSONObject body) throws JSONException {
                            UserCenterClient.logger.debug("queryCenterUserInfo parse");

                            // getJSONObject throws JSONException when the body has no "user"
                            // object, so parseBody then stops before saving or posting anything.
                            TUserInfo userInfo = new TUserInfo(body.getJSONObject("user"));
                            UserCenterClient.logger.debug("queryCenterUserInfo %s %s", userInfo.getUserId(), userInfo.getMobile());

                            // Saved before posting, so a subscriber that calls
                            // UserInfoStore.loadUserInfo on receipt already gets this object,
                            // because saveUserInfo replaces the cache at once. The save happens
                            // whatever isSuccess() returns.
                            UserInfoStore.saveUserInfo(context, userInfo);
                            // The application context is stored in the event instead of the
                            // caller's context, so the sticky event held by EventBus keeps only
                            // the application context.
                            UserCenterClient.this.postEvent(new UserInfoResult(isSuccess(), "remote", userInfo, context.getApplicationContext()));
                        }
                    };
                }

                @Override
                protected void onError(Exception ex) throws Exception {
                    logger.error(ex);
                    UserCenterClient.this.postEvent(new UserInfoResult(false, ErrorMessages.getErrorMessage(ex), null, context.getApplicationContext()));
                }
            });
        } catch (Exception ex) {
            logger.error(ex);
            postEvent(new UserInfoResult(false, ErrorMessages.getErrorMessage(ex), null, context.getApplicationContext()));
        }
    }

    @Override
    public void sendCodeByMobile(String phone) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("cMobile", phone);

            JobScheduler.getInstance().submit(new PostRequest(UrlConstants.sendCodeByMobileUrl, params) {
                @Override
                protected void onResponse(String content) throws Exception {
                    // A body that is not a JSON object makes this constructor throw JSONException
                    // before any event is posted from here.
                    JSONObject json = new JSONObject(content);

                    // optBoolean yields false when "result" is missing or is not a boolean, so
                    // such a reply counts as a failure.
                    boolean result = json.optBoolean("result");
                    // The payload is the "code" value on success and the "message" value
                    // otherwise, and optString gives "" for an absent key. For example,
                    // {"result":true,"code":"1234"} posts a success carrying "1234".
                    UserCenterClient.this.postEvent(new ValidateCodeResult(result, "remote", result ? json.optString("code") : json.optString("message")));
                }

                @Override
                protected void onError(Exception ex) throws Exception {
                    UserCenterClient.this.postEvent(new ValidateCodeResult(false, ErrorMessages.getErrorMessage(ex), null));
                }
            });
        } catch (IOException ex) {
            postEvent(new ValidateCodeResult(false, ErrorMessages.getErrorMessage(ex), null));
        }
    }

    @Override
    public void modifyUserInfo(String cUserId, String employeeId, String defCompanyId, String cMobile, String empName, String cEmpSex, String empPost) {
        try {
            Map<String, String> params = new HashMap<>();
            // Only cUserId is always sent. Every other field is added only when non-null, so a
            // null leaves that field out of the request, while an empty string still sends it.
            params.put("cUserId", cUserId);
            if (employeeId!=null)params.put("employeeId", employeeId);
            if (defCompanyId!=null)params.put("defCompanyId", defCompanyId);
            if (cMobile!=null)params.put("cMobile", cMobile);
            if (empName!=null)params.put("empName", empName);
            if (cEmpSex!=null)params.put("cEmpSex", cEmpSex);
            if (empPost!=null)params.put("empPost", empPost);

            JobScheduler.getInstance().submit(new PostRequest(UrlConstants.modUserInfoUrl, params) {
                @Override
                protected void onResponse(String content) throws Exception {
                    JSONObject json = new JSONObject(content);

                    boolean result = json.optBoolean("result");
                    // getString throws when "message" is absent, even on success, and then no
                    // CodeResult is posted from here. Nothing in this method writes the change to
                    // UserInfoStore.
                    UserCenterClient.this.postEvent(new CodeResult(result, "remote", json.getString("message")));
                }

                @Override
                protected void onError(Exception ex) throws Exception {
                    UserCenterClient.this.postEvent(new CodeResult(false, ErrorMessages.getErrorMessage(ex), null));
                }
            });
        } catch (IOException ex) {
            postEvent(new CodeResult(false, ErrorMessages.getErrorMessage(ex), null));
        }
    }

    @Override
    public void modifyUserIcon(String cUserId, File iconFile) {
        // iconFile.getPath() runs before the try. A null file throws here, and no event is posted.
        logger.debug("modifyUserIcon  %s %s", cUserId, iconFile.getPath());
        try {
            Map<String, String> params = new HashMap<>();
            params.put("cUserId", cUserId);

            // The icon is sent as a one-element file array alongside the cUserId form field.
            JobScheduler.getInstance().submit(new PostRequest(UrlConstants.uploadPhotoUrl, params, new File[]{iconFile}) {
                @Override
                protected void onResponse(String content) throws Exception {
                    // The raw response body is logged before parsing.
                    logger.debug(content);
                    JSONObject json = new JSONObject(content);
                    boolean result = json.optBoolean("result");

                    // Success carries the "imagePath" value and failure the "message" value;
                    // getString throws if the chosen key is missing.
                    UserCenterClient.this.postEvent(new AvatarUrlResult(result, "remote", result ? json.getString("imagePath") : json.getString("message")));
                }

                @Override
                protected void onError(Exception ex) throws Exception {
                    logger.error(ex);
                    UserCenterClient.this.postEvent(new AvatarUrlResult(false, ErrorMessages.getErrorMessage(ex), null));
                }
            });
        } catch (IOException ex) {
            logger.error(ex);
            postEvent(new AvatarUrlResult(false, ErrorMessages.getErrorMessage(ex), null));
        }
    }

    @Override
    @Deprecated
    public void queryLocalUsers(final Context context, final int keyType, final Callback<List<UserEntity>> callBack) {
        // Runs on the JobScheduler like the network calls, but reads the local database instead of
        // sending a request.
        JobScheduler.getInstance().submit(new CancellableTask() {
            @Override
            protected void doWork() throws Exception {
                List<UserEntity> userEntities = null;
                try {
                    // The company is the stored user's default company id, so the query lists
                    // users of whichever company UserInfoStore currently holds.
                    userEntities = DbManager
                            .getInstance(context)
                            .listUsersByCompany(UserInfoStore.loadUserInfo(context).getDefCompanyId());
                    callBack.finish(userEntities);
                } catch (Exception ex) {
                    // An exception from loading the user info or from the database query lands
                    // here, and the callback receives null.
                    UserCenterClient.logger.error(ex);
                    callBack.finish(null);
                }
                // Posted whether or not the lookup worked. Success means userEntities != null, so
                // an exception, which leaves the list null, posts a failed result that still
                // carries "local". keyType is passed through unchanged for subscribers.
                UserCenterClient.this.postEvent(new UserListResult(userEntities != null, "local", userEntities, context.getApplicationContext(),keyType));
            }
        });
    }

    @Override
    public void sendCodePassword(String mobile, String registertype, String ip) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("registertype", registertype);
            params.put("ip", ip);

            JobScheduler.getInstance().submit(new PostRequest(UrlConstants.sendCodePasswordUrl, params) {
                @Override
                protected void onResponse(String content) throws Exception {

                    // This endpoint is read as plain text rather than JSON. Success means the body
                    // begins with "true", so "true" and "true..." pass, while "false" or an empty
                    // body fail. The whole body is the payload either way.
                    UserCenterClient.this.postEvent(new JsonResult(content.startsWith("true"), "remote", content));
                }

                @Override
                protected void onError(Exception ex) throws Exception {
                    UserCenterClient.this.postEvent(new JsonResult(false, ErrorMessages.getErrorMessage(ex), null));
                }
            });
        } catch (IOException ex) {
            postEvent(new JsonResult(false, ErrorMessages.getErrorMessage(ex), null));
        }
    }

    @Override
    public void checkRegedit(String mobile, String registertype, String ip) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("registertype", registertype);
            params.put("ip", ip);

            JobScheduler.getInstance().submit(new PostRequest(UrlConstants.checkRegeditUrl, params) {
                @Override
                protected void onResponse(String content) throws Exception {

                    // Uses the same plain-text check as sendCodePassword; only the event type,
                    // KeyResult, differs.
                    UserCenterClient.this.postEvent(new KeyResult(content.startsWith("true"), "remote", content));
                }

                @Override
                protected void onError(Exception ex) throws Exception {
                    UserCenterClient.this.postEvent(new KeyResult(false, ErrorMessages.getErrorMessage(ex), null));
                }
            });
        } catch (IOException ex) {
            postEvent(new KeyResult(false, ErrorMessages.getErrorMessage(ex), null));
        }
    }

    @Override
    public void addSuggestion(String userid, String mobile, String suggest) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userid", userid);
            params.put("mobile", mobile);
            params.put("suggest", suggest);

            JobScheduler.getInstance().submit(new PostRequest(UrlConstants.addSuggestUrl, params) {
                @Override
                protected void onResponse(String content) throws Exception {

                    // Uses the same "true"-prefix check; the full body goes to subscribers as the
                    // payload.
                    UserCenterClient.this.postEvent(new MessageDataResult(content.startsWith("true"), "remote", content));
                }

                @Override
                protected void onError(Exception ex) throws Exception {
                    UserCenterClient.this.postEvent(new MessageDataResult(false, ErrorMessages.getErrorMessage(ex), null));
                }
            });
        } catch (IOException ex) {
            postEvent(new MessageDataResult(false, ErrorMessages.getErrorMessage(ex), null));
        }
    }

    @Override
    public void register(String mobile, String password, String companyname, String taxNum) {
        try {
            Map<String, String> params = new HashMap<>();
            // The header map is passed to the three-argument PostRequest constructor alongside the
            // form fields.
            Map<String, String> heads = new HashMap<>();
            params.put("mobile", mobile);
            // The password is sent as given, unlike queryCenterUserInfo, which sends Crypto.md5Hex
            // of it.
            params.put("password", password);
            if(companyname!=null)params.put("companyname", companyname);
            // The tax number goes under the key "texnum", the same key that savePasswordByMobile
            // uses.
            if(taxNum!=null)params.put("texnum", taxNum);
            heads.put("user-agent", "Android");

            JobScheduler.getInstance().submit(new PostRequest(UrlConstants.registerUrl, params, heads) {
                @Override
                protected void onResponse(String content) throws Exception {

                    // Uses the same "true"-prefix test on the plain body, and the body is the
                    // payload.
                    UserCenterClient.this.postEvent(new FieldResult(content.startsWith("true"), "remote", content));
                }

                @Override
                protected void onError(Exception ex) throws Exception {
                    UserCenterClient.this.postEvent(new FieldResult(false, ErrorMessages.getErrorMessage(ex), null));
                }
            });
        } catch (IOException ex) {
            postEvent(new FieldResult(false, ErrorMessages.getErrorMessage(ex), null));
        }
    }

    @Override
    public void savePasswordByMobile(String mobile, String newPassword, String registertype, String taxNum, String serviceid, String multiCase) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("newPassword", newPassword);
            params.put("registertype", registertype);
            // Only taxNum is skipped when null; serviceid and multiCase are put into the map even
            // when null.
            if(taxNum!=null)params.put("texnum", taxNum);
            params.put("serviceid", serviceid);
            // multiCase goes under the key "select".
            params.put("select", multiCase);
            JobScheduler.getInstance().submit(new PostRequest(UrlConstants.savePasswordByMobileUrl, params) {
                @Override
                protected void onResponse(String content) throws Exception {

                    // Uses the same "true"-prefix test as the other plain-text endpoints.
                    UserCenterClient.this.postEvent(new DataResult(content.startsWith("true"), "remote", content));
                }

                @Override
                protected void onError(Exception ex) throws Exception {
                    UserCenterClient.this.postEvent(new DataResult(false, ErrorMessages.getErrorMessage(ex), null));
                }
            });
        } catch (IOException ex) {
            postEvent(new DataResult(false, ErrorMessages.getErrorMessage(ex), null));
        }
    }

    @Override
    public void sendCodeToBind(String mobile, String registertype, String ip) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("registertype", registertype);
            params.put("ip", ip);

            JobScheduler.getInstance().submit(new PostRequest(UrlConstants.sendCodeToBindUrl, params) {
                @Override
                protected void onResponse(String content) throws Exception {

                    // Uses the same "true"-prefix test, and the body is passed on whole.
                    UserCenterClient.this.postEvent(new ExtraResult(content.startsWith("true"), "remote", content));
                }

                @Override
                protected void onError(Exception ex) throws Exception {
                    UserCenterClient.this.postEvent(new ExtraResult(false, ErrorMessages.getErrorMessage(ex), null));
                }
            });
        } catch (IOException ex) {
            postEvent(new ExtraResult(false, ErrorMessages.getErrorMessage(ex), null));
        }
    }

    @Override
    public void bindMobile(String uid, String mobile, String registertype) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("uid", uid);
            params.put("mobile", mobile);
            params.put("registertype", registertype);

            JobScheduler.getInstance().submit(new PostRequest(UrlConstants.bindMobileUrl, params) {
                @Override
                protected void onResponse(String content) throws Exception {

                    // Uses the same "true"-prefix test, and the body is passed on whole.
                    UserCenterClient.this.postEvent(new TextResult(content.startsWith("true"), "remote", content));
                }

                @Override
                protected void onError(Exception ex) throws Exception {
                    UserCenterClient.this.postEvent(new TextResult(false, ErrorMessages.getErrorMessage(ex), null));
                }
            });
        } catch (IOException ex) {
            postEvent(new TextResult(false, ErrorMessages.getErrorMessage(ex), null));
        }
    }

    @Override
    public void updatePassword(String cUserId, String newPassword, String oldPassword) {
        try {
            Map<String, String> params = new HashMap<>();
            // The id is sent under "userId", not under "cUserId" as in modifyUserInfo and
            // modifyUserIcon. Both passwords are sent as given.
            params.put("userId", cUserId);
            params.put("newPassword", newPassword);
            params.put("oldPassword", oldPassword);

            JobScheduler.getInstance().submit(new PostRequest(UrlConstants.updatePasswordUrl, params) {
                @Override
                protected void onResponse(String content) throws Exception {

                    // Uses the same "true"-prefix test, reported as a GroupResult.
                    UserCenterClient.this.postEvent(new GroupResult(content.startsWith("true"), "remote", content));
                }

                @Override
                protected void onError(Exception ex) throws Exception {
                    UserCenterClient.this.postEvent(new GroupResult(false, ErrorMessages.getErrorMessage(ex), null));
                }
            });
        } catch (IOException ex) {
            postEvent(new GroupResult(false, ErrorMessages.getErrorMessage(ex), null));
        }
    }

    /**
     * postSticky also keeps this as the latest UserInfoResult, so a subscriber that registers
     * after the request has finished still receives it; the next post of the same class replaces
     * it.
     */
    protected void postEvent(final UserInfoResult result) {
        EventBus.getDefault().postSticky(result);
    }

    /**
     * There is one overload per result class, and Java chooses it by the argument's static type at
     * compile time. Every overload posts sticky in the same way.
     */
    protected void postEvent(final ValidateCodeResult result) {
        EventBus.getDefault().postSticky(result);
    }

    protected void postEvent(final CodeResult result) {
        EventBus.getDefault().postSticky(result);
    }

    protected void postEvent(final AvatarUrlResult result) {
        EventBus.getDefault().postSticky(result);
    }
    protected void postEvent(final GroupResult result) {
        EventBus.getDefault().postSticky(result);
    }
    protected void postEvent(final ExtraResult result) {
        EventBus.getDefault().postSticky(result);
    }
    protected void postEvent(final TextResult result) {
        EventBus.getDefault().postSticky(result);
    }
    protected void postEvent(final DataResult result) {
        EventBus.getDefault().postSticky(result);
    }
    protected void postEvent(final FieldResult result) {
        EventBus.getDefault().postSticky(result);
    }
    protected void postEvent(final MessageDataResult result) {
        EventBus.getDefault().postSticky(result);
    }
    protected void postEvent(final JsonResult result) {
        EventBus.getDefault().postSticky(result);
    }
    protected void postEvent(final KeyResult result) {
        EventBus.getDefault().postSticky(result);
    }
    /**
     * Like the others, the UserListResult stays as the sticky event of its class until the next
     * queryLocalUsers call replaces it.
     */
    protected void postEvent(final UserListResult result) {
        EventBus.getDefault().postSticky(result);
    }
}
