/*
 * Holds the logged-in user's profile as plain getters and setters. String fields start as "", and
 * ints and booleans start at their Java defaults, so an unset profile reads as empty text, 0 and
 * false. isLogined reduces login state to whether a token is present.
 */
package com.evmeza.mayiyihuo.entity;

/**
 * 当前登录用户；由 SApplication 从 user_info 偏好设置恢复，由 fillUserData 按服务端用户信息更新
 */
public class UserInfo {

    /**
     * Empty by default, which isLogined treats as logged out.
     */
    private String token = "";
    private String username = "";
    private String nickName = "";
    private String mobile = "";
    private String avatar = "";
    private String uid = "";
    private String email = "";
    /**
     * UserInfoEditActivity shows 1 as 男 and 2 as 女; any other value, including the default 0,
     * displays as empty text.
     */
    private int sex;
    private boolean is_vip;
    private int vip_auth_status;
    private boolean is_email_auth;
    /**
     * UserInfoEditActivity shows province, city and area joined without separators.
     */
    private String province = "";
    private String city = "";
    private String area = "";
    /**
     * UserInfoEditActivity parses this as yyyy-MM-dd and writes it back in that form.
     */
    private String birth = "";
    private int coin_balance;
    /**
     * Separate from token and plays no part in isLogined.
     */
    private String deviceToken = "";

    /**
     * 有令牌即为已登录
     */
    public boolean isLogined() {
        // Checks for null as well, because setToken accepts any value.
        return token != null && token.length() > 0;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public boolean is_vip() {
        return is_vip;
    }

    public void setIs_vip(boolean is_vip) {
        this.is_vip = is_vip;
    }

    public int getVip_auth_status() {
        return vip_auth_status;
    }

    public void setVip_auth_status(int vip_auth_status) {
        this.vip_auth_status = vip_auth_status;
    }

    public boolean is_email_auth() {
        return is_email_auth;
    }

    public void setIs_email_auth(boolean is_email_auth) {
        this.is_email_auth = is_email_auth;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public int getCoin_balance() {
        return coin_balance;
    }

    public void setCoin_balance(int coin_balance) {
        this.coin_balance = coin_balance;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
