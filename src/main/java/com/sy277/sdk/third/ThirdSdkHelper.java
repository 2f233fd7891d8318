package com.sy277.sdk.third;

import android.app.Activity;
import android.app.Application;

/**
 * Where third-party SDKs would start. This build bundles none, so there is nothing to start.
 */
public class ThirdSdkHelper {
    public static void onAppCreated(Application application) {
    }

    public static void onActivityCreated(Activity activity) {
    }
}
