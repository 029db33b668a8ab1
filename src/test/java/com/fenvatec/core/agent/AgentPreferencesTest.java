/*
 * Writes an AgentPreferences built through PreferenceBuilder to MessagePack bytes and reads it
 * back with fromValue. It then checks that the name and each value keep their types, and queries
 * the copy through a PreferenceStore.
 */
package com.fenvatec.core.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvatec.core.preferences.Preference;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.msgpack.MessagePack;

public class AgentPreferencesTest {

    /** Each type comes back as the same type, a nested list through PreferenceStore. */
    @Test
    public void roundTripKeepsTypes() throws Exception {
        AgentPreferences prefs = new AgentPreferences("calls");
        new PreferenceBuilder(prefs).add("b", true).add("i", 7).add("l", 7L).add("f", 1.5f)
                .add("s", "x").add("set", new HashSet<String>(Arrays.asList("a", "b")))
                .add("list", Arrays.asList(new Preference("n", 3L)));
        MessagePack msgpack = new MessagePack();
        // Writing and reading sit in one chain, so fromValue gets the array form that
        // serialization produced.
        AgentPreferences read = AgentPreferences.fromValue(
                msgpack.read(msgpack.write(prefs)).asArrayValue());

        assertEquals("calls", read.name);
        PreferenceStore store = new PreferenceStore(read, read.customPreferences, 1);
        // Six covers the entries added before "list", in add order. The nested list is checked
        // through the store below.
        for (int i = 0; i < 6; i++) {
            assertEquals(prefs.customPreferences.get(i).value, read.customPreferences.get(i).value);
        }
        List<Preference> nested = store.getPreferenceList("list");
        assertEquals("n", nested.get(0).name);
        assertEquals(3L, nested.get(0).value);
        // A missing key and a value that is not a list both give an empty list.
        assertTrue(store.getPreferenceList("missing").isEmpty());
        assertTrue(store.getPreferenceList("i").isEmpty());
    }
}
