/*
 * Configures a single text field for entering barcode content in the format named by the launching
 * Intent's "Format" extra, and titles the screen with the "FormatName" extra. onCreate reads the
 * format into a static field and picks a hint, key listener, length filter and input type for that
 * format. The typed text is stored under "TextInput" in onSaveInstanceState and read back in
 * onCreate, so it survives recreation. The two buttons each get an InputActionClickListener built
 * with this activity and 0 or 1.
 */
package com.gallalio.android.valtetix;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.ActionBar;

import app.valtetix.ui.BarcodeCharKeyListener;
import app.valtetix.ui.InputActionClickListener;

public class InputActivity extends AppCompatActivity {


    /**
     * Static, so every instance shares it; each onCreate overwrites it from the Intent, and the
     * "Format" extra must be present because it is dereferenced without a null check.
     */
    public static String format = "QR_CODE";
    
    public String formatName;
    public TextView inputText;

    /**
     * The filter arrays are built once per activity and handed to setFilters; noFilters removes
     * any length limit set earlier.
     */
    public final InputFilter[] noFilters = new InputFilter[0];
    public final InputFilter[] length7Filters = new InputFilter[] { new InputFilter.LengthFilter(7) };
    public final InputFilter[] length11Filters = new InputFilter[] { new InputFilter.LengthFilter(11) };
    public final InputFilter[] length12Filters = new InputFilter[] { new InputFilter.LengthFilter(12) };
    public final InputFilter[] length80Filters = new InputFilter[] { new InputFilter.LengthFilter(80) };

    /**
     * Each listener is created once per activity from an int argument, and handed to the field
     * only for its own format.
     */
    public final BarcodeCharKeyListener code39KeyListener = new BarcodeCharKeyListener(0);
    public final BarcodeCharKeyListener code128KeyListener = new BarcodeCharKeyListener(1);
    public final BarcodeCharKeyListener codabarKeyListener = new BarcodeCharKeyListener(2);

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        
        final Intent intent = getIntent();
        format = intent.getStringExtra("Format");
        formatName = intent.getStringExtra("FormatName");
        setTitle(formatName);

        inputText = findViewById(R.id.inputText);
        // Format names are compared ignoring case, and the first match wins; the EAN_8, EAN_13 and
        // UPC_A limits are 7, 12 and 11 characters.
        if(format.equalsIgnoreCase("CODE_39")) {
            inputText.setHint(R.string.input_hint1);
            inputText.setKeyListener(code39KeyListener);
            inputText.setFilters(length80Filters);
        }
        else if(format.equalsIgnoreCase("CODE_128")) {
            inputText.setHint(R.string.input_hint2);
            inputText.setKeyListener(code128KeyListener);
            inputText.setFilters(length80Filters);
        }
        else if(format.equalsIgnoreCase("EAN_8")) {
            // Clears any custom listener before the numeric input type is applied to the field.
            inputText.setKeyListener(null);
            inputText.setFilters(length7Filters);
            inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputText.setHint(R.string.input_hint4);
        }
        else if(format.equalsIgnoreCase("EAN_13")) {
            inputText.setKeyListener(null);
            inputText.setFilters(length12Filters);
            inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputText.setHint(R.string.input_hint3);
        }
        else if(format.equalsIgnoreCase("ITF")) {
            inputText.setKeyListener(null);
            inputText.setFilters(length80Filters);
            inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputText.setHint(R.string.input_hint5);
        }
        else if(format.equalsIgnoreCase("UPC_A")) {
            inputText.setKeyListener(null);
            inputText.setFilters(length11Filters);
            inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
            inputText.setHint(R.string.input_hint6);
        }
        else if(format.equalsIgnoreCase("CODABAR")) {
            // CODABAR changes only the hint and key listener, leaving the field's filters and
            // input type as they already are.
            inputText.setHint(R.string.input_hint7);
            inputText.setKeyListener(codabarKeyListener);
        }
        else
        {
            // Any other format gets free multi-line text with no length limit; only QR_CODE and
            // DATA_MATRIX replace the hint.
            if(format.equalsIgnoreCase("QR_CODE") || format.equalsIgnoreCase("DATA_MATRIX"))
                inputText.setHint(R.string.input_hint10);
            
            inputText.setKeyListener(null);
            inputText.setFilters(noFilters);
            inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }

        // Runs after the field is configured; the saved text defaults to empty if the key is
        // absent.
        if(savedInstanceState != null) {
            //从savedInstanceState中恢复数据
            inputText.setText(savedInstanceState.getCharSequence("TextInput", ""));
        }

        // The int argument is all that distinguishes the confirm button's listener from the cancel
        // button's.
        findViewById(R.id.inputBtn).setOnClickListener(new InputActionClickListener(this, 0));
        findViewById(R.id.inputCancelBtn).setOnClickListener(new InputActionClickListener(this, 1));
    }
    
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // The action bar's up arrow closes this screen; other items return false so they count as
        // unhandled.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
    
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        //通过outState存入你想存的数据。
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putCharSequence("TextInput", inputText.getText());
    }
}
