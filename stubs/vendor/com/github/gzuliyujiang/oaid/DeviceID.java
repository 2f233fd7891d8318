// Stand-in for the device-id library's DeviceID (not served as a jar). The OAID comes from vendor
// services that are not rebuilt: it answers as a device without one.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {
    public static boolean supportedOAID(Context context) {
        return false;
    }

    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("OAID not supported"));
    }
}
