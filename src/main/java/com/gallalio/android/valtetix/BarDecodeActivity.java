/*
 * Shows the details of one barcode, either a stored entry passed in through extras or an image
 * received by a send or view intent. An image is read at reduced size, flattened onto white and
 * handed to a BarcodeDecodeTask on a background thread. The public fields hold the decoded text,
 * type, format, level and the displayed bitmap. showResult copies those fields into the layout and
 * refreshes the options menu, and onPrepareOptionsMenu then reveals one action item chosen by the
 * type. The menu items act on content or result: share, copy, open a link, look up an ISBN, open a
 * map or add a contact.
 */
package com.gallalio.android.valtetix;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import androidx.appcompat.app.ActionBar;

import java.io.InputStream;

import com.google.zxing.Result;

import dialog.DialogClickListener;

import app.valtetix.ui.BarDecodeClickListener;
import app.valtetix.ui.BarcodeDecodeTask;

public class BarDecodeActivity extends BaseAppActivity {

    public Bitmap bitmap;
    /**
     * Text used to build the link, ISBN and map intents; content is what is shown, shared and
     * copied.
     */
    public String result;
    public String content;
    /**
     * Starts as an empty string, so the comparisons in showResult and onPrepareOptionsMenu match
     * nothing until a type is set.
     */
    public String type = "";
    public String format;
    public String level;
    public Result rawResult;

    /**
     * Replaces whatever the ad container holds with a fresh ad view; if the layout has no
     * container, nothing happens.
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
     * Fills the four text views and picks the execute button's label from the type, ignoring case;
     * any type other than GEO, URI or ISBN keeps the layout's own label. The level row is hidden
     * when level is null or empty. The closing supportInvalidateOptionsMenu makes the menu be
     * prepared again, so onPrepareOptionsMenu sees the new type.
     */
    public final void showResult() {
        ((TextView)findViewById(R.id.tv_content)).setText(content);
        ((TextView)findViewById(R.id.tv_type)).setText(type);
        ((TextView)findViewById(R.id.tv_format)).setText(format);
        ((TextView)findViewById(R.id.tv_level)).setText(level);
        if(level == null || level.length() == 0)
            findViewById(R.id.lo_level).setVisibility(View.GONE);
        final Button bt = findViewById(R.id.bt_execute);
        if(type.equalsIgnoreCase("GEO")) {
            bt.setText(getString(R.string.button_map));
        } else if(type.equalsIgnoreCase("URI")) {
            bt.setText(getString(R.string.button_uri));
        } else if(type.equalsIgnoreCase("ISBN")) {
            bt.setText(getString(R.string.button_isbn));
        }
		supportInvalidateOptionsMenu();
    }

    /**
     * Has two paths. With no intent action, the data comes from extras and is shown at once. With
     * ACTION_SEND or ACTION_VIEW, an image URI is loaded and decoded in the background. Any other
     * action leaves uri null and closes the activity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_decode);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        /* Signature check */
        if (!ValteTixActivity.isSignatureValid(this)) {
            finish();
        }

        // An ad is placed at once if one can be built; onAdsReady fills the same container again
        // with a new view.
        AdView adView = createAdView();
        if (adView != null) {
            ViewGroup flList = findViewById(R.id.fl_list);
            flList.removeAllViews();
            flList.addView(adView);
        }

        prepareAds();

        final Intent intent = getIntent();
        if(intent == null) {
            finish();
            return;
        }

        // The number given to BarDecodeClickListener tells the image (0) and the execute button
        // (1) apart.
        findViewById(R.id.iv_bitmap).setOnClickListener(new BarDecodeClickListener(this, 0));

        String action = intent.getAction();

        findViewById(R.id.bt_execute).setOnClickListener(new BarDecodeClickListener(this, 1));

