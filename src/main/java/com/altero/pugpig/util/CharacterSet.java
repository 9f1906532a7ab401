/*
 * Holds a fixed set of characters and splits strings at any of them. Membership is a plain search
 * of the character string, and a split keeps empty parts, so callers get one part per break plus
 * one.
 */
package com.altero.pugpig.util;

import java.util.ArrayList;

/**
 * A set of characters, for trimming and splitting strings.
 */
public class CharacterSet {
    public static final CharacterSet whitespaceCharacterSet = new CharacterSet(" \t");
    /**
     * Holds only line-break characters; whitespaceCharacterSet holds just space and tab, so
     * neither set covers the other.
     */
    public static final CharacterSet newlineCharacterSet = new CharacterSet("\n\r\u0085\u2028\u2029");

    private final String characters;

    public CharacterSet(String characters) { this.characters = characters; }

    public boolean characterIsMember(char c) { return characters.indexOf(c) != -1; }

    /**
     * Splits at each member; "\r\n" counts as one break. Empty parts are kept.
     */
    public ArrayList<String> splitStringWithSet(String string) {
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (characterIsMember(c)) {
                parts.add(string.substring(start, i));
                // Skips the '\n' of a "\r\n" pair so it gives no empty part. For example, "a\r\nb"
                // gives ["a", "b"] and "a\n\nb" gives ["a", "", "b"].
                if (c == '\r' && i + 1 < string.length() && string.charAt(i + 1) == '\n')
                    i++;
                start = i + 1;
            }
        }
        // Always adds the tail, so "" gives [""] and a trailing break gives a trailing "".
        parts.add(string.substring(start));
        return parts;
    }
}
