/*
 * Builds a value object from a JSON object with required type, substring and value keys,
 * converting the value recursively into plain Java maps, lists and scalars so callers need no
 * org.json types. A missing required key makes fromJson return null.
 */
package com.fenvatec.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonResult
{
    public final String type;
    public final String substring;
    public final Object value;

    private JsonResult(String type, String substring, String formatted, Object value)
    {
        this.type = type;
        this.substring = substring;
        this.value = value;
    }

    public static JsonResult fromJson(JSONObject json)
    {
        try
        {
            String type = json.getString("type");
            String substring = json.getString("substring");
            String formatted = json.optString("formatted", null);
            // get throws when the key is absent, but an explicit JSON null arrives as
            // JSONObject.NULL and is converted to null.
            Object value = convertJsonValue(json.get("value"));

            return new JsonResult(type, substring, formatted, value);
        } catch (JSONException e)
        {
            return null;
        }
    }

    private static Object convertJsonValue(Object value)
    {
        // Recursion example: {"a":[1,null]} becomes a HashMap with key a mapped to an ArrayList
        // holding 1 and null; other scalars pass through unchanged.
        if (value == JSONObject.NULL)
            value = null;
        else if (value instanceof JSONObject)
            value = convertJsonMap((JSONObject) value);
        else if (value instanceof JSONArray)
            value = convertJsonArray((JSONArray) value);

        return value;
    }

    private static Map<String, Object> convertJsonMap(JSONObject map)
    {
        Map<String, Object> ret = new HashMap<>();
        Iterator<String> iter = map.keys();

        while (iter.hasNext())
        {
            String key = iter.next();
            ret.put(key, convertJsonValue(map.opt(key)));
        }

        return ret;
    }

    private static List<Object> convertJsonArray(JSONArray array)
    {
        List<Object> ret = new ArrayList<>(array.length());

        for (int i = 0; i < array.length(); i++)
            ret.add(convertJsonValue(array.opt(i)));

        return ret;
    }
}
