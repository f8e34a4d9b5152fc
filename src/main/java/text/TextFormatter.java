/*
 * Gives a parsed result type's enum constant name, unchanged, as its display and storage name.
 */
package text;

import com.google.zxing.client.result.ParsedResultType;

public final class TextFormatter {

    /** The name under which a result type is shown and stored, such as "URI" or "ADDRESSBOOK". */
    public static String getTypeName(ParsedResultType type) {
        return type.name();
    }
}
