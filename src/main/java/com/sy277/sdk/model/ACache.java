/*
 * Stores strings or serialized objects as one file per key inside a folder, reading them back with
 * the matching getter.
 */
package com.sy277.sdk.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * A file per key in one folder.
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(File dir) {
        // Each call builds a new instance; instances sharing a folder see the same files.
        return new ACache(dir);
    }

    private File file(String key) {
        // The file name is the key's decimal hashCode, for example "a" becomes "97", and may be
        // negative.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    /**
     * A String argument picks this overload, writing raw UTF-8 that getAsString reads; write
     * errors are only logged.
     */
    public void put(String key, String value) {
        try (BufferedSink sink = Okio.buffer(Okio.sink(file(key)))) {
            sink.writeUtf8(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Objects written here must be read with getAsObject, not getAsString.
     */
    public void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when the key is not cached.
     */
    public String getAsString(String key) {
        try (BufferedSource source = Okio.buffer(Okio.source(file(key)))) {
            return source.readUtf8();
        } catch (IOException e) {
            // A missing file or any read error is reported the same way, as null.
            return null;
        }
    }

    public Object getAsObject(String key) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(key)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public boolean remove(String key) {
        // False when the file did not exist or could not be deleted.
        return file(key).delete();
    }
}
