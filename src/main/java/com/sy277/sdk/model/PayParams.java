/*
 * Holds the order the game builds before paying; it does no checking itself, so every text field
 * stays null and amount 0 until its setter runs.
 */
package com.sy277.sdk.model;

/**
 * What the game hands to pay. username and token are the ones SY277Callback.onLoginSuccess gave.
 */
public class PayParams {
    private String username;
    private String token;
    /**
     * A float of yuan, for example 6.0 for six yuan; nothing here rounds or validates it.
     */
    private float amount;//金额(元)
    /**
     * Returned to the game untouched alongside the order.
     */
    private String extendsinfo;//透传参数
    private String servername;
    private String role_id;
    private String role_name;
    private String product_name;
    /**
     * The game's own order number, kept apart from any platform order id.
     */
    private String out_trade_no;//游戏订单号

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        // Negative or zero amounts are accepted here.
        this.amount = amount;
    }

    public String getExtendsinfo() {
        return extendsinfo;
    }

    public void setExtendsinfo(String extendsinfo) {
        this.extendsinfo = extendsinfo;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }
}
