/*
 * Parses a JSON array text into a list of strings with Gson, building a fresh Gson instance on
 * every call.
 */
package la.velvirex.baibulibrary.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtil {

    public static List<String> getList(String json){
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so the elements come
        // back as String.
        return gson.fromJson(json, new TypeToken<List<String>>() {}.getType());
    }
}
