package com.lzy.okgo.cache;

import com.lzy.okgo.OkGo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Part of the OkGo 2.x replacement written for this app: a small file store under the app's cache
 * dir that keeps the last successful response body (and its content type) per cache key.
 */
public final class CacheStore {

    /** cacheTime meaning "never expires". */
    public static final long NEVER_EXPIRE = -1;

    private CacheStore() {
    }

    private static File fileFor(String key) throws Exception {
        File dir = new File(OkGo.getContext().getCacheDir(), "okgo");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        return new File(dir, String.format("%032x", new BigInteger(1, digest)));
    }

    public static synchronized void put(String key, MediaType contentType, byte[] body) throws Exception {
        File file = fileFor(key);
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
            out.writeUTF(contentType == null ? "" : contentType.toString());
            out.writeInt(body.length);
            out.write(body);
        }
        if (!tmp.renameTo(file)) throw new IOException("cannot write " + file);
    }

    /**
     * The cached body for key as a 200 response to request, or null when there is none or it is
     * older than cacheTime milliseconds (NEVER_EXPIRE: never too old).
     */
    public static synchronized Response get(String key, long cacheTime, Request request) throws Exception {
        File file = fileFor(key);
        if (!file.isFile()) return null;
        if (cacheTime != NEVER_EXPIRE && System.currentTimeMillis() - file.lastModified() > cacheTime) return null;
        String type;
        byte[] body;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            type = in.readUTF();
            body = new byte[in.readInt()];
            in.readFully(body);
        }
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("OK")
                .body(ResponseBody.create(type.isEmpty() ? null : MediaType.parse(type), body))
                .build();
    }
}
