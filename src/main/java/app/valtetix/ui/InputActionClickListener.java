/*
 * Handles the input screen's buttons. Action 0 checks the typed content, adjusts it for the
 * current format and opens the image barcode screen with it; any other action clears the input
 * field. The format is read from a static field on InputActivity, and the display name from the
 * activity instance.
 */
package app.valtetix.ui;

import android.content.Intent;
import android.view.View;

import com.gallalio.android.valtetix.ImageBarcodeActivity;
import com.gallalio.android.valtetix.InputActivity;

public final class InputActionClickListener implements View.OnClickListener {
    public final int action;
    public final InputActivity activity;

    public InputActionClickListener(InputActivity inputActivity, int action) {
        this.action = action;
        this.activity = inputActivity;
    }

    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                InputActivity inputActivity = this.activity;
                CharSequence text = inputActivity.inputText.getText();
                // Empty or missing input does nothing.
                if (!(text == null || text.length() == 0)) {
                    String content = text.toString();
                    int appended = 0;
                    // EAN and UPC get their check digit appended, ITF is padded to an even length
                    if (InputActivity.format.equalsIgnoreCase("EAN_8") || InputActivity.format.equalsIgnoreCase("EAN_13")) {
                        String padded;
                        // Any length other than 12 gets five leading zeros, so 7 digits become 12.
                        // For example, EAN_8 "1234567" becomes "000001234567".
                        if (content.length() != 12) {
                            padded = "00000" + content;
                        } else {
                            padded = content;
                        }
                        // Only 12-digit payloads are checked. For any other length, appended stays
                        // 0 and a "0" is added to the content anyway.
                        if (padded.length() == 12) {
                            int oddSum = 0;
                            int evenSum = 0;
                            for (int pos = 0; pos < padded.length(); pos++) {
                                // Digits are read from the right; subtracting 48, the code of '0',
                                // turns a character into its digit value. Positions 0, 2, 4 and so
                                // on from the right go into oddSum, which is later weighted by 3.
                                int digit = padded.charAt((padded.length() - pos) - 1) - 48;
                                if (pos % 2 == 0) {
                                    oddSum += digit;
                                } else {
                                    evenSum += digit;
                                }
                            }
                            // For "000001234567": oddSum is 7+5+3+1 = 16 and evenSum is 6+4+2 =
                            // 12. The total 16*3+12 = 60 gives 60 % 10 = 0, so checkDigit is 10.
                            int checkDigit = 10 - ((oddSum * 3) + evenSum) % 10;
                            // A result of 10 stands for check digit 0, which is already the
                            // default value of appended. The example above therefore yields
                            // "12345670".
                            if (checkDigit != 10) {
                                appended = checkDigit;
                            }
                        }
                        // The digit is appended to the unpadded content, so the five leading zeros
                        // never reach the barcode.
                        content = content + appended;
                    } else if (InputActivity.format.equalsIgnoreCase("UPC_A")) {
                        // For UPC_A "03600029145": oddSum is 5+1+2+0+6+0 = 14 and evenSum is
                        // 4+9+0+0+3 = 16. The total 14*3+16 = 58 gives 10-8 = 2, so the result is
                        // "036000291452".
                        if (content.length() == 11) {
                            int oddSum = 0;
                            int evenSum = 0;
                            for (int pos = 0; pos < content.length(); pos++) {
                                int digit = content.charAt((content.length() - pos) - 1) - 48;
                                if (pos % 2 == 0) {
                                    oddSum += digit;
                                } else {
                                    evenSum += digit;
                                }
                            }
                            int checkDigit = 10 - ((oddSum * 3) + evenSum) % 10;
                            if (checkDigit != 10) {
                                appended = checkDigit;
                            }
                        }
                        content = content + appended;
                    } else if (InputActivity.format.equalsIgnoreCase("ITF") && content.length() % 2 != 0) {
                        content = "0" + content;
                    }
                    Intent intent = new Intent(inputActivity, ImageBarcodeActivity.class);
                    // The content goes under the extra key "Context" and the format under
                    // "Format".
                    intent.putExtra("Context", content);
                    intent.putExtra("Format", InputActivity.format);
                    intent.putExtra("FormatName", inputActivity.formatName);
                    inputActivity.startActivity(intent);
                    return;
                }
                return;
            default:
                this.activity.inputText.setText("");
                return;
        }
    }
}
