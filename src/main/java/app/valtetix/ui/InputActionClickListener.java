package app.valtetix.ui;

import android.content.Intent;
import android.view.View;

import com.gallalio.android.valtetix.ImageBarcodeActivity;
import com.gallalio.android.valtetix.InputActivity;

public final class InputActionClickListener implements View.OnClickListener {
    public final int action;
    public final InputActivity activity;

    public InputActionClickListener(InputActivity inputActivity, int i) {
        this.action = i;
        this.activity = inputActivity;
    }

    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                InputActivity inputActivity = this.activity;
                CharSequence text = inputActivity.inputText.getText();
                if (!(text == null || text.length() == 0)) {
                    String content = text.toString();
                    int i = 0;
                    // EAN and UPC get their check digit appended, ITF is padded to an even length
                    if (InputActivity.format.equalsIgnoreCase("EAN_8") || InputActivity.format.equalsIgnoreCase("EAN_13")) {
                        String padded;
                        if (content.length() != 12) {
                            padded = "00000" + content;
                        } else {
                            padded = content;
                        }
                        if (padded.length() == 12) {
                            int i2 = 0;
                            int i3 = 0;
                            for (int i4 = 0; i4 < padded.length(); i4++) {
                                int charAt = padded.charAt((padded.length() - i4) - 1) - 48;
                                if (i4 % 2 == 0) {
                                    i2 += charAt;
                                } else {
                                    i3 += charAt;
                                }
                            }
                            int checkDigit = 10 - ((i2 * 3) + i3) % 10;
                            if (checkDigit != 10) {
                                i = checkDigit;
                            }
                        }
                        content = content + i;
                    } else if (InputActivity.format.equalsIgnoreCase("UPC_A")) {
                        if (content.length() == 11) {
                            int i2 = 0;
                            int i3 = 0;
                            for (int i5 = 0; i5 < content.length(); i5++) {
                                int charAt = content.charAt((content.length() - i5) - 1) - 48;
                                if (i5 % 2 == 0) {
                                    i2 += charAt;
                                } else {
                                    i3 += charAt;
                                }
                            }
                            int checkDigit = 10 - ((i2 * 3) + i3) % 10;
                            if (checkDigit != 10) {
                                i = checkDigit;
                            }
                        }
                        content = content + i;
                    } else if (InputActivity.format.equalsIgnoreCase("ITF") && content.length() % 2 != 0) {
                        content = "0" + content;
                    }
                    Intent intent = new Intent(inputActivity, ImageBarcodeActivity.class);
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
