/*
 * Draws home-screen widgets that each show one barcode, whose JSON is stored per widget id under
 * pref_json_<id> in a private preferences file. onUpdate reads the JSON for each id and hands it
 * to updateWidget, which renders the bitmap and sets a tap action that opens the barcode screen.
 * onDeleted removes the keys of deleted ids. Because updateWidget takes the JSON as a parameter,
 * it can draw a widget without reading preferences.
 */
package com.gallalio.android.valtetix;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RemoteViews;

import org.json.JSONObject;

public class BarcodeWidgetProvider extends AppWidgetProvider {

	@Override
	public final void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// Each deleted id's key is removed and committed separately.
		for (int appWidgetId : appWidgetIds) {
			String strId = Integer.toString(appWidgetId);
			SharedPreferences sp = context.getSharedPreferences("com.gallalio.android.valtetix.Widget", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.remove("pref_json_" + strId);
			edit.commit();
		}
	}

	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		int length = appWidgetIds.length;
		for (int i = 0; i < length; i++) {
			int appWidgetId = appWidgetIds[i];
			String strId = Integer.toString(appWidgetId);
			String json = context.getSharedPreferences("com.gallalio.android.valtetix.Widget", Context.MODE_PRIVATE).getString("pref_json_" + strId, "");
			// An id with no stored JSON is skipped; the ids after it are still redrawn.
			if (json == null || json.length() == 0) {
				continue;
			}
			updateWidget(context, appWidgetManager, appWidgetId, json);
		}
	}

	/**
	 * Needs content, format and format_name in the JSON; a missing key, bad JSON or a drawing
	 * failure throws before updateAppWidget, so the widget keeps its previous look.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			String content = obj.getString("content");
			String formatStr = obj.getString("format");
			boolean invert = obj.optBoolean("Invert", false);
			// Invert swaps black and white; the pair is passed to createBarcodeBitmap in this
			// order.
			int[] colors = invert ? new int[]{Color.WHITE, Color.BLACK} : new int[]{Color.BLACK, Color.WHITE};
			// Linear formats get 150 instead of 300 as the second size argument, while other
			// formats get 300 for both.
			Bitmap bitmap = ImageBarcodeActivity.createBarcodeBitmap(content,
				formatStr, "L", 300,
				ImageBarcodeActivity.isLinearFormat(ImageBarcodeActivity.parseFormat(formatStr)) ? 150 : 300,
				colors[0], colors[1]);

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_barcode);
			remoteViews.setImageViewBitmap(R.id.widget_image, bitmap);
			Intent intent = new Intent(context, ImageBarcodeActivity.class);
			intent.putExtra("Context", content);
			intent.putExtra("Format", formatStr);
			intent.putExtra("FormatName", obj.getString("format_name"));
			intent.putExtra("From_Shortcut", true);
			
			int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
			
			// Using the widget id as the request code keeps each widget's PendingIntent distinct,
			// and FLAG_CANCEL_CURRENT replaces an older one so the new extras take effect.
			remoteViews.setOnClickPendingIntent(R.id.widget_image, PendingIntent.getActivity(context, appWidgetId, intent, flags));
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		} catch (Exception e) {

		}
	}
}
