/*
 * Main screen of the app, with buttons whose context menus lead to creating barcodes or QR codes
 * from typed text, the clipboard or a contact, and to scanning by camera or from a picked image.
 * onContextItemSelected maps menu item ids to activities, starting some for a result.
 * onActivityResult then forwards scans and picked images to BarDecodeActivity and turns a picked
 * contact's vCard into a QR code. Two static helpers check the app's signing certificate and read
 * a contact's vCard without its photo. onWindowFocusChanged runs a shortcut action once, the first
 * time the window gains focus.
 */
package com.gallalio.android.valtetix;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.gallalio.android.common.about.AboutActivity;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Calendar;

import app.valtetix.ui.ContextMenuOpenListener;
import app.valtetix.ui.ValteTixContextMenuListener;
import app.valtetix.ui.ValteTixClickListener;
import app.valtetix.ui.CameraContextMenuListener;

public class ValteTixActivity extends BaseAppActivity {

    /**
     * Display names loaded from resources in onCreate; entry i names barcodeFormats[i], and both
     * arrays are indexed by menu item id minus 1.
     */
    public String[] formatNames;
    /**
     * Format codes for the menu items with ids 1 through 10, in that order.
     */
    public static final String [] barcodeFormats = {"CODE_39", "CODE_128", "EAN_8", "EAN_13",
        "ITF", "UPC_A", "CODABAR", "PDF_417", "AZTEC", "DATA_MATRIX"
    };
    /**
     * Set on the first focus gain, so a shortcut action runs only once for each activity instance.
     */
    public boolean shortcutHandled = false;

