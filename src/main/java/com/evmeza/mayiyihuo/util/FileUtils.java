/*
 * Caches page data as Java-serialized objects in the app's cache directory, one file per key,
 * named data_cache_ plus the key. saveDataToCache overwrites the whole file each time and
 * getDataFromCache reads it back. Callers cast the result to whatever type they saved under that
 * key. Android may empty the cache directory on its own, so callers must always handle a null
 * read.
 */
package com.evmeza.mayiyihuo.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 页面数据的本地缓存：对象序列化到缓存目录下以 key 命名的文件
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    private static final String CACHE_PREFIX = "data_cache_";

    /**
     * data 须可序列化（服务端返回的 HashMap、ArrayList 即可）；写入失败只记录日志
     */
    public static void saveDataToCache(Context context, String key, Object data) {
        File file = cacheFile(context, key);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(data);
        } catch (Exception e) {
            Log.e(TAG, "save cache " + key, e);
            // Removes a half-written file so a later read does not meet partial data. The next
            // read then finds no file and returns null.
            file.delete();
        }
    }

    /**
     * 读回 key 对应的缓存；没有缓存或读取失败时返回 null
     */
    public static Object getDataFromCache(Context context, String key) {
        File file = cacheFile(context, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // A truncated file, or one written for a different class shape, throws here and is
            // returned as null below.
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "read cache " + key, e);
            return null;
        }
    }

    private static File cacheFile(Context context, String key) {
        return new File(context.getCacheDir(), CACHE_PREFIX + key);
    }
}
