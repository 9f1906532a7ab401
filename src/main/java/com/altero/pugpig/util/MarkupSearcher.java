package com.altero.pugpig.util;

import java.util.ArrayList;

/**
 * A class for search markup.
 */
public class MarkupSearcher {

    private char[] haystackChars;
    private char[] needleChars;
    private int haystackLength;
    private int firstSpaceIdx;
    /**
     * Scanner state: 0 is text, 1 is inside a tag, 2 is inside a quoted attribute value, and 3 is
     * inside a comment.
     */
    private int state;
    /**
     * position, matchlen, state and the body, script and style flags carry over between calls, so
     * each nextMatch resumes where the last one stopped.
     */
    private int position;
    private int matchlen;
    private boolean style;
    /**
     * marks holds start and end indexes in pairs, one pair per range of matched text between tags.
     * An odd nmarks means a range is still open.
     */
    private int[] marks;
    private int nmarks;
    private char quote;
    private boolean body;
    private boolean script;

    /**
     * Returns a value indicating whether the specified character is a whitespace character: space, tab, carriage return, or newline.
     *
     * @param c A character.
     */
    private boolean isWhiteSpace(char c) {

        return (c == ' ' || c == '\t' || c == '\r' || c == '\n');
    }

    /**
     * Returns a value indicating whether the specified substring is white space.
     *
     * @param start The index of the first character in haystackChars to search.
     * @param end The index immediately after the last character in haystackChars to search.
     * @return true if the specified substring is white space.
     */
    private boolean isWhiteSpaceFrom(int start, int end) {

        boolean ret = true;
        while (start < end) {
            if (!isWhiteSpace(haystackChars[start])) {
                ret = false;
                break;
            }
            start++;
        }
        return ret;
    }


    /**
     * Inits this.
     *
     * @return this.
     */
    protected Object init() {

        return this;
    }

    /**
     * Inits this.
     *
     * @param searchString A string for which to search.
     * @param inString The string in which to search.
     *
     * @return this.
     */
    public Object initWithNeedle(String searchString, String inString) {

        if (this != null) {
            // Both strings are lower-cased, so matching ignores case.
            String search = searchString.toLowerCase();
            String haystack = inString.toLowerCase();
            needleChars = StringUtils.stringWithNormalisedWhitespace(search).toCharArray();
            if (needleChars.length == 0) {
                // A search string that is empty after whitespace is normalised makes nextMatch
                // return null at once.
                needleChars = null;
            }
            haystackChars = haystack.toCharArray();
            haystackLength = haystack.length();
            // Two slots per search character: a start and an end for each range.
            marks = new int[search.length() * 2 ];
            firstSpaceIdx = -1;
        }
        return this;
    }

