package com.jalverix.guishui.mine.db.entity;

import org.json.JSONObject;

/**
 * 联系人（表 UserInfo），peerId 即 imId
 */
public class UserEntity extends PeerEntity {
    private String userId;
    private String companyId;
    private String email;
    private String post;
    private String pyName;
    private String sex;
    private String userTel;
    private String department;
    private String employeeNo = "";
    /** 联系人变更标记：0 添加，1 删除 */
    private String displayName = "";

    public UserEntity(int imId, String mainName, String avatar, long created, long updated, String userId, String companyId,
                      String email, String post, String pyName, String sex, String userTel, String department) {
        this.peerId = imId;
        this.mainName = mainName;
        this.avatar = avatar;
        this.created = created;
        this.updated = updated;
        this.userId = userId;
        this.companyId = companyId;
        this.email = email;
        this.post = post;
        this.pyName = pyName;
        this.sex = sex;
        this.userTel = userTel;
        this.department = department;
    }

    /** 消息服务返回的用户 */
    public UserEntity(JSONObject json, String displayName) {
        this(json.optInt("imId"), json.optString("name"), json.optString("avatar"), 0, 0, json.optString("userId"),
                json.optString("companyId"), json.optString("email"), json.optString("post"), json.optString("pyName"),
                json.optString("sex"), json.optString("mobile"), json.optString("department"));
        this.employeeNo = json.optString("employeeId");
        this.displayName = displayName;
    }

    @Override
    public int getPeerType() {
        return 1;
    }

    public int getImId() {
        return peerId;
    }

    public void setImId(int imId) {
        this.peerId = imId;
    }

    public String getName() {
        return mainName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmployeeNo() {
        return employeeNo;
    }

    public String getPosition() {
        return post;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getPyName() {
        return pyName;
    }

    public void setPyName(String pyName) {
        this.pyName = pyName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }
}
