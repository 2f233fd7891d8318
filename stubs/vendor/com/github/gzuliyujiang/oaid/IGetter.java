// Stand-in for the device-id library's IGetter (not served as a jar): the OAID answer's callback.
package com.github.gzuliyujiang.oaid;

public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception error);
}
