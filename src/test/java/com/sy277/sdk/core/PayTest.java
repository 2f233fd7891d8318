package com.sy277.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sy277.sdk.SdkTest;
import com.sy277.sdk.model.GameDataParams;
import com.sy277.sdk.model.PayParams;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SDKUserInfoBean;
import com.sy277.sdk.ui.H5WebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTest {
    static PayParams params(SDKUserInfoBean user) {
        PayParams params = new PayParams();
        params.setUsername(user.getUsername());
        params.setToken(user.getToken());
        params.setAmount(6);
        params.setServername("S1");
        params.setRole_id("r1");
        params.setProduct_name("60 gems");
        params.setOut_trade_no("order-1");
        return params;
    }

    @Test
    public void payOpensThePayPageTheServerCanRead() throws Exception {
        initGame("1001");
        login("carol");
        sdk.pay(activity, params(SDKModel.getInstance().getUserInfo()));

        Intent intent = nextStarted();
        assertEquals(H5WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("type", -1));
        String page = fetch(intent.getStringExtra("url"));
        assertTrue(page, page.contains("60 gems") && page.contains("order-1") && page.contains("unpaid"));
    }

    @Test
    public void payRefusesEachEmptyRequiredField() {
        initGame("1001");
        SDKUserInfoBean user = new SDKUserInfoBean("10003", "carol", "t");
        String[] fields = {"servername", "username", "token", "product_name", "out_trade_no"};
        for (String field : fields) {
            PayParams params = params(user);
            switch (field) {
                case "servername": params.setServername(""); break;
                case "username": params.setUsername(""); break;
                case "token": params.setToken(""); break;
                case "product_name": params.setProduct_name(""); break;
                default: params.setOut_trade_no("");
            }
            sdk.pay(activity, params);
            assertEquals(field + "必填", ShadowToast.getTextOfLatestToast());
        }
        PayParams noRole = params(user);
        noRole.setRole_id(null);
        sdk.pay(activity, noRole);
        assertEquals("支付失败-参数错误。", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void roleReportReachesTheServer() throws Exception {
        initGame("1001");
        login("carol");
        GameDataParams params = new GameDataParams();
        params.setUsername("carol");
        params.setToken(SDKModel.getInstance().getUserInfo().getToken());
        params.setServername("S1");
        params.setServerid(1);
        params.setRole_id("r1");
        params.setRole_name("Hero");
        params.setGame_level(12);
        assertTrue(params.checkGameData());
        sdk.reFreshGameData(activity, params);
        await(() -> server.role("carol") != null);
        JSONObject role = server.role("carol");
        assertEquals("Hero", role.getString("role_name"));
        assertEquals("12", role.getString("game_level"));

        params.setRole_name("");
        assertFalse(params.checkGameData());
    }
}
