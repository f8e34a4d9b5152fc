/*
 * Limits an editable field to the characters a barcode mode accepts and picks the matching
 * keyboard type. Modes 0 and 2 use fixed character sets and force capitals, mode 1 allows all
 * printable ASCII, and any other mode falls back to the mode 2 set.
 */
package app.valtetix.ui;

import android.text.InputType;
import android.text.method.NumberKeyListener;

public final class BarcodeCharKeyListener extends NumberKeyListener {
    public final int mode;

    public BarcodeCharKeyListener(int mode) {
        this.mode = mode;
    }

    public final char[] getAcceptedChars() {
        char[] chars;
        switch (this.mode) {
            case 0:
                return "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. *$/+%".toCharArray();
            case 1:
                // printable ASCII
                chars = new char[95];
                // Index 0 becomes the space (32) and index 94 the tilde (126), so all 95 printable
                // ASCII characters are covered.
                for (int i = 0; i < 95; i++) {
                    chars[i] = (char) (i + 32);
                }
                return chars;
            case 2:
                return "0123456789ABCD+-*/$.:".toCharArray();
            default:
                return "0123456789ABCD+-*/$.:".toCharArray();
        }
    }

    public final int getInputType() {
        switch (this.mode) {
            case 0:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            case 1:
                return InputType.TYPE_CLASS_TEXT;
            case 2:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            default:
                // Unlike the cases above, this returns only the capitals flag, without the text
                // class bits.
                return InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        }
    }
}
