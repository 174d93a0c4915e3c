package com.jalverix.guishui.mine.struct;

import com.jalverix.guishui.home.struct.TCompany;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user-center profile: the "user" object of a getUserInfo reply. userType is 0 personal,
 * 1 employee, 2 company; gender is 0 male, 1 female, -1 unknown.
 */
public class TUserInfo {

    private String companyName = "";
    private String defCompanyId = "";
    private String deptName = "";
    private String employeeId = "";
    private String empName = "";
    private String empPost = "";
    private String mobile = "";
    private String photo = "";
    private String taxNum = "";
    private String userId = "";
    private int gender = -1;
    private int empType;
    private int userType;
    private List<TCompany> companyList = new ArrayList<>();

    public TUserInfo() {
    }

    public TUserInfo(JSONObject json) throws JSONException {
        companyName = json.optString("companyName");
        defCompanyId = json.optString("defCompanyId");
        deptName = json.optString("deptName");
        employeeId = json.optString("employeeId");
        empName = json.optString("empName");
        empPost = json.optString("empPost");
        mobile = json.optString("mobile");
        photo = json.optString("photo");
        taxNum = json.optString("taxNum");
        userId = json.optString("userId");
        gender = json.optInt("gender", -1);
        empType = json.optInt("empType");
        userType = json.optInt("userType");
        JSONArray companies = json.optJSONArray("companyList");
        for (int i = 0; companies != null && i < companies.length(); i++) {
            companyList.add(new TCompany(companies.getJSONObject(i)));
        }
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDefCompanyId() {
        return defCompanyId;
    }

    public void setDefCompanyId(String defCompanyId) {
        this.defCompanyId = defCompanyId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpPost() {
        return empPost;
    }

    public void setEmpPost(String empPost) {
        this.empPost = empPost;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTaxNum() {
        return taxNum;
    }

    public void setTaxNum(String taxNum) {
        this.taxNum = taxNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getEmpType() {
        return empType;
    }

    public void setEmpType(int empType) {
        this.empType = empType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public List<TCompany> getCompanyList() {
        return companyList;
    }
}
