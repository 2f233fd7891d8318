package com.sy277.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sy277.sdk.SdkTest;
import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.ui.H5WebActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The SDK's example: a game's activity that calls the SDK as a game does, run under Robolectric
 * against the platform server stand-in (stubs/server). Run it with: mvn -q test -Dtest=ExampleGame
 */
public class ExampleGame extends SdkTest {
    /** The game's part. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final SY277SDK sdk = SY277SDK.getInstance();
            sdk.onApplicationCreated(getApplication());
            sdk.onActivityCreated(this);
            sdk.registerCallback(new SY277Callback() {
                @Override
                public void onInit(boolean isSuccess, String msg) {
                    System.out.println("game: init " + isSuccess + " (" + msg + ")");
                    if (isSuccess) {
                        sdk.login(GameActivity.this);
                    }
                }

                @Override
                public void onLoginSuccess(String username, String token) {
                    System.out.println("game: signed in as " + username + ", token " + token);
                }
            });
            // the stand-in server's demo game
            sdk.init(this, "1001", "1", "demo-key-1001");
        }
    }

    @Test
    public void play() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();

        // the device's part: run the main thread until the SDK opens its login page
        Intent page;
        do {
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            page = nextStarted();
        } while (!page.hasExtra("url"));
        String url = page.getStringExtra("url");
        System.out.println("sdk: opened " + page.getComponent().getShortClassName() + " at " + url);

        // the player's part: the page lists the accounts, and choosing the first one runs its
        // button's script, which hands the account to the SDK's JavaScript interface
        H5WebActivity login = openPage(H5WebActivity.class, page);
        Matcher account = Pattern.compile("data-user='([^']*)'").matcher(fetch(url));
        account.find();
        bridge(login).login(account.group(1));
        await(() -> SDKModel.getInstance().getUserInfo() != null);
    }
}
