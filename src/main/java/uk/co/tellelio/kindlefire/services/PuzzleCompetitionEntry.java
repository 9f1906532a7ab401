/*
 * Builds a puzzle competition entry from an ampersand-separated query string through parse. The
 * string must hold exactly four key=value pieces named email, puzzleDate, puzzleId and successful,
 * all non-empty. The date is converted from yyyy-MM-dd to ISO 8601 before it is stored, and parse
 * reports bad input as IllegalArgumentException. The getters expose the fields to
 * PuzzleEntryUpload, which passes the object to Firebase setValue.
 */
package uk.co.tellelio.kindlefire.services;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.tellelio.kindlefire.util.DateUtils;

public final class PuzzleCompetitionEntry {
    private final String email;
    private final String puzzleDate;
    private final boolean successful;
    private final String puzzleId;

    private PuzzleCompetitionEntry(String anEmail, String aPuzzleId, String aPuzzleDate,
                                   boolean aSuccessful) {
        email = anEmail;
        successful = aSuccessful;
        puzzleId = aPuzzleId;
        puzzleDate = aPuzzleDate;
    }

    /**
     * SimpleDateFormat is lenient by default, so a value such as 2020-02-30 rolls over to 1 March
     * instead of failing, and only text it cannot read throws.
     */
    private static String toIsoDate(String puzzleDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(puzzleDate);
            return DateUtils.formatDateISO_8601(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unable to parse puzzle competition. Invalid date format");
        }
    }

    /**
     * Returns the text after the first '=' of the first element that starts with aKey, or null if
     * none does. For example, "puzzleId=42" gives "42". Each key ends in '=', so "email=" does not
     * match "emailX=1".
     */
    private static String findParamValue(String aKey, String[] aArray) {
        for (String elm : aArray) {
            if (elm.startsWith(aKey)) {
                return elm.substring(elm.indexOf('=') + 1);
            }
        }
        return null;
    }

    /**
     * Given a URL, extract data to populate a PuzzleCompetitionEntry
     */
    public static PuzzleCompetitionEntry parse(String aUrl) {
        if (aUrl == null) {
            throw new IllegalArgumentException("Url cannot be null");
        }
        // The input must be the bare query. With a prefix such as "path?email=a", the first piece
        // no longer starts with a key, and parse fails as incomplete.
        String[] arr = aUrl.split("&");
        // A repeated key still passes this count, but then another key is missing and the null
        // check below rejects the input.
        if (arr.length != 4) {
            throw new IllegalArgumentException("Wrong number of elements in URL");
        }
        String email = findParamValue("email=", arr);
        String puzzleDate = findParamValue("puzzleDate=", arr);
        String puzzleId = findParamValue("puzzleId=", arr);
        String successful = findParamValue("successful=", arr);
        if (email == null || puzzleDate == null || puzzleId == null || successful == null) {
            throw new IllegalArgumentException("Query URL incomplete");
        }
        if (email.length() == 0 || puzzleDate.length() == 0 || puzzleId.length() == 0 ||
                successful.length() == 0) {
            throw new IllegalArgumentException("Query URL incomplete");
        }
        // Any text other than "true", ignoring case, gives false, so "yes" is false.
        boolean isSuccessful = Boolean.parseBoolean(successful);
        return new PuzzleCompetitionEntry(email, puzzleId, toIsoDate(puzzleDate), isSuccessful);
    }

    public String getEmail() {
        return email;
    }

    public String getPuzzleDate() {
        return puzzleDate;
    }

    public String getPuzzleId() {
        return puzzleId;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
