/*
 * Carries one agent's name and its preference list between the in-memory form and msgpack. writeTo
 * packs each entry through the Preference's own writeTo, and fromValue and readFrom unpack through
 * Preference.fromValue, so the element layout is defined there. This class owns only the outer
 * two-element array.
 */
package com.fenvatec.core.agent;

import com.fenvatec.core.preferences.Preference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.msgpack.MessagePackable;
import org.msgpack.packer.Packer;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;
import org.msgpack.unpacker.Unpacker;

/**
 * The preferences of one agent, as backed up: the agent's name and its list of Preference,
 * written to msgpack as [name, [preference, ...]].
 */
public final class AgentPreferences implements MessagePackable {

    public String name;
    public final List<Preference> customPreferences = new ArrayList<Preference>();

    public AgentPreferences(String name) {
        this.name = name;
    }

    /**
     * Entries of a type this version does not know are left out.
     */
    public static AgentPreferences fromValue(ArrayValue value) {
        // Element 0 must be a raw string and element 1 an array. Any other shape fails in the
        // msgpack conversion calls instead of returning null.
        AgentPreferences preferences = new AgentPreferences(value.get(0).asRawValue().getString());
        for (Value item : value.get(1).asArrayValue()) {
            Preference preference = Preference.fromValue(item);
            if (preference != null) {
                preferences.customPreferences.add(preference);
            }
        }
        return preferences;
    }

    @Override
    public void writeTo(Packer packer) throws IOException {
        packer.writeArrayBegin(2);
        packer.write(name);
        packer.writeArrayBegin(customPreferences.size());
        for (Preference preference : customPreferences) {
            packer.write(preference);
        }
        packer.writeArrayEnd();
        packer.writeArrayEnd();
    }

    @Override
    public void readFrom(Unpacker unpacker) throws IOException {
        // Parses into a fresh object and copies from it, because customPreferences is final: the
        // list is cleared and refilled in place, so code already holding the list sees the new
        // entries.
        AgentPreferences preferences = fromValue(unpacker.readValue().asArrayValue());
        name = preferences.name;
        customPreferences.clear();
        customPreferences.addAll(preferences.customPreferences);
    }
}
