package com.sy277.sdk.callback;

/**
 * A request's answer, on the UI thread; an empty string when the request failed.
 */
public interface StringCallback {
    void onResult(String result);
}
