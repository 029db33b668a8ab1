/*
 * Converts single settings between SharedPreferences, in-memory Preference objects and msgpack.
 * fromSharedPreferences reads a whole preferences file into a list, writeTo and fromValue carry
 * each entry through msgpack with an explicit type code, and saveSharedPreferences writes a list
 * back with one editor commit. The type code is what keeps the Java type: msgpack integers carry
 * no width, so a Long 5 comes back as a Long only because its code is LONG.
 */
package com.fenvatec.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.msgpack.MessagePackable;
import org.msgpack.packer.Packer;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;
import org.msgpack.unpacker.Unpacker;

/**
 * One named setting value. It is written to msgpack as [name, type, value], so reading it back
 * gives the same type (boolean, int, long, float, String, string set or a nested list of
 * Preference). A nested list is read back as its msgpack ArrayValue, which PreferenceStore reads.
 */
public final class Preference implements MessagePackable {

    /**
     * These codes are written into packed data, so their values must stay as they are; changing
     * them would make existing data read back as the wrong type.
     */
    private static final int BOOLEAN = 0;
    private static final int INT = 1;
    private static final int LONG = 2;
    private static final int FLOAT = 3;
    private static final int STRING = 4;
    private static final int STRING_SET = 5;
    private static final int LIST = 6;

    public String name;
    public Object value;

    public Preference(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public static List<Preference> fromSharedPreferences(SharedPreferences prefs) {
        List<Preference> list = new ArrayList<Preference>();
        // getAll returns each value in the type it was stored with, so the list holds Boolean,
        // Integer, Long, Float, String or Set values, all of which writeTo can pack.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            list.add(new Preference(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    public static List<Preference> fromSharedPreferences(Context context, String name) {
        return fromSharedPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * Returns null for a type this version does not know.
     */
    public static Preference fromValue(Value value) {
        ArrayValue array = value.asArrayValue();
        String name = array.get(0).asRawValue().getString();
        Value data = array.get(2);
        // The code at index 1 picks the reader; for example, ["volume", 1, 42] becomes
        // Preference("volume", 42) with an Integer value.
        switch (array.get(1).asIntegerValue().getInt()) {
            case BOOLEAN:
                return new Preference(name, data.asBooleanValue().getBoolean());
            case INT:
                return new Preference(name, data.asIntegerValue().getInt());
            case LONG:
                return new Preference(name, data.asIntegerValue().getLong());
            case FLOAT:
                return new Preference(name, data.asFloatValue().getFloat());
            case STRING:
                return new Preference(name, data.asRawValue().getString());
            case STRING_SET:
                // A HashSet drops repeated strings and does not keep the packed order.
                Set<String> set = new HashSet<String>();
                for (Value item : data.asArrayValue()) {
                    set.add(item.asRawValue().getString());
                }
                return new Preference(name, set);
            case LIST:
                return new Preference(name, data.asArrayValue());
            default:
                return null;
        }
    }

    /**
     * Writes each value under its name; a nested list has no SharedPreferences type and is
     * skipped. Keys that are not in the list are left as they are.
     */
    @SuppressWarnings("unchecked")
    public static void saveSharedPreferences(List preferences, SharedPreferences prefs) {
        // All writes go through one editor, so a single commit applies the whole list together;
        // commit writes synchronously.
        SharedPreferences.Editor editor = prefs.edit();
        for (Object object : preferences) {
            // The raw List is cast entry by entry, so an element that is not a Preference throws
            // ClassCastException.
            Preference preference = (Preference) object;
            Object value = preference.value;
            if (value instanceof Boolean) {
                editor.putBoolean(preference.name, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(preference.name, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(preference.name, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(preference.name, (Float) value);
            } else if (value instanceof String) {
                editor.putString(preference.name, (String) value);
            } else if (value instanceof Set) {
                editor.putStringSet(preference.name, (Set<String>) value);
            }
        }
        editor.commit();
    }

    @Override
    public void writeTo(Packer packer) throws IOException {
        packer.writeArrayBegin(3);
        packer.write(name);
        // The instanceof chain decides the type code. An ArrayValue read back for a LIST entry is
        // a Value, so it is written unchanged and survives another round trip.
        if (value instanceof Boolean) {
            packer.write(BOOLEAN).write((Boolean) value);
        } else if (value instanceof Integer) {
            packer.write(INT).write((Integer) value);
        } else if (value instanceof Long) {
            packer.write(LONG).write((Long) value);
        } else if (value instanceof Float) {
            packer.write(FLOAT).write((Float) value);
        } else if (value instanceof String) {
            packer.write(STRING).write((String) value);
        } else if (value instanceof Set) {
            Set<?> set = (Set<?>) value;
            packer.write(STRING_SET).writeArrayBegin(set.size());
            for (Object item : set) {
                packer.write((String) item);
            }
            packer.writeArrayEnd();
        } else if (value instanceof Value) {
            packer.write(LIST).write((Value) value);
        } else {
            // Any other value is taken as a List, and each item is packed with packer.write; for
            // Preference items this calls their writeTo and yields nested [name, type, value]
            // arrays.
            List<?> list = (List<?>) value;
            packer.write(LIST).writeArrayBegin(list.size());
            for (Object item : list) {
                packer.write(item);
            }
            packer.writeArrayEnd();
        }
        packer.writeArrayEnd();
    }

    @Override
    public void readFrom(Unpacker unpacker) throws IOException {
        // Parses the whole value first, then copies name and value onto this object.
        Preference preference = fromValue(unpacker.readValue());
        name = preference.name;
        value = preference.value;
    }
}
