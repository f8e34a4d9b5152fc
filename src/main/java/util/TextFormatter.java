/*
 * Joins the prefix and the number directly, with no separator added.
 */
package util;

public final class TextFormatter {

    /** The prefix followed by the number, such as "Level 3". */
    public static String concatNumber(int number, String prefix) {
        return prefix + number;
    }
}
