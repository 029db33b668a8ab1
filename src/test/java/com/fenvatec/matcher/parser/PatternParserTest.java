/*
 * Runs PatternParser, on the ANTLR runtime, over pattern strings with a proxy PatternBuilder that
 * records each builder call. It then compares the recorded calls and the syntax error count with
 * what each construct should produce.
 */
package com.fenvatec.matcher.parser;

import static org.junit.Assert.assertEquals;

import com.fenvatec.matcher.pattern.PatternBuilder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.junit.Test;

public class PatternParserTest {

    /**
     * Syntax error count from the latest parse call.
     */
    private int errors;

    /** Parses pattern and returns the builder calls, each as its name and arguments. */
    private List<String> parse(String pattern) {
        final List<String> calls = new ArrayList<String>();
        PatternParser parser = new PatternParser(new CommonTokenStream(new PatternLexer(new ANTLRStringStream(pattern))));
        parser.builder = (PatternBuilder) Proxy.newProxyInstance(PatternBuilder.class.getClassLoader(),
                new Class<?>[] {PatternBuilder.class},
                (proxy, method, args) -> {
                    // Methods without parameters get a null args array, so they are recorded by
                    // name alone.
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        parser.parse();
        errors = parser.getNumberOfSyntaxErrors();
        return calls;
    }

    @Test
    public void reportsElementsInSourceOrder() {
        // (a|b) separates branches with nextAlternative, and $x gives addReference with the name
        // repeated. [..] becomes alternatives with an empty first branch, and <..> lists its words
        // with no separator call. @(name) gives a null second argument.
        assertEquals(Arrays.asList("beginAlternatives", "addWord[call]", "nextAlternative", "addWord[ring]",
                "endAlternatives", "addReference[contact, contact]",
                "beginAlternatives", "nextAlternative", "addWord[please]", "endAlternatives",
                "beginCurlyGroup", "addWord[a]", "beginAlternatives", "addWord[b]", "addWord[c]", "endAlternatives",
                "endCurlyGroup", "beginRepeat", "addWord[x]", "endRepeat", "addReference[name, null]",
                "addFlexy[word~]", "addStar"),
                parse("(call|ring) $contact [please] {a <b c>} repeat(x) @(name) word~ *"));
        assertEquals(0, errors);
    }

    @Test
    public void variablesNamesAndEscapes() {
        // $a::b opens a variable a around the reference b, and $c:d sets the name d on the
        // reference c. An escaped comma, a hyphenated word and a bare "repeat" all become plain
        // words.
        assertEquals(Arrays.asList("beginVariable[a]", "addReference[b, b]", "endVariable",
                "addReference[c, c]", "setName[d]", "addWord[,]", "addWord[позвони-ка]", "addWord[repeat]"),
                parse("$a::b $c:d \\, позвони-ка repeat"));
        assertEquals(0, errors);
    }

    @Test
    public void recoversFromUnclosedGroup() {
        // the missing RB is reported; the group stays open, as parseElement's catch leaves it
        assertEquals(Arrays.asList("beginAlternatives", "addWord[a]", "addWord[b]"), parse("(a b"));
        assertEquals(1, errors);
        // a stray RB at the top level is reported, not passed over in silence
        assertEquals(Arrays.asList("addWord[a]"), parse("a ) b"));
        assertEquals(1, errors);
    }
}
