/*
 * Indexes a collection of Preference objects by name and reads list-valued entries back out of
 * their MessagePack form. Values stay as stored; the list getters act only on msgpack ArrayValue
 * entries and return an empty list for anything else.
 */
package com.fenvatec.core.agent;

import com.fenvatec.core.preferences.Preference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;
import org.msgpack.unpacker.Converter;

public final class PreferenceStore {

    public final int agentVersion;

    private final Map<String, Object> values;

    public PreferenceStore(AgentPreferences agentPreferences, Collection preferenceList, int agentVersion) {
        this.agentVersion = agentVersion;
        // Each element must be a Preference or the cast throws ClassCastException; a repeated name
        // keeps the last value.
        values = new HashMap<String, Object>(preferenceList.size());
        for (Object object : preferenceList) {
            final Preference preference = (Preference) object;
            values.put(preference.name, preference.value);
        }
    }

    private Object getValue(String key) {
        return values.get(key);
    }

    public final List<Preference> getPreferenceList(String key) {
        Object entries = getValue(key);
        List result;
        // Entries that are missing or not an ArrayValue give an immutable empty list, so callers
        // must not add to the result.
        if (entries != null && entries instanceof ArrayValue) {
            ArrayValue list = (ArrayValue) entries;
            result = new ArrayList<Preference>(list.size());
            for (int i = 0; i < list.size(); i++) {
                result.add(Preference.fromValue(list.get(i)));
            }
        } else
            result = Collections.emptyList();
        return result;
    }

    public final <T extends Object> List<T> getConvertedList(String key, Class<T> type) {
        Object entries = getValue(key);
        List<T> result;
        if (entries != null && entries instanceof ArrayValue) {
            ArrayValue list = (ArrayValue) entries;
            result = new ArrayList<T>(list.size());
            for (int i = 0; i < list.size(); i++) {
                final Value value = list.get(i);
                // An element whose conversion throws IOException is left out, so the result can be
                // shorter than the stored array.
                try {
                    result.add(new Converter(value).read(type));
                } catch (IOException e) {
                }
            }
        } else
            result = Collections.emptyList();
        return result;
    }
}
