/*
 * Turns a token stream for a small pattern language into a series of calls on a PatternBuilder,
 * using recursive descent with up to three tokens of lookahead. parse drives parseSequence.
 * parseSequence calls parseElement for as long as the next token can start an element, and applies
 * an optional ":name" suffix after each one. parseElement dispatches on the first token and
 * recurses into parseSequence for nested groups, repeats and variable bodies, and into
 * parseAngleGroup inside curly groups. On well-formed input the builder's begin and end calls nest
 * exactly as the input does. Each rule catches its own RecognitionException, reports it and
 * resynchronises, so parsing goes on instead of throwing to the caller.
 */
package com.fenvatec.matcher.parser;

import com.fenvatec.matcher.pattern.PatternBuilder;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

/**
 * Relies on the ANTLR runtime Parser for match, the shared follow stack in state, reportError and
 * recover. This class only decides which alternative to take and which builder call to make for
 * each construct.
 */
public class PatternParser
    extends Parser
{
    /**
     * Indexed by token type, so each constant below names the entry at its own index. For example
     * REPEAT is 21 and tokenNames[21] is "'repeat('", and LB, LB_C and LB_S are consecutive at 8,
     * 9 and 10. The start-set tests depend on this ordering.
     */
    private static String[] tokenNames = new String[] {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "BUCK", "COL", "FLEXY", "GT",
        "LB", "LB_C", "LB_S", "LT", "PUNCTUATION", "RB", "RB_C", "RB_S",
        "STAR", "TOK", "V", "WORD", "WS", "'repeat('"
    };

    /**
     * The range checks in parseSequence, parseElement and the curly group compare these values
     * numerically. Renumbering a constant changes which tokens count as the start of an element.
     */
    private static final int BUCK = 4;
    private static final int COL = 5;
    private static final int FLEXY = 6;
    private static final int GT = 7;
    private static final int LB = 8;
    private static final int LB_C = 9;
    private static final int LB_S = 10;
    private static final int LT = 11;
    private static final int PUNCTUATION = 12;
    private static final int RB = 13;
    private static final int RB_C = 14;
    private static final int RB_S = 15;
    private static final int STAR = 16;
    private static final int TOK = 17;
    private static final int V = 18;
    private static final int WORD = 19;
    private static final int REPEAT = 21;
    
    /**
     * Receives every builder call the parse produces and must be assigned before parse. If the
     * input is only end of input, parseSequence returns without touching it. The first element,
     * however, calls a method on it and throws NullPointerException while it is still null.
     */
    public PatternBuilder builder = null;
    
    
    /**
     * Gives each parser a fresh shared state, so the follow stack and error flags are not carried
     * over from another parser.
     */
    public PatternParser(TokenStream input) {
        this(input, new RecognizerSharedState());
    }
    
    private PatternParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
    }

    /**
     * Used by the runtime when it turns a token type into text for error messages.
     */
    @Override
    public String[] getTokenNames()  {
        return PatternParser.tokenNames;
    }
    
    /**
     * Returns the grammar path the runtime reports as the source of this parser.
     */
    @Override
    public String getGrammarFileName() {
         return "antlr3/com/fenvatec/matcher/parser/Pattern.g";
    }

    
    /**
     * Entry point. Parses one top-level sequence and then requires end of input. Errors are
     * reported through reportError rather than thrown, so a caller cannot tell from the return
     * whether the input was accepted.
     */
    public final void parse()  {
        try {
            // Each sub-rule call is bracketed by pushFollow and a decrement of state._fsp. This
            // keeps the follow stack balanced, and recover reads that stack to decide which tokens
            // to skip. Dropping either half would leave later recovery working from the wrong set.
            pushFollow(FOLLOW_parseSequence_in_parse);
            parseSequence();
            state._fsp--;
            // A token that ends the top-level sequence, such as a stray RB or V, is reported.
            match(input, Token.EOF, FOLLOW_EOF_in_parse);
        } catch (RecognitionException re) {
            // Reached when the trailing EOF match fails. recover then skips tokens until one in
            // the follow set is found.
            reportError(re);
            recover(input, re);
        }
    }
    
    /**
     * Consumes zero or more elements and stops, without consuming it, at the first token that
     * cannot start one, such as RB, V, RB_C, RB_S, GT or end of input. This lets the enclosing
     * rule match its own closer. An empty sequence is allowed, so "()" yields beginAlternatives
     * followed directly by endAlternatives.
     */
    private void parseSequence() throws RecognitionException {
        try {
            while (true) {
                int next = input.LA(1);
                // Start set of parseElement: BUCK, FLEXY, LB through LB_S, PUNCTUATION, STAR, TOK,
                // WORD and REPEAT. LT is not included, so an angle group can only start inside a
                // curly group. At top level a LT ends the sequence and the EOF match in parse
                // reports it.
                boolean elementFollows = next == BUCK || next == FLEXY || (next >= LB && next <= LB_S)
                        || next == PUNCTUATION || (next >= STAR && next <= TOK) || next == WORD || next == REPEAT;
                if (!elementFollows) {
                    return;
                }

                pushFollow(FOLLOW_parseElement_in_parseSequence);
                parseElement();
                state._fsp--;

                // optional ":name" naming the element just added
                if (input.LA(1) == COL) {
                    // The name suffix gets its own follow entry and catch block. If the WORD after
                    // the colon is missing, the error is reported and recovered here, and the loop
                    // then goes on to the next element.
                    pushFollow(FOLLOW_nameSuffix_in_parseSequence);
                    try {
                        match(input, COL, FOLLOW_COL_in_nameSuffix);
                        Token name = (Token) match(input, WORD, FOLLOW_WORD_in_nameSuffix);
                        builder.setName(name.getText());
                    } catch (RecognitionException re) {
                        reportError(re);
                        recover(input, re);
                    }
                    // Sits outside the inner try so the follow entry is popped whether or not the
                    // suffix parsed.
                    state._fsp--;
                }
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        }
    }
    
    /**
     * Parses a single element and emits the matching builder calls. Only one token of lookahead
     * chooses the alternative. The TOK and BUCK forms look further ahead inside their own
     * branches.
     */
    private void parseElement() throws RecognitionException {
        try {
            int alt;
            // Maps the first token to one of ten alternatives. Any token outside the start set
            // fails here with NoViableAltException, and nothing is consumed before recovery.
            switch (input.LA(1)) {
                case WORD:
                    alt = 1;
                    break;
                case PUNCTUATION:
                    alt = 2;
                    break;
                case FLEXY:
                    alt = 3;
                    break;
                case STAR:
                    alt = 4;
                    break;
                case TOK:
                    alt = 5;
                    break;
                case BUCK:
                    alt = 6;
                    break;
                case LB_C:
                    alt = 7;
                    break;
                case REPEAT:
                    alt = 8;
                    break;
                case LB:
                    alt = 9;
                    break;
                case LB_S:
                    alt = 10;
                    break;
                default:
                    throw new NoViableAltException("", 5, 0, input);
            }

            switch (alt) {
                case 1: {
                    // A plain word becomes one addWord call with the token text unchanged.
                    Token word = (Token) match(input, WORD, FOLLOW_WORD_in_parseElement);
                    builder.addWord(word.getText());
                    break;
                }
                case 2: {
                    Token punctuation = (Token) match(input, PUNCTUATION, FOLLOW_PUNCTUATION_in_parseElement);
                    // a leading backslash escapes the punctuation character
                    if (punctuation.getText().startsWith("\\")) {
                        // Drops only the first character. For example, token text "\," adds ",",
                        // while "," without the backslash adds "," through the next call.
                        builder.addWord(punctuation.getText().substring(1));
                        break;
                    }
                    builder.addWord(punctuation.getText());
                    break;
                }
                case 3: {
                    // Passes the FLEXY token's full text to addFlexy, with no stripping or
                    // checking here.
                    Token flexy = (Token) match(input, FLEXY, FOLLOW_FLEXY_in_parseElement);
                    builder.addFlexy(flexy.getText());
                    break;
                }
                case 4: {
                    // STAR carries no text, so only addStar is called.
                    match(input, STAR, FOLLOW_STAR_in_parseElement);
                    builder.addStar();
                    break;
                }
                case 5: {
                    // TOK ( LB parseWord RB | parseWord )
                    pushFollow(FOLLOW_tokenReference_in_parseElement);
                    try {
                        match(input, TOK, FOLLOW_TOK_in_tokenReference);
                        // Defaults to the bracketed form. A following WORD switches to the bare
                        // form, and any other token is rejected before a name is read.
                        int alt4 = 1;
                        int next = input.LA(1);
                        if (next != LB) {
                            if (next != WORD) {
                                throw new NoViableAltException("", 6, 0, input);
                            }
                            alt4 = 2;
                        }
                        String name;
                        switch (alt4) {
                            case 2:
                                pushFollow(FOLLOW_parseWord_in_tokenReference2);
                                name = parseWord();
                                state._fsp--;
                                break;
                            default:
                                match(input, LB, FOLLOW_LB_in_tokenReference);
                                pushFollow(FOLLOW_parseWord_in_tokenReference1);
                                name = parseWord();
                                state._fsp--;
                                match(input, RB, FOLLOW_RB_in_tokenReference);
                                break;
                        }
                        // Passes null as the second argument, whereas the $ forms below pass a
                        // name there. That distinguishes a plain token reference from a variable
                        // reference in the calls the builder receives.
                        builder.addReference(name, null);
                    } catch (RecognitionException re) {
                        reportError(re);
                        recover(input, re);
                    }
                    state._fsp--;
                    break;
                }
                case 6: {
                    // BUCK ( LB_C WORD COL parseSequence RB_C | parseWord COL COL WORD | parseWord )
                    pushFollow(FOLLOW_variable_in_parseElement);
                    try {
                        match(input, BUCK, FOLLOW_BUCK_in_variable);
                        // Chooses among three forms. LB_C gives the block form "${name: sequence}"
                        // (the default). WORD COL COL gives "$name::ref". Any other WORD start
                        // takes only the word. For "$a:b" the third lookahead is WORD, so the bare
                        // form adds reference a, and parseSequence then sees COL and names that
                        // reference b.
                        int alt7 = 1;
                        int next = input.LA(1);
                        if (next != LB_C) {
                            if (next != WORD) {
                                throw new NoViableAltException("", 7, 0, input);
                            }
                            int second = input.LA(2);
                            // Only a COL after the word needs a third token to decide between the
                            // double-colon form and a name suffix. A single colon followed by
                            // anything but WORD or COL is rejected at this point.
                            if (second == COL) {
                                int third = input.LA(3);
                                if (third == COL) {
                                    alt7 = 2;
                                } else if (third == WORD) {
                                    alt7 = 3;
                                } else {
                                    throw new NoViableAltException("", 7, 3, input);
                                }
                            } else {
                                // Without a colon, the bare form is accepted only if the next
                                // token is end of input, BUCK, any type from FLEXY through WORD,
                                // or REPEAT. Anything else is reported as no viable alternative.
                                if (second != Token.EOF && second != BUCK && (second < FLEXY || second > WORD)
                                        && second != REPEAT) {
                                    throw new NoViableAltException("", 7, 2, input);
                                }
                                alt7 = 3;
                            }
                        }
                        switch (alt7) {
                            case 2: {
                                pushFollow(FOLLOW_parseWord_in_variable1);
                                String name = parseWord();
                                state._fsp--;
                                // Both colons must be consumed before the reference word. Input
                                // such as "$a:" followed by a non-word fails in the lookahead
                                // above and never reaches this branch.
                                match(input, COL, FOLLOW_COL_in_variable2);
                                match(input, COL, FOLLOW_COL_in_variable3);
                                Token reference = (Token) match(input, WORD, FOLLOW_WORD_in_variable2);
                                builder.beginVariable(name);
                                // Uses the reference word both as the referenced name and as its
                                // own name. The call is wrapped in a variable named by the word
                                // before the colons, so "$x::y" produces beginVariable(x),
                                // addReference(y, y), endVariable().
                                builder.addReference(reference.getText(), reference.getText());
                                builder.endVariable();
                                break;
                            }
                            case 3: {
                                pushFollow(FOLLOW_parseWord_in_variable2);
                                String name = parseWord();
                                state._fsp--;
                                builder.addReference(name, name);
                                break;
                            }
                            default: {
                                // The block form lets the body be any sequence, including an empty
                                // one. Each element inside it is recorded between beginVariable
                                // and endVariable.
                                match(input, LB_C, FOLLOW_LB_C_in_variable);
                                Token name = (Token) match(input, WORD, FOLLOW_WORD_in_variable1);
                                match(input, COL, FOLLOW_COL_in_variable1);
                                builder.beginVariable(name.getText());
                                pushFollow(FOLLOW_parseSequence_in_variable);
                                parseSequence();
                                state._fsp--;
                                builder.endVariable();
                                // Matched after endVariable, so the builder has already closed the
                                // variable when a missing RB_C is reported.
                                match(input, RB_C, FOLLOW_RB_C_in_variable);
                                break;
                            }
                        }
                    } catch (RecognitionException re) {
                        reportError(re);
                        recover(input, re);
                    }
                    state._fsp--;
                    break;
                }
                case 7: {
                    // LB_C ( parseElement | parseAngleGroup )+ RB_C
                    pushFollow(FOLLOW_curlyGroup_in_parseElement);
                    try {
                        match(input, LB_C, FOLLOW_LB_C_in_curlyGroup);
                        builder.beginCurlyGroup();
                        // Counts the parts inside the braces so the loop can require at least one.
                        // For example, "{}" meets RB_C with count still 0 and raises
                        // EarlyExitException before RB_C is matched.
                        int count = 0;
                        while (true) {
                            int next = input.LA(1);
                            boolean elementFollows = next == BUCK || next == FLEXY || (next >= LB && next <= LB_S)
                                    || next == PUNCTUATION || (next >= STAR && next <= TOK) || next == WORD
                                    || next == REPEAT;
                            if (elementFollows) {
                                pushFollow(FOLLOW_parseElement_in_curlyGroup);
                                parseElement();
                                state._fsp--;
                            } else if (next == LT) {
                                pushFollow(FOLLOW_parseAngleGroup_in_curlyGroup);
                                parseAngleGroup();
                                state._fsp--;
                            } else {
                                // Any token other than an element start or LT ends the loop. RB_C
                                // is then required, so "{a ]" adds a and reports the stray RB_S at
                                // the RB_C match.
                                if (count <= 0) {
                                    throw new EarlyExitException(8, input);
                                }
                                break;
                            }
                            count++;
                        }
                        match(input, RB_C, FOLLOW_RB_C_in_curlyGroup);
                        builder.endCurlyGroup();
                    } catch (RecognitionException re) {
                        reportError(re);
                        recover(input, re);
                    }
                    state._fsp--;
                    break;
                }
                case 8: {
                    // 'repeat(' parseSequence RB
                    pushFollow(FOLLOW_repeat_in_parseElement);
                    try {
                        match(input, REPEAT, FOLLOW_REPEAT_in_repeat);
                        // Everything parsed up to the closing RB is recorded between beginRepeat
                        // and endRepeat. An empty body gives the two calls with nothing in
                        // between.
                        builder.beginRepeat();
                        pushFollow(FOLLOW_parseSequence_in_repeat);
                        parseSequence();
                        state._fsp--;
                        match(input, RB, FOLLOW_RB_in_repeat);
                        builder.endRepeat();
                    } catch (RecognitionException re) {
                        reportError(re);
                        recover(input, re);
                    }
                    state._fsp--;
                    break;
                }
                case 9: {
                    // LB parseSequence ( V parseSequence )* RB
                    match(input, LB, FOLLOW_LB_in_parseElement);
                    builder.beginAlternatives();
                    pushFollow(FOLLOW_parseSequence_in_parseElement1);
                    parseSequence();
                    state._fsp--;
                    // Loops while V is next. A sequence always stops in front of V because V is
                    // not in the element start set, so every branch separator is seen here.
                    while (input.LA(1) == V) {
                        match(input, V, FOLLOW_V_in_parseElement1);
                        builder.nextAlternative();
                        pushFollow(FOLLOW_parseSequence_in_parseElement2);
                        parseSequence();
                        state._fsp--;
                    }
                    match(input, RB, FOLLOW_RB_in_parseElement);
                    builder.endAlternatives();
                    break;
                }
                case 10: {
                    // LB_S parseSequence ( V parseSequence )* RB_S, starting with an empty alternative
                    match(input, LB_S, FOLLOW_LB_S_in_parseElement);
                    // Unlike the LB form, nextAlternative is called once before the first branch.
                    // For example, "[a]" yields beginAlternatives, nextAlternative, addWord(a),
                    // endAlternatives.
                    builder.beginAlternatives();
                    builder.nextAlternative();
                    pushFollow(FOLLOW_parseSequence_in_parseElement3);
                    parseSequence();
                    state._fsp--;
                    while (input.LA(1) == V) {
                        match(input, V, FOLLOW_V_in_parseElement2);
                        builder.nextAlternative();
                        pushFollow(FOLLOW_parseSequence_in_parseElement4);
                        parseSequence();
                        state._fsp--;
                    }
                    match(input, RB_S, FOLLOW_RB_S_in_parseElement);
                    builder.endAlternatives();
                    break;
                }
                default:
                    break;
            }
        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        }
    }
    
    /**
     * Reads one WORD and returns its text. On a mismatch it reports and recovers itself and
     * returns null, so callers see null instead of an exception.
     */
    private String parseWord() throws RecognitionException {
        String result;
        try {
            result = ((Token) match(input, WORD, FOLLOW_WORD_in_parseWord)).getText();
        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
            result = null;
        }
        return result;
    }
    
    /**
     * Parses "<sequence>" inside a curly group. It is recorded between its own beginAlternatives
     * and endAlternatives with no nextAlternative call, so it always forms a single branch.
     */
    private void parseAngleGroup() throws RecognitionException {
        try {
            // LT parseSequence GT
            match(input, LT, FOLLOW_LT_in_parseAngleGroup);
            builder.beginAlternatives();
            pushFollow(FOLLOW_parseSequence_in_parseAngleGroup);
            parseSequence();
            state._fsp--;
            match(input, GT, FOLLOW_GT_in_parseAngleGroup);
            builder.endAlternatives();
        } catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        }
    }
    
    
    /**
     * Each set is passed to match or pushFollow at the point named in the field. When a match
     * fails, recover consults these sets, together with those on the follow stack, to choose where
     * parsing resumes.
     */
    private static BitSet FOLLOW_parseSequence_in_parse = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_EOF_in_parse = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_parseElement_in_parseSequence = new BitSet(new long[]{2824050L});
    private static BitSet FOLLOW_nameSuffix_in_parseSequence = new BitSet(new long[]{2824018L});
    private static BitSet FOLLOW_COL_in_nameSuffix = new BitSet(new long[]{524288L});
    private static BitSet FOLLOW_WORD_in_nameSuffix = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_WORD_in_parseElement = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_PUNCTUATION_in_parseElement = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_FLEXY_in_parseElement = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_STAR_in_parseElement = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_tokenReference_in_parseElement = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_variable_in_parseElement = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_curlyGroup_in_parseElement = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_repeat_in_parseElement = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_LB_in_parseElement = new BitSet(new long[]{3094352L});
    private static BitSet FOLLOW_parseSequence_in_parseElement1 = new BitSet(new long[]{270336L});
    private static BitSet FOLLOW_V_in_parseElement1 = new BitSet(new long[]{3094352L});
    private static BitSet FOLLOW_parseSequence_in_parseElement2 = new BitSet(new long[]{270336L});
    private static BitSet FOLLOW_RB_in_parseElement = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_LB_S_in_parseElement = new BitSet(new long[]{3118928L});
    private static BitSet FOLLOW_parseSequence_in_parseElement3 = new BitSet(new long[]{294912L});
    private static BitSet FOLLOW_V_in_parseElement2 = new BitSet(new long[]{3118928L});
    private static BitSet FOLLOW_parseSequence_in_parseElement4 = new BitSet(new long[]{294912L});
    private static BitSet FOLLOW_RB_S_in_parseElement = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_TOK_in_tokenReference = new BitSet(new long[]{524544L});
    private static BitSet FOLLOW_LB_in_tokenReference = new BitSet(new long[]{524288L});
    private static BitSet FOLLOW_parseWord_in_tokenReference1 = new BitSet(new long[]{8192L});
    private static BitSet FOLLOW_RB_in_tokenReference = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_parseWord_in_tokenReference2 = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_WORD_in_parseWord = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_BUCK_in_variable = new BitSet(new long[]{524800L});
    private static BitSet FOLLOW_LB_C_in_variable = new BitSet(new long[]{524288L});
    private static BitSet FOLLOW_WORD_in_variable1 = new BitSet(new long[]{32L});
    private static BitSet FOLLOW_COL_in_variable1 = new BitSet(new long[]{2840400L});
    private static BitSet FOLLOW_parseSequence_in_variable = new BitSet(new long[]{16384L});
    private static BitSet FOLLOW_RB_C_in_variable = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_parseWord_in_variable1 = new BitSet(new long[]{32L});
    private static BitSet FOLLOW_COL_in_variable2 = new BitSet(new long[]{32L});
    private static BitSet FOLLOW_COL_in_variable3 = new BitSet(new long[]{524288L});
    private static BitSet FOLLOW_WORD_in_variable2 = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_parseWord_in_variable2 = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_LB_C_in_curlyGroup = new BitSet(new long[]{2826064L});
    private static BitSet FOLLOW_parseElement_in_curlyGroup = new BitSet(new long[]{2842448L});
    private static BitSet FOLLOW_parseAngleGroup_in_curlyGroup = new BitSet(new long[]{2842448L});
    private static BitSet FOLLOW_RB_C_in_curlyGroup = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_LT_in_parseAngleGroup = new BitSet(new long[]{2824144L});
    private static BitSet FOLLOW_parseSequence_in_parseAngleGroup = new BitSet(new long[]{128L});
    private static BitSet FOLLOW_GT_in_parseAngleGroup = new BitSet(new long[]{2L});
    private static BitSet FOLLOW_REPEAT_in_repeat = new BitSet(new long[]{2832208L});
    private static BitSet FOLLOW_parseSequence_in_repeat = new BitSet(new long[]{8192L});
    private static BitSet FOLLOW_RB_in_repeat = new BitSet(new long[]{2L});

    static {
        // follow sets that no field keeps
        new BitSet(new long[]{2856784L});
        new BitSet(new long[]{32768L});
        new BitSet(new long[]{2L});
    }

}
