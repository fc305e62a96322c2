package com.calmelia.iotsdk.entity.jo;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves the public String fields of a Jo to and from JSON and form maps, under the field names.
 */
public class JoHelper {

    /**
     * Sets each field whose name is a key of json; other fields keep their values. Numbers and
     * booleans in json are kept as their text.
     */
    public static void parseJson(IBaseJo jo, JSONObject json) {
        if (jo == null || json == null) {
            return;
        }
        for (Field f : joFields(jo)) {
            Object value = json.opt(f.getName());
            // An explicit JSON null leaves the field as it was instead of setting the text "null".
            if (value != null && value != JSONObject.NULL) {
                set(f, jo, String.valueOf(value));
            }
        }
    }

    /**
     * @return the non-null fields, so a form never carries a null value
     */
    public static Map<String, String> toMap(IBaseJo jo) {
        // A null jo gives an empty map, not null.
        Map<String, String> map = new HashMap<>();
        if (jo != null) {
            for (Field f : joFields(jo)) {
                String value = get(f, jo);
                if (value != null) {
                    map.put(f.getName(), value);
                }
            }
        }
        return map;
    }

    public static String toJson(IBaseJo jo) {
        try {
            JSONObject json = new JSONObject();
            // toMap has already dropped null fields, so they are absent from the JSON rather than
            // null.
            for (Map.Entry<String, String> e : toMap(jo).entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the non-empty fields of from into to; both must be of the same class.
     */
    public static void update(IBaseJo from, IBaseJo to) {
        // Objects of different classes are left untouched, since the field list comes from the
        // class of from.
        if (from == null || to == null || from.getClass() != to.getClass()) {
            return;
        }
        for (Field f : joFields(from)) {
            String value = get(f, from);
            // An empty string counts as unset, so it never clears a value in to.
            if (value != null && !value.equals("")) {
                set(f, to, value);
            }
        }
    }

    private static List<Field> joFields(IBaseJo jo) {
        List<Field> fields = new ArrayList<>();
        for (Field f : jo.getClass().getFields()) {
            int m = f.getModifiers();
            // getFields gives only public fields, inherited ones included; static, final and
            // non-String fields are skipped.
            if (!Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == String.class) {
                fields.add(f);
            }
        }
        return fields;
    }

    private static String get(Field f, Object o) {
        try {
            return (String) f.get(o);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void set(Field f, Object o, String value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
