/*
 * Checks the home-screen barcode widget through Robolectric's shadow AppWidgetManager. Each
 * widget's barcode is kept as JSON (content, format, format_name) in the
 * "com.gallalio.android.valtetix.Widget" preferences, under the key "pref_json_" followed by the
 * widget id. The tests cover three paths. In the first, WidgetActivity lists barcodes and the one
 * picked is stored and drawn. In the second, BarcodeWidgetProvider redraws a stored barcode, opens
 * it on a tap, and forgets it on delete. In the third, the configuration screen is opened with and
 * without a widget id. The drawn image is decoded back with TestSupport.read, which proves the
 * widget shows the stored content.
 */
package com.gallalio.android.valtetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** The home-screen barcode widget and its configuration screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    /**
     * Opens the same preferences file the widget code uses, in private mode (0), so tests can seed
     * and inspect the stored JSON.
     */
    static SharedPreferences widgets() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.gallalio.android.valtetix.Widget", 0);
    }

    static ShadowAppWidgetManager manager() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the looper then runs
     * whatever those steps posted.
     */
    static WidgetActivity configure(Intent intent) {
        WidgetActivity screen = Robolectric.buildActivity(WidgetActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void pickingABarcodeStoresAndDrawsTheWidget() throws Exception {
        // createWidget registers a widget for the provider and returns its new id, which keys both
        // the stored JSON and the drawn view.
        int id = manager().createWidget(BarcodeWidgetProvider.class, 2131492894);
        WidgetActivity screen = configure(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        android.widget.ListView list = ((android.app.ListFragment) screen.getFragmentManager()
                .findFragmentById(android.R.id.content)).getListView();
        assertEquals(3, list.getAdapter().getCount());
        // The newest entry comes first: the last sample, Code 39.
        list.performItemClick(null, 0, 0);

        JSONObject stored = new JSONObject(widgets().getString("pref_json_" + id, null));
        assertEquals("0123456789", stored.getString("content"));
        // The screen must answer RESULT_OK with the same widget id. The launcher expects that
        // reply before it will keep the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(screen.isFinishing());
        View widget = manager().getViewFor(id);
        ImageView image = widget.findViewById(2131296407);
        // The bitmap on the widget's image is decoded again, which shows it encodes the stored
        // content rather than just being present.
        assertEquals("0123456789", TestSupport.read(((BitmapDrawable) image.getDrawable()).getBitmap()).getText());
    }

    @Test
    public void updateRedrawsTapOpensTheBarcodeAndDeleteForgetsIt() throws Exception {
        int id = manager().createWidget(BarcodeWidgetProvider.class, 2131492894);
        // The JSON is seeded by hand and commit() writes it synchronously, so onUpdate reads it at
        // once.
        widgets().edit().putString("pref_json_" + id, "{\"content\":\"WIDGET\",\"format\":\"QR_CODE\",\"format_name\":\"Mine\"}").commit();
        BarcodeWidgetProvider provider = new BarcodeWidgetProvider();
        // onUpdate is called directly with just this widget's id, without any broadcast.
        provider.onUpdate(RuntimeEnvironment.getApplication(), AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()), new int[]{id});
        ImageView image = manager().getViewFor(id).findViewById(2131296407);
        assertEquals("WIDGET", TestSupport.read(((BitmapDrawable) image.getDrawable()).getBitmap()).getText());

        // Clicking the image fires the intent the provider attached to it, which shows up as the
        // next activity the application started.
        image.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageBarcodeActivity.class.getName(), open.getComponent().getClassName());
        // The tap passes the stored content as "Context" and the stored format_name as
        // "FormatName".
        assertEquals("WIDGET", open.getStringExtra("Context"));
        assertEquals("Mine", open.getStringExtra("FormatName"));

        provider.onDeleted(RuntimeEnvironment.getApplication(), new int[]{id});
        // Deleting the widget removes its stored key entirely, so a lookup gives null.
        assertNull(widgets().getString("pref_json_" + id, null));
    }

    @Test
    public void withoutAWidgetIdTheScreenClosesAndTheButtonOpensTheMaker() {
        // Without EXTRA_APPWIDGET_ID the configuration screen finishes straight away.
        assertTrue(configure(new Intent()).isFinishing());
        // Id 5 was never created through the manager, yet the screen stays open. It only needs the
        // extra to be present.
        WidgetActivity screen = configure(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.button_manual).performClick();
        Intent maker = shadowOf(screen).getNextStartedActivity();
        assertNotNull(maker);
        assertEquals(ValteTixActivity.class.getName(), maker.getComponent().getClassName());
    }
}
