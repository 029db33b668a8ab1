/*
 * Implements a hand-written ANTLR 3 lexer for the pattern language. The runtime Lexer's nextToken
 * calls mTokens once per token. mTokens inspects the next character, consumes one token's text and
 * sets state.type, and the runtime builds the token from the consumed range. Each branch that
 * returns consumes at least one character, so the lexer always advances.
 */
package com.fenvatec.matcher.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;

/**
 * Splits a pattern into the tokens PatternParser reads, with the same token types. Whitespace goes
 * to the hidden channel. A character that starts no token is reported and skipped.
 */
public class PatternLexer
    extends Lexer
{
    /**
     * Token types start at 4 because the ANTLR runtime reserves lower values
     * (Token.MIN_TOKEN_TYPE).
     */
    public static final int BUCK = 4;
    public static final int COL = 5;
    public static final int FLEXY = 6;
    public static final int GT = 7;
    public static final int LB = 8;
    public static final int LB_C = 9;
    public static final int LB_S = 10;
    public static final int LT = 11;
    public static final int PUNCTUATION = 12;
    public static final int RB = 13;
    public static final int RB_C = 14;
    public static final int RB_S = 15;
    public static final int STAR = 16;
    public static final int TOK = 17;
    public static final int V = 18;
    public static final int WORD = 19;
    public static final int WS = 20;
    public static final int REPEAT = 21;

    public PatternLexer(CharStream input) {
        super(input, new RecognizerSharedState());
    }

    @Override
    public String getGrammarFileName() {
        return "antlr3/com/example/matcher/parser/Pattern.g";
    }

    @Override
    public void mTokens() throws RecognitionException {
        int c = input.LA(1);
        switch (c) {
            case '$': single(BUCK); break;
            case ':': single(COL); break;
            case '>': single(GT); break;
            case '(': single(LB); break;
            case '{': single(LB_C); break;
            case '[': single(LB_S); break;
            case '<': single(LT); break;
            case ')': single(RB); break;
            case '}': single(RB_C); break;
            case ']': single(RB_S); break;
            case '*': single(STAR); break;
            case '|': single(V); break;
            case '@': single(TOK); break;
            case '.': case ',': case '!': case '?': case ';': case '\'':
                single(PUNCTUATION);
                break;
            case '\\':
                // an escaped character: the backslash and the one character after it
                matchAny();
                // A lone trailing backslash has nothing to escape, so it is rejected. Otherwise an
                // input such as \$ becomes one PUNCTUATION token instead of BUCK.
                if (input.LA(1) == CharStream.EOF) {
                    throw new NoViableAltException("", 0, 1, input);
                }
                single(PUNCTUATION);
                break;
            case ' ': case '\t': case '\r': case '\n':
                // Consumes the whole run, so a stretch of blanks and newlines becomes a single
                // hidden token.
                while (isSpace(input.LA(1))) {
                    matchAny();
                }
                state.type = WS;
                state.channel = Token.HIDDEN_CHANNEL;
                break;
            default:
                // Any character outside the listed cases and isWordChar, such as é or a hyphen at
                // the start of a token, ends here.
                if (!isWordChar(c)) {
                    throw new NoViableAltException("", 0, 0, input);
                }
                mWord();
        }
    }

    /**
     * WORD, with `-` allowed only between word characters; FLEXY when a `~` follows it; REPEAT when
     * the word is `repeat` and `(` follows it.
     */
    private void mWord() throws RecognitionException {
        int start = input.index();
        // A hyphen is taken only when LA(2) is a word character, so "top-down" is one WORD while
        // "down-" stops before the hyphen.
        while (isWordChar(input.LA(1)) || (input.LA(1) == '-' && isWordChar(input.LA(2)))) {
            matchAny();
        }
        state.type = WORD;
        if (input.LA(1) == '~') {
            matchAny();
            state.type = FLEXY;
        } else if (input.LA(1) == '(' && "repeat".equals(input.substring(start, input.index() - 1))) {
            matchAny();
            state.type = REPEAT;
        }
    }

    private void single(int type) {
        matchAny();
        state.type = type;
    }

    private static boolean isSpace(int c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    /** Latin or Cyrillic letters, digits and `_`. */
    private static boolean isWordChar(int c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_'
                || (c >= '\u0400' && c <= '\u04FF');
    }
}
