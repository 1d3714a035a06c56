/*
 * Disk cache of strings. Each key becomes a file in the ACache folder of the app cache directory,
 * named after key.hashCode(), with an absolute expiry time on its first line and the value after
 * it. get hands out one shared instance per directory path. A read deletes an expired file and
 * returns null, and a file that cannot be read or parsed also reads as null.
 */
package la.velvirex.baibulibrary.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * 简单的磁盘缓存：每个键一个文件，放在应用缓存目录的 ACache 下，可设置有效期。
 * 文件第一行是过期时刻（毫秒，0 表示永不过期），其后是值。
 */
public class ACache {

    private static final String CACHE_DIR_NAME = "ACache";
    /**
     * Keyed by absolute path, so every Context of the app gets the same object; all access is
     * synchronized on the map.
     */
    private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_DIR_NAME);
        synchronized (INSTANCES) {
            String path = dir.getAbsolutePath();
            ACache cache = INSTANCES.get(path);
            if (cache == null) {
                cache = new ACache(dir);
                INSTANCES.put(path, cache);
            }
            return cache;
        }
    }

    /**
     * 永久保存
     */
    public void put(String key, String value) {
        write(key, value, 0);
    }

    /**
     * 保存 saveTime 秒
     */
    public void put(String key, String value, int saveTime) {
        // 1000L keeps the product in long, so 3600 seconds gives now + 3,600,000 ms. A saveTime of
        // 0 expires at once rather than never; use put without a time to keep a value forever.
        write(key, value, System.currentTimeMillis() + saveTime * 1000L);
    }

    /**
     * 读取；不存在或已过期返回 null（过期的同时删除）
     */
    public String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            // An empty file makes readLine return null, which parseLong rejects with
            // NumberFormatException; the catch below turns that into null.
            long deadline = Long.parseLong(reader.readLine());
            if (deadline != 0 && System.currentTimeMillis() > deadline) {
                reader.close();
                // Set to null so the finally block does not close the reader a second time.
                reader = null;
                file.delete();
                return null;
            }
            StringBuilder value = new StringBuilder();
            char[] buffer = new char[1024];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                value.append(buffer, 0, count);
            }
            return value.toString();
        } catch (IOException | NumberFormatException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void write(String key, String value, long deadline) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        Writer writer = null;
        try {
            // FileOutputStream truncates the file, so a new put replaces both the old expiry and
            // the old value.
            writer = new OutputStreamWriter(new FileOutputStream(fileOf(key)), "UTF-8");
            writer.write(deadline + "\n");
            writer.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private File fileOf(String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }
}
