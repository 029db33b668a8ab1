// Stand-in for a text helper library (see README): splits text into sentences.
package app.util;

import java.util.ArrayList;
import java.util.List;

public final class Helpers {

    private Helpers() {
    }

    /** The sentences of the text, each ending at '.', '!', '?' or '…' followed by a space; a mutable list. */
    public static List<String> splitSentences(String text) {
        List<String> sentences = new ArrayList<String>();
        if (text != null) {
            for (String s : text.split("(?<=[.!?…])\\s+")) {
                if (!s.trim().isEmpty()) {
                    sentences.add(s.trim());
                }
            }
        }
        return sentences;
    }
}
