/*
 * Carries the role report from the game; checkGameData must pass before the report is sent, and
 * the fields only hold values.
 */
package com.sy277.sdk.model;

import android.text.TextUtils;

import com.sy277.sdk.utils.L;

/**
 * The role report the game hands to reFreshGameData.
 */
public class GameDataParams {
    private String username;
    private String token;
    private int game_level;
    private int serverid;
    private String servername;
    private String role_id;
    private String role_name;
    private int op;//上报类型

    /**
     * False, with a log line, when a required field is empty.
     */
    public boolean checkGameData() {
        // Only these five text fields are required; game_level, serverid and op are ints that
        // default to 0 and are never checked.
        String[][] required = {{"username", username}, {"token", token}, {"servername", servername},
                {"role_id", role_id}, {"role_name", role_name}};
        // Checked in this order, so with username and token both empty only "username必填" is
        // logged.
        for (String[] field : required) {
            // TextUtils.isEmpty treats null and "" alike.
            if (TextUtils.isEmpty(field[1])) {
                L.e(field[0] + "必填");
                // Stops at the first missing field instead of collecting all of them.
                return false;
            }
        }
        return true;
    }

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

    public int getGame_level() {
        return game_level;
    }

    public void setGame_level(int game_level) {
        this.game_level = game_level;
    }

    public int getServerid() {
        return serverid;
    }

    public void setServerid(int serverid) {
        this.serverid = serverid;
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

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }
}