    /**
     * Checks the SHA-1 digest of the signing certificate against the known release digests.
     */
    public static boolean isSignatureValid(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        // Two accepted digests; a match with either one counts as valid.
        String hash = "3l32rzM7QPeQJ/UFUbo+dyOUTrA=";
        String hash2 = "hxqROAeoZvXH19hOOGHdzK7K/os=";

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
            Signature[] signatures = packageInfo.signatures;

            // Only the first signature of the package is checked.
            byte[] cert = signatures[0].toByteArray();

            InputStream input = new ByteArrayInputStream(cert);

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate c = cf.generateCertificate(input);
            // The digest covers the whole encoded certificate. The result is Base64 encoded and
            // trimmed, because the DEFAULT flag appends a newline that would break the comparison.
            byte[] publicKey = c.getEncoded();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKeyDigest = md.digest(publicKey);
            String encoded = android.util.Base64.encodeToString(publicKeyDigest, android.util.Base64.DEFAULT).trim();
            return (encoded.equals(hash) || encoded.equals(hash2));
        } catch(Exception e) {
        }
        // Any failure returns false, such as a missing package or an empty signature array, which
        // throws on index 0.
        return false;
    }

    /**
     * Reads the whole vCard at the URI into a string and cuts out its first PHOTO property.
     * Returns an empty string when no file descriptor is available, and also on any error after
     * showing a toast. The caller in onActivityResult treats empty as nothing to encode.
     */
    public static String readVCardWithoutPhoto(ContextWrapper context, Uri uri) {
        // Just eliminate the PHOTO data from VCard content.
        FileInputStream stream;
        try {
            AssetFileDescriptor assetFileDescriptor = context.getContentResolver()
                    .openAssetFileDescriptor(uri, "r");
            if(assetFileDescriptor == null)
                return "";
            stream = assetFileDescriptor.createInputStream();
            long size = assetFileDescriptor.getLength();
            // When the length is unknown (-1) or zero, the buffer starts at 1024 bytes. It doubles
            // while the card goes on, so the whole card is read.
            if(size <= 0) {
                // For a known length, the buffer starts at exactly that size.
                size = 1024;
            }
            byte[] bytes = new byte[(int)size];
            int amountRead = 0;
            // Each read fills from amountRead to the end of the buffer, and a read that fills it
            // exactly doubles it before the next read. Example: with 1024 bytes, reads of 1000 and
            // then 24 reach 1024, so the buffer grows to 2048 and the next read may take up to
            // 1024 more, until read returns -1.
            for(int n; (n = stream.read(bytes, amountRead, bytes.length - amountRead)) != -1; amountRead += n)
                if(amountRead + n == bytes.length)
                    bytes = Arrays.copyOf(bytes, bytes.length * 2);
            stream.close();
            assetFileDescriptor.close();
            // The bytes are decoded with the platform default charset.
            String source_vcard = new String(bytes, 0, amountRead);
            String dest_vcard = source_vcard;
            // Only the first "PHOTO;" occurrence is handled.
            int begin = source_vcard.indexOf("PHOTO;");
            if(begin != -1) {
                // indexOf returns the position of the '=', so end += 2 points at the '\n': the cut
                // takes the '=' and '\r' and leaves the '\n'.
                int end = source_vcard.indexOf("=\r\n", begin);
                if(end != -1)
                    end += 2;
                else {
                    // The search goes to the first colon after PHOTO, then to the next colon at
                    // least two characters later, which the code takes to lie on the following
                    // property. It steps back to the last CRLF before that colon, and end++ again
                    // stops the cut just before its '\n'.
                    end = source_vcard.indexOf(":", begin);
                    end = source_vcard.indexOf(":", end + 2);
                    end = source_vcard.lastIndexOf("\r\n", end);
                    end++;
                }
                // String.replace removes every occurrence of the cut text, not only the one at
                // begin.
                dest_vcard = source_vcard.replace(source_vcard.substring(begin, end), "");
            }
            return dest_vcard;
        }
        catch (Exception e) {
            Toast.makeText(context, R.string.can_not_import_vcard, Toast.LENGTH_LONG).show();
            return "";
        }
    }


    /**
     * Refills the ad container with a new ad view, as onCreate does.
     */
    @Override
    public final void onAdsReady() {
        ViewGroup flList = findViewById(R.id.fl_list);
        if (flList != null) {
            flList.removeAllViews();
            AdView adView = createAdView();
            if (adView != null) {
                flList.addView(adView);
            }
        }
    }

    /**
     * Opens ImageBarcodeActivity with the clipboard text as a QR code, passed in the extra named
     * "Context". Nothing happens when the clipboard holds no text.
     */
    public final void createQrFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard.hasText()) {
            String temp = clipboard.getText().toString();
            Intent intent = new Intent(ValteTixActivity.this, ImageBarcodeActivity.class);
            intent.putExtra("Context", temp);
            intent.putExtra("Format", "QR_CODE");
            intent.putExtra("FormatName", getResources().getString(R.string.qr_code));
            startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_maker);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The navigation button, with the app's icon, sends android.R.id.home: it opens About.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_launcher);
        }

        AdView adView = createAdView();
        if (adView != null) {
            ViewGroup flList = findViewById(R.id.fl_list);
            flList.removeAllViews();
            flList.addView(adView);
        }

        prepareAds();

        // Must be loaded before any context item arrives, because onContextItemSelected reads its
        // length.
        formatNames = getResources().getStringArray(R.array.formats_name);
		
        Button barcodeButton = findViewById(R.id.bt_barcode);
        Button qrcodeButton = findViewById(R.id.bt_qrcode);
        Button clipboardButton = findViewById(R.id.bt_from_clipboard);
        Button cameraButton = findViewById(R.id.bt_from_camera);

        // The barcode, QR and camera buttons each get a context menu builder, and the chosen items
        // come back through onContextItemSelected.
        barcodeButton.setOnClickListener(new ContextMenuOpenListener(0));
        barcodeButton.setOnCreateContextMenuListener(new ValteTixContextMenuListener(this, 0));
        qrcodeButton.setOnClickListener(new ContextMenuOpenListener(1));
        qrcodeButton.setOnCreateContextMenuListener(new ValteTixContextMenuListener(this, 1));
        clipboardButton.setOnClickListener(new ValteTixClickListener(this, 0));
        cameraButton.setOnClickListener(new ContextMenuOpenListener(2));
        cameraButton.setOnCreateContextMenuListener(new CameraContextMenuListener());

        TextView tvCopyright = findViewById(R.id.activity_bar_maker_copyright);
        tvCopyright.setText(String.format(getString(R.string.activity_bar_maker_copyright), Calendar.getInstance().get(Calendar.YEAR)));
        tvCopyright.setOnClickListener(new ValteTixClickListener(this, 1));
    }

    /**
     * Ids whose index (id minus 1) is below formatNames.length pick a format, so id 3 gives index
     * 2, EAN_8 and its display name. Of the other ids, 101 opens typed QR input, 103 uses the
     * clipboard, 104 picks a contact, 105 scans for a result, 106 picks an image, and 107 and 108
     * start the scanner with a flag extra. Unknown ids go to the superclass.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item){
        boolean consumer = false;
        int formatIndex = item.getItemId() - 1;
        if(formatIndex < formatNames.length) {
            Intent intent = new Intent(ValteTixActivity.this, InputActivity.class);
            intent.putExtra("Format", barcodeFormats[item.getItemId() - 1]);
            intent.putExtra("FormatName", formatNames[item.getItemId() - 1]);
            startActivity(intent);
            consumer = true;
        }
        else if(item.getItemId() == 101){
            Intent intent = new Intent(ValteTixActivity.this, InputActivity.class);
            intent.putExtra("Format", "QR_CODE");
            intent.putExtra("FormatName", getResources().getString(R.string.qr_menu_input_qr));
            startActivity(intent);
            consumer = true;
        }
        else if(item.getItemId() == 103) {
            createQrFromClipboard();
            consumer = true;
        }
        else if(item.getItemId() == 104){
            // Without READ_CONTACTS, permission is requested with code 201 and the pick resumes in
            // onRequestPermissionsResult. With it, the picker starts at once with request code 1.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 201);
            }
            else
            {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), ex.getLocalizedMessage(),  Toast.LENGTH_LONG).show();
                }
            }

            consumer = true;
        }
        else if(item.getItemId() == 105) {
            Intent intent = new Intent(ValteTixActivity.this, com.gallalio.android.valtetix.scanner.ScannerActivity.class);
            startActivityForResult(intent, 4);
            consumer = true;
        }
        else if(item.getItemId() == 106) {
            // Request code 2: any image through a chooser with no title.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, null), 2);
            consumer = true;
        }
        else if (item.getItemId() == 107) {
            Intent intent = new Intent(ValteTixActivity.this, com.gallalio.android.valtetix.scanner.ScannerActivity.class);
            intent.putExtra("extra_is_clone", true);
            startActivity(intent);
            consumer = true;
        }
        else if (item.getItemId() == 108) {
            Intent intent = new Intent(ValteTixActivity.this, com.gallalio.android.valtetix.scanner.ScannerActivity.class);
            intent.putExtra("extra_scan_to_pc", true);
            startActivity(intent);
            consumer = true;
        }
        if(consumer)
            return true;
        return super.onContextItemSelected(item);
    }


    /**
     * Only code 201 is handled. When the permission is granted, it starts the same contact picker
     * as item 104; a denial or an empty result does nothing.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 201:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), ex.getLocalizedMessage(),  Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Request codes 4, 1 and 2 mean a scanner result, a contact pick and a picked image; nothing
     * happens unless the result is RESULT_OK.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK)
            return;
        String vcardData = "";
        Intent intent;
        // The scanner's extras are copied unchanged. The intent has no action, so
        // BarDecodeActivity takes its extras path and reads keys such as extra_content and
        // extra_format.
        if(requestCode == 4) {
            Bundle extras;
            intent = new Intent(ValteTixActivity.this, BarDecodeActivity.class);
			if (data != null)
            {
				extras = data.getExtras();
				if (extras != null)
				{
					intent.putExtras(extras);
				}
            }
            startActivity(intent);
            return;
        }
        // Looks up the contact's lookup key, builds its vCard URI and encodes the vCard, minus its
        // photo, as a QR code. An empty vCard stops here. A RuntimeException, such as null data or
        // cursor, shows the import error.
        if (requestCode == 1) {
            try {
                Uri uri = data.getData();
                Cursor cursor = managedQuery(uri, null, null, null, null);
                cursor.moveToFirst();
                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                String lookupKey = cursor.getString(nameFieldColumnIndex);
                Uri vcarduri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                vcardData = readVCardWithoutPhoto(this, vcarduri);
                if (vcardData.isEmpty())
                    return;
                intent = new Intent(ValteTixActivity.this, ImageBarcodeActivity.class);
                intent.putExtra("Context", vcardData);
                intent.putExtra("Format", "QR_CODE");
                intent.putExtra("FormatName", getResources().getString(R.string.qr_menu_input_contants));
                startActivity(intent);
            } catch (RuntimeException e) {
                Toast.makeText(ValteTixActivity.this, R.string.can_not_import_vcard, Toast.LENGTH_LONG).show();
            }
        }
        else if(requestCode == 2)
        {
            // The picked URI is sent as ACTION_SEND with EXTRA_STREAM, the form BarDecodeActivity
            // reads for an image.
            if(data != null) {
                intent = new Intent(ValteTixActivity.this, BarDecodeActivity.class);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, data.getData());
                startActivity(intent);
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu (Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_bar_maker, menu);
        return super.onCreateOptionsMenu (menu);
    }

    @Override
    public final boolean onOptionsItemSelected (MenuItem item)
    {
        switch(item.getItemId()) {
            case R.id.menu_history:
                startActivity(new Intent(this, HistoryListActivity.class));
                return true;
            case R.id.menu_preferences:
				startActivity(new Intent(this, Preferences.class));
                return true;
            // Opens the project's source page in a viewer app.
            case R.id.menu_open_source_code: {
                Uri uri = Uri.parse("http://www.vendor.example/valtetix-scanner-api/");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
                return true;
            case android.R.id.home:
                AboutActivity.show(this);
                return true;
        }
        return super.onOptionsItemSelected (item);
    }

    /**
     * Runs a shortcut action on the first focus gain. shortcut_clipboard builds a QR code from the
     * clipboard. shortcut_scan starts the scanner with code 4, so its result takes the scan path
     * in onActivityResult.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !shortcutHandled) {
            shortcutHandled = true;
            String action = getIntent().getAction();
            if ("shortcut_clipboard".equals(action)) {
                createQrFromClipboard();
            } else if ("shortcut_scan".equals(action)) {
                Intent intent = new Intent(ValteTixActivity.this, com.gallalio.android.valtetix.scanner.ScannerActivity.class);
                startActivityForResult(intent, 4);
            }
        }
    }
}