        if(action == null) {
            setTitle(R.string.title_activity_history_detail);
            final Bundle extras = intent.getExtras();
            if(extras != null) {
                level = extras.getString("extra_level");
                result = extras.getString("extra_result");
                content = extras.getString("extra_content");
                type = extras.getString("extra_type");
                format = extras.getString("extra_format");
                bitmap = null;
                // An empty byte array is treated like a missing one, so the fallback below runs.
                if(extras.containsKey("extra_bitmap")) {
                    final byte[] bitmapArray = extras.getByteArray("extra_bitmap");
                    if(bitmapArray != null) {
                        bitmap = bitmapArray.length > 0 ? BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length) : null;
                    }
                }
                // When no stored image could be decoded, a 64 by 64 barcode is regenerated from
                // content, format and level, black on transparent.
                if(bitmap == null) {
                    bitmap = ImageBarcodeActivity.createBarcodeBitmap(content, format, level, 64, 64, Color.BLACK, Color.TRANSPARENT);
                }
                if(bitmap != null)
                    ((ImageView)findViewById(R.id.iv_bitmap)).setImageBitmap(bitmap);
            }
            // Runs even when extras are null; type is then still the empty string, so no action
            // item or label is chosen.
            showResult();
            return;
        }

        // ACTION_SEND carries the image in EXTRA_STREAM, while ACTION_VIEW carries it as the
        // intent's data URI.
        Uri uri = null;
        if (action.equals(Intent.ACTION_SEND)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                uri = extras.getParcelable(Intent.EXTRA_STREAM);
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            uri = intent.getData();
        }
        if(uri == null) {
            finish();
            return;
        }

        try {
            InputStream inputStream = this.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                BitmapFactory.decodeStream(inputStream, null, options);

                // The first pass only reads the size. Taking the smaller of the two rounded ratios
                // keeps the shorter side near or above 800. Example: 4000 high by 3000 wide gives
                // ratios 5 and 3.75, which rounds to 4, so 4 is requested. An image of 2400 by
                // 1000 gives 3 and 1, so it is read at full size.
                int sampleSize = 1;
                final int height = options.outHeight;
                final int width = options.outWidth;
                int MAX_SIZE = 800;

                if(height > MAX_SIZE || width > MAX_SIZE) {
                    sampleSize = Math.min(Math.round((float)height/(float)MAX_SIZE), Math.round((float)width/(float)MAX_SIZE));
                }

                // Set inSampleSize which should be a power of 2 if it is greater
                // than 1, but we'll set to equal the sampleSize.
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                // The bounds pass consumes the stream, so it is closed and the URI is opened again
                // for the real decode.
                inputStream.close();

                inputStream = this.getContentResolver().openInputStream(uri);
                // Decode bitmap with inSampleSize set
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
            }
        }
        catch (Exception e) {
            // After any failure, bitmap stays null and the check below closes the activity.
            e.printStackTrace();
        }
        if (bitmap == null) {
            finish();
            return;
        } else {
            /* Flatten the image onto a white background */
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            bitmap.recycle();
            bitmap = newBitmap;
            ((ImageView)findViewById(R.id.iv_bitmap)).setImageBitmap(bitmap);
        }

        synchronized(this) {
            // The task receives this activity; executeOnExecutor runs it on the shared thread
            // pool, off the main thread.
            BarcodeDecodeTask task = new BarcodeDecodeTask(this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * onPrepareOptionsMenu later turns on the item that matches the type.
     */
    @Override
    public final boolean onCreateOptionsMenu (Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_bar_decode, menu);
        // always show the menu items in the action bar
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu (menu);
    }

    /**
     * Makes at most one type-specific item visible: ADDRESSBOOK shows add contact, GEO the map,
     * URI the link and ISBN the book lookup, with case ignored. A null or any other type changes
     * nothing. It runs again each time showResult invalidates the menu.
     */
    @Override
    public final boolean onPrepareOptionsMenu (Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(type == null)
            return true;
        int itemID = 0;
        if(type.equalsIgnoreCase("ADDRESSBOOK")) {
            itemID = R.id.menu_add_contact;
        } else if(type.equalsIgnoreCase("GEO")) {
            itemID = R.id.menu_map;
        } else if(type.equalsIgnoreCase("URI")) {
            itemID = R.id.menu_uri;
        } else if(type.equalsIgnoreCase("ISBN")) {
            itemID = R.id.menu_isbn;
        } else {
            return true;
        }
        menu.findItem(itemID).setVisible(true);
        return true;
    }

    /**
     * The image view is cleared before the bitmap is recycled, so the view stops drawing it; the
     * isRecycled check avoids recycling it twice.
     */
    @Override
    public final void onDestroy() {
        ((ImageView)findViewById(R.id.iv_bitmap)).setImageBitmap(null);
        super.onDestroy();
        if(bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    @Override
    public final boolean onOptionsItemSelected (MenuItem item)
    {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Sends content as plain text through a chooser titled with the share label.
            case R.id.menu_share:
            {
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.menu_share)));
                return true;
            }
            // Copies the text shown in tv_content, which showResult set from content.
            case R.id.menu_copy:
            {
                CharSequence text = ((TextView)findViewById(R.id.tv_content)).getText();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(text);
                Toast.makeText(BarDecodeActivity.this, R.string.copy_complete_toast, Toast.LENGTH_SHORT).show();
                return true;
            }
            // Failures, such as no app for the URI or a null result, are ignored without a
            // message.
            case R.id.menu_uri: {
                try {
                    Uri uri = Uri.parse(result);
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));
                } catch (Exception ex) {
                }
                return true;
            }
            case R.id.menu_isbn: {
                try {
                    // The ISBN text in result is appended to a book search address and opened in a
                    // viewer.
                    Uri uri = Uri.parse("https://books.google.com/books?vid=ISBN" + result);
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));
                } catch (Exception ex) {
                }
                return true;
            }
            // Acts only for the GEO type; unlike the link and ISBN items, a failure shows the map
            // error toast.
            case R.id.menu_map: {
                if(type.equalsIgnoreCase("GEO")) {
                    try {
                        Uri uri = Uri.parse(result);
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));
                    } catch (Exception ex) {
                        Toast.makeText(BarDecodeActivity.this, R.string.error_map, Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
            // Asks for confirmation first. The yes button runs DialogClickListener with code 2 and
            // this activity; no closes the dialog.
            case R.id.menu_add_contact: {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_add_contact)
                        .setMessage(R.string.dialog_message_add_contact)
                        .setPositiveButton(android.R.string.yes, new DialogClickListener(2, this))
                        .setNegativeButton(android.R.string.no, null)
                        .create()
                        .show();
                return true;
            }
        }

        // Items not handled above, and home after its finish, never reach this line.
        return super.onOptionsItemSelected(item);
    }
}
