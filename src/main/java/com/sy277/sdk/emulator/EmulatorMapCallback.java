package com.sy277.sdk.emulator;

import java.util.TreeMap;

public interface EmulatorMapCallback {
    /**
     * @param map the system properties read, by name
     */
    void onResult(boolean isEmulator, TreeMap<String, String> map);
}