    /**
     * Returns the next match for a string within a string, or null if no further match is found.
     *
     * @return the next match for a string within a string, or null if no further match is found.
     */
    public ArrayList nextMatch() {

        ArrayList ret;
        if (needleChars == null || haystackChars == null) {
            ret = null;

        } else {
            while (position < haystackLength) {
                if (state == 0) {

                    if (haystackChars[position] == '<') {

                        // Inside script or style, only a "<" followed by "/" leaves text mode. Any
                        // other character there is skipped and can never match.
                        if ((!script && !style) || position + 1 < haystackLength && haystackChars[position + 1] == '/') {

                            // A tag ends the current range of matching text.
                            // A range holding only white space is dropped.
                            if (nmarks != 0 && nmarks % 2 == 1) {
                                if (isWhiteSpaceFrom(marks[nmarks - 1], position)) {
                                    nmarks--;
                                } else {
                                    marks[nmarks++] = position;
                                }
                            }
                            state = 1;


                            // Each branch also tests the character after the name, so "<bodyx" or
                            // "<scripts" is not taken for the tag.
                            if (position + 4 < haystackLength && haystackChars[position + 1] == '!' && haystackChars[position + 2] == '-' && haystackChars[position + 3] == '-') {
                                state = 3;

                            } else if (position + 5 < haystackLength && haystackChars[position + 1] == 'b' && haystackChars[position + 2] == 'o' && haystackChars[position + 3] == 'd' && haystackChars[position + 4] == 'y') {

                                if (haystackChars[position + 5] == '>' || isWhiteSpace(haystackChars[position + 5])) {
                                    // Text matches only after a body tag has been seen; anything
                                    // before it is skipped.
                                    body = true;
                                }
                            } else if (position + 7 < haystackLength && haystackChars[position + 1] == 's' && haystackChars[position + 2] == 'c' && haystackChars[position + 3] == 'r' && haystackChars[position + 4] == 'i' && haystackChars[position + 5] == 'p' && haystackChars[position + 6] == 't') {

                                if (haystackChars[position + 7] == '>' || isWhiteSpace(haystackChars[position + 7])) {
                                    script = true;
                                }
                            } else if (position + 8 < haystackLength && haystackChars[position + 1] == '/' && haystackChars[position + 2] == 's' && haystackChars[position + 3] == 'c' && haystackChars[position + 4] == 'r' && haystackChars[position + 5] == 'i' && haystackChars[position + 6] == 'p' && haystackChars[position + 7] == 't') {

                                if (haystackChars[position + 8] == '>' || isWhiteSpace(haystackChars[position + 8])) {
                                    script = false;
                                }
                            } else if (position + 6 < haystackLength && haystackChars[position + 1] == 's' && haystackChars[position + 2] == 't' && haystackChars[position + 3] == 'y' && haystackChars[position + 4] == 'l' && haystackChars[position + 5] == 'e') {

                                if (haystackChars[position + 6] == '>' || isWhiteSpace(haystackChars[position + 6])) {
                                    style = true;
                                }
                            } else if (position + 7 < haystackLength && haystackChars[position + 1] == '/' && haystackChars[position + 2] == 's' && haystackChars[position + 3] == 't' && haystackChars[position + 4] == 'y' && haystackChars[position + 5] == 'l' && haystackChars[position + 6] == 'e') {

                                if (haystackChars[position + 7] == '>' || isWhiteSpace(haystackChars[position + 7])) {
                                    style = false;
                                }
                            }
                        }
                    } else if (body && !script && !style) {
                        if (nmarks != 0 && nmarks % 2 == 0) {
                            // Text after a tag starts a new range of matching text.
                            marks[nmarks++] = position;
                        }

                        if (needleChars[matchlen] == ' ') {
                            // A space in the search string matches a run of white space.
                            // The match is greedy and consumes the whole run.

                            if (firstSpaceIdx == -1 && position != 0 && matchlen != 0 && haystackChars[position - 1] == needleChars[matchlen - 1]) {
                                // Example:
                                // haystackChars: "abc d"
                                // seachstring: "c d". First space
                                // The first space in a search string can match against the same substring in the haystack
                                // that has already been matched, but append on an extra space
                                // We don't want that, so we remember where the first space is so that the match can be rejected
                                firstSpaceIdx = position;
                            }
                            while (position < haystackLength && isWhiteSpace(haystackChars[position])) {
                                // The match is 'greedy', so let the position advance to the end.
                                position++;
                            }
                            // No 'position--' because at this stage, we have a non-white space, the position should stand.
                            matchlen++;
                            // continue skips the increment at the end of the loop, so position
                            // stays on the first non-white character, which is compared next.
                            continue;
                        }

                        boolean cmp = needleChars[matchlen] == haystackChars[position];
                        matchlen++;
                        if (firstSpaceIdx != -1) {
                            if (position == firstSpaceIdx) {
                                // see above
                                cmp = false;
                            }
                            // The first-space guard applies only to the character right after the
                            // space run, and is then cleared.
                            firstSpaceIdx = -1;
                        }

                        if (!cmp) {
                            // A mismatch drops the partial match and its ranges. Scanning goes on
                            // from the next character.
                            matchlen = 0;
                            nmarks = 0;
                        } else {
                            if (nmarks == 0) {
                                // found the beginning of matching text
                                marks[nmarks++] = position;
                            }
                            if (matchlen == needleChars.length) {
                                // found the whole search string
                                position++;
                                marks[nmarks++] = position;

                                // Collect the start and end index of each range of matching text.
                                ArrayList indexes = new ArrayList(nmarks / 2);
                                for (int i = 0; i < nmarks; i += 2) {
                                    // The second element equals marks[i + 1], the end index.
                                    // Example: "<body>ab<b>c" searched for "abc" gives [6, 8] and
                                    // [11, 12].
                                    indexes.add(new int[] {marks[i], marks[i] + (marks[i + 1] - marks[i])});
                                }
                                matchlen = 0;
                                nmarks = 0;
                                return indexes;
                            }
                        }
                    }
                } else if (state == 1) {
                    if (haystackChars[position] == '>') {
                        state = 0;
                    } else if (haystackChars[position] == '"' || haystackChars[position] == '\'' || haystackChars[position] == '`') {
                        // Inside a quoted value a '>' does not end the tag.
                        state = 2;
                        quote = haystackChars[position];
                    }
                } else if (state == 2) {
                    if (haystackChars[position] == quote) {
                        state = 1;
                    }
                } else if (state == 3) {
                    if (position + 2 < haystackLength && haystackChars[position] == '-' && haystackChars[position + 1] == '-' && haystackChars[position + 2] == '>') {
                        // Skips past "-->". With the increment below, scanning resumes after the
                        // '>'.
                        position += 2;
                        state = 0;
                    }
                }
                position++;
            }
            ret = null;
        }
        return ret;
    }
}
