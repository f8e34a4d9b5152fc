/*
 * Shows one barcode built from text that arrives through a share intent, a launch or shortcut
 * intent carrying "Format"/"Context"/"FormatName" extras, or restored instance state, and lets the
 * user share, print, save, caption, decorate with a picked image, or pin it as a launcher
 * shortcut. onCreate fixes format and content, onStart reads size, colours, caption and error
 * level from preferences and then starts an ImageBarcodeTask with this activity, and onStop blocks
 * until that task ends. The public fields are the state the task and menu actions share, with
 * barcodeBitmap being the image that save, share and print read. The static helpers turn content
 * into a bitmap with margins, add a caption strip, and drawOutline centres an outlined picture
 * over the code.
 */
package com.gallalio.android.valtetix;

import com.google.zxing.client.result.ResultParser;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.print.PrintHelper;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import support.ActionBarSupport;

import app.valtetix.dialog.InputDialogListener;
import app.valtetix.ui.ImageTextDialogListener;
import app.valtetix.ui.ImageBarcodeTask;

public class ImageBarcodeActivity extends BaseAppActivity {
	public static final int NO_REQUEST = 0;

    /**
     * Set in onStart; for QR it must be an ErrorCorrectionLevel name such as "L" or "H", for
     * PDF417 it is passed to the writer as a plain string.
     */
    public String errorLevel;
    /**
     * Barcode format name, read case-insensitively by parseFormat, which treats anything
     * unrecognised as QR_CODE.
     */
    public String format;
    public String formatName;
    /**
     * Text to encode; onCreate finishes the activity when it is null or longer than 10240
     * characters.
     */
    public String content;
	/**
	 * Pixel side in onStart, never below 200; barcodeSize is half of it for linear formats.
	 */
	public int size;
	public int barcodeSize;
	public String customText = "";
	/**
	 * When true, onStart keeps the caption given by the intent instead of the "CustomText"
	 * preference; choosing settings resets it so the preference wins on the next onStart.
	 */
	public boolean customTextFromIntent = false;
	public boolean addText;

	public int backgroundColor;
	public int foregroundColor;
	
	/**
	 * While non-null, the logo menu item shows a clear icon and selecting it puts this bitmap back
	 * into barcodeBitmap.
	 */
	public Bitmap loadedBitmap = null;

	public Bitmap barcodeBitmap;

	public ImageView imageView;

	/**
	 * Picked with request code 1; while set, onStart raises the QR error level to "H".
	 */
	public Uri imageUri;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_barcode);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		// Any existing child of the ad container is replaced by the new ad view.
		AdView mAdView = createAdView();
		if (mAdView != null) {
			FrameLayout adContainer = findViewById(R.id.ad_container);
			adContainer.removeAllViews();
			adContainer.addView(mAdView);
		}
		prepareAds();

		imageView = findViewById(R.id.image);

		// Only a fresh start reads the intent; after recreation just Format and Content come back
		// from the bundle, so formatName and the caption fields keep their defaults.
		if (savedInstanceState == null) {
			Intent lastIntent = getIntent();
			if (lastIntent == null) {
				return;
			}
			// Shared data is always encoded as a QR code and titled with the generic text label.
			if (Intent.ACTION_SEND.equals(lastIntent.getAction())) {
				format = "QR_CODE";
				formatName = getString(R.string.text_text);
				if (lastIntent.hasExtra(Intent.EXTRA_TEXT) || lastIntent.hasExtra(Intent.EXTRA_STREAM)) {
					content = lastIntent.getStringExtra(Intent.EXTRA_TEXT);
					// Without shared text, the shared stream is read as a vCard. If neither is
					// there, content stays null and the activity finishes.
					if (content == null) {
						if (lastIntent.getExtras() != null) {
							final Uri uriToImage = lastIntent.getExtras().getParcelable(Intent.EXTRA_STREAM);
							if (uriToImage != null) {
								content = ValteTixActivity.readVCardWithoutPhoto(this, uriToImage);
							}
						}
					}
				}
			} else if (lastIntent.hasExtra("Format") && lastIntent.hasExtra("Context") && lastIntent.hasExtra("FormatName")) {
				format = lastIntent.getStringExtra("Format");
				content = lastIntent.getStringExtra("Context");
				formatName = lastIntent.getStringExtra("FormatName");
				if(!TextUtils.isEmpty(formatName)) setTitle(formatName);
				// A shortcut launch hides the up arrow, since there is no screen in this app to go
				// back to.
				if (lastIntent.hasExtra("From_Shortcut") && lastIntent.getBooleanExtra("From_Shortcut", true)) {
					if (actionBar != null) {
						actionBar.setDisplayHomeAsUpEnabled(false);
						actionBar.setHomeButtonEnabled(true);
					}
				}
				if (lastIntent.hasExtra("CustomText")) {
					customTextFromIntent = true;
					customText = lastIntent.getStringExtra("CustomText");
				}

			}
			// 10 * 1024 gives a limit of 10240 characters.
			if (content == null || content.length() > 10 * 1024) {
				Toast.makeText(this, R.string.no_code, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		} else {
			format = savedInstanceState.getString("Format");
			content = savedInstanceState.getString("Content");
			// A restored state without content returns before the text view is filled.
			if (content == null)
				return;
		}

		// ZXing parses the content and the text view shows its display form rather than the raw
		// string.
		TextView textView = findViewById(R.id.text);
		textView.setText(ResultParser.parseResult(new Result(content,
				null,
				null,
				null)).getDisplayResult());
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("Format", format);
		outState.putString("Content", content);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				// Code 1 is the image pick started from the logo menu item; the next onStart sees
				// the stored Uri.
				case 1:
					imageUri = data.getData();
					break;
			}
		}
	}

	/**
	 * Any exception, such as an unknown error level name or content the format cannot hold, is
	 * printed and yields null, so callers must handle a null bitmap.
	 */
	public static Bitmap createBarcodeBitmap(String content, String format, String errorLevel, int barWidth, int barHeight, int fgColor, int bgColor) {
		try {
			Map<EncodeHintType, Object> map = new HashMap<>();

			BarcodeFormat parsedFormat = parseFormat(format);

			if (parsedFormat == BarcodeFormat.QR_CODE) {
				// valueOf throws for a name that is not a level, which the outer catch turns into
				// a null result.
				map.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(errorLevel));
				try {
					// Re-reading the UTF-8 bytes as ISO-8859-1 gives one char per byte, so the
					// writer emits the UTF-8 bytes unchanged; for example "é" becomes two chars.
					content = new String(content.getBytes("UTF-8"), "ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
				}

			} else if (parsedFormat == BarcodeFormat.PDF_417) {
				// PDF417 takes the level string as given.
				map.put(EncodeHintType.ERROR_CORRECTION, errorLevel);
			}

			MultiFormatWriter writer = new MultiFormatWriter();
			BitMatrix matrix = writer.encode(content, parsedFormat, barWidth, barHeight, map);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			// Each scale is how many whole times the matrix fits the requested size, and the
			// output adds a border one module wide on every side; a 22x22 matrix asked for at
			// 200x200 gives scale 9 and a 216x216 bitmap.
			if (parsedFormat == BarcodeFormat.DATA_MATRIX) {
				int xScale = barWidth / width;
				int yScale = barHeight / height;
				int dbWidth = xScale * (width + 2);
				int dbHeight = yScale * (height + 2);
				int[] pixels = new int[dbWidth * dbHeight];
				Arrays.fill(pixels, bgColor);
				for (int y = yScale; y < dbHeight - yScale; y++) {
					int offset = y * dbWidth;
					for (int x = xScale; x < dbWidth - xScale; x++) {
						// Pixel x maps back to module x / xScale - 1, which skips the border
						// module.
						if (matrix.get(x / xScale - 1, y / yScale - 1)) {
							pixels[offset + x] = fgColor;
						}
					}
				}
				return Bitmap.createBitmap(pixels, dbWidth, dbHeight, Bitmap.Config.ARGB_8888);
			} else if (isLinearFormat(parsedFormat)) {
				// Linear codes get a quiet zone of 10% of the width on each side; a 300 pixel wide
				// matrix gives qz 30 and a 360 pixel row.
				int qz = (int) ((double) width * 0.1);
				int qzWidth = width + qz + qz;
				int[] pixels = new int[qzWidth * height];
				Arrays.fill(pixels, bgColor);
				// When the request is square, the top and bottom quarters stay background; with
				// height 200 bars fill only rows 50 to 149.
				int topadding = (barWidth == barHeight) ? height / 4 : 0;
				int bottomadding = topadding;
				for (int y = topadding; y < height - bottomadding; y++) {
					int offset = y * qzWidth;
					for (int x = qz; x < qzWidth - qz; x++) {
						if (matrix.get(x - qz, y)) {
							pixels[offset + x] = fgColor;
						}
					}
				}
				return Bitmap.createBitmap(pixels, qzWidth, height, Bitmap.Config.ARGB_8888);
			} else {
				// QR, PDF417 and Aztec are copied pixel for pixel with no added margin.
				int[] pixels = new int[width * height];
				for (int y = 0; y < height; y++) {
					int offset = y * width;
					for (int x = 0; x < width; x++) {
						if (matrix.get(x, y)) {
							pixels[offset + x] = fgColor;
						} else {
							pixels[offset + x] = bgColor;
						}
					}
				}
				return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public static BarcodeFormat parseFormat(String format) {
		BarcodeFormat result = BarcodeFormat.QR_CODE;
		try {
			// A null format throws here and also falls back to QR_CODE.
			result = BarcodeFormat.valueOf(format.toUpperCase());
		} catch (Exception e) {
		}
		return result;
	}

	public static boolean isLinearFormat(BarcodeFormat format) {
		// Every format outside these four 2D ones counts as linear.
		return format != BarcodeFormat.QR_CODE && format != BarcodeFormat.PDF_417 && format != BarcodeFormat.DATA_MATRIX && format != BarcodeFormat.AZTEC;
	}

	public ImageBarcodeTask barcodeTask = null;

	@Override
	public final void onStart() {
		super.onStart();

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Default "L"; overridden below for an overlay image or PDF417.
		errorLevel = sharedPref.getString("Error_Level", "L");
		if (imageUri != null)
			errorLevel = "H";
		// This check runs last, so PDF417 uses its own preference, default "2", even when an image
		// Uri is set.
		if (parseFormat(format) == BarcodeFormat.PDF_417)
			errorLevel = sharedPref.getString("Error_Level_pdf417", "2");

		if (sharedPref.getBoolean("Auto_Size", true)) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 90% of the shorter screen side; on a 1080x1920 display size becomes 972.
			size = (int) ((Math.min(dm.widthPixels, dm.heightPixels)) * 0.9);
		} else {
			size = Integer.parseInt(sharedPref.getString("Size", "200"));
		}
		if (size < 200)
			size = 200;
		barcodeSize = isLinearFormat(parseFormat(format)) ? size / 2 : size;

		if (!customTextFromIntent) customText = sharedPref.getString("CustomText", "");

		addText = sharedPref.getBoolean("AddText", false);

		foregroundColor = sharedPref.getInt("foreground_color", Color.BLACK);
		backgroundColor = sharedPref.getInt("background_color", Color.WHITE);

		// The old image is cleared before a new rendering starts.
		imageView.setImageBitmap(null);
		synchronized (this) {
			// A new task starts only if none is pending; onStop sets the field back to null.
			if (barcodeTask == null) {
				barcodeTask = new ImageBarcodeTask(this);
				barcodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		if (barcodeTask != null) {
			try {
				// get blocks the UI thread until the task finishes, so a stopped activity never
				// has a task still running.
				barcodeTask.get();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				barcodeTask = null;
			}
		}
	}

	/**
	 * Adds a strip one eighth of the height below the image; a 400 pixel tall bitmap gets a 50
	 * pixel strip and 50 pixel text. The input bitmap is recycled, so callers must use only the
	 * returned one.
	 */
	public static Bitmap appendCaption(Bitmap bitmap, String customText, int bcolor, int bgcolor) {
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		int pad = height / 8;
		Bitmap newBitmap = Bitmap.createBitmap(width, height + pad, bitmap.getConfig());
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawColor(bgcolor);
		canvas.drawBitmap(bitmap, 0, 0, null);
		bitmap.recycle();
		Paint paint = new Paint();
		paint.setColor(bcolor);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextSize(pad);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics f = paint.getFontMetrics();
		float textHeight = f.bottom - f.top;
		// Places the baseline so the text box sits centred in the strip: strip bottom minus half
		// the spare space minus the font's bottom extent.
		float textOffset = pad - (pad - textHeight) / 2 - f.bottom + height;
		canvas.drawText(customText, (newBitmap.getWidth() / 2), textOffset, paint);
		return newBitmap;
	}

	public final Bitmap drawOutline(Bitmap bitmap, Uri imageUri, int color) {
		// The logo's target size is one seventh of the barcode width, for example 142 pixels for a
		// 1000 pixel code.
		int overage = (int) Math.floor(bitmap.getWidth() * 1f / 7f);
		BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
		bmpOpts.inJustDecodeBounds = true;
		InputStream input = null;
		Bitmap decodedLogo = null;
		try {
			input = getContentResolver().openInputStream(imageUri);
			if (input != null) {
				Rect outPadding = new Rect();
				// The first decode reads only the picture's bounds; the stream is reopened because
				// that pass consumes it.
				BitmapFactory.decodeStream(input, outPadding, bmpOpts);
				input.close();
				input = getContentResolver().openInputStream(imageUri);
				// A 2000x1500 picture with overage 142 gives min(14, 10) = 10; the decoder rounds
				// the sample size down to a power of two, so it decodes at one eighth, and any
				// value below 1 is treated as 1.
				int logoSampleSize = Math.min(bmpOpts.outWidth / overage, bmpOpts.outHeight / overage);
				bmpOpts.inJustDecodeBounds = false;
				bmpOpts.inSampleSize = logoSampleSize;
				decodedLogo = BitmapFactory.decodeStream(input, outPadding, bmpOpts);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (Exception e) {
			}
		}
		// If the picture cannot be read, the barcode is returned as it was and not recycled.
		if (decodedLogo == null)
			return bitmap;
		// The decoded bitmap is copied as mutable ARGB_8888 so a canvas can draw on it.
		Bitmap logo = decodedLogo.copy(Bitmap.Config.ARGB_8888, true);
		decodedLogo.recycle();
		// Both offsets centre the logo.
		int left = (bitmap.getWidth() - logo.getWidth()) / 2;
		int top = (bitmap.getHeight() - logo.getHeight()) / 2;

		int width = logo.getWidth();
		int height = logo.getHeight();

		Canvas imageCanvas = new Canvas(logo);

		// Collect the edge pixels of the opaque area of the logo
		Path contourPath = new Path();
		// A pixel is on the edge when it is not transparent and one of its four neighbours is;
		// each such pixel adds a one pixel square, which the 3 pixel stroke below widens into an
		// outline.
		for (int j = 0; j < width; j++) {
			for (int k = 0; k < height; k++) {
				int pixel = logo.getPixel(j, k);
				if (pixel != Color.TRANSPARENT) {
					boolean onEdge =
							((j > 0 && logo.getPixel(j - 1, k) == Color.TRANSPARENT)
									|| (j < width - 1 && logo.getPixel(j + 1, k) == Color.TRANSPARENT)
									|| (k > 0 && logo.getPixel(j, k - 1) == Color.TRANSPARENT)
									|| (k < height - 1 && logo.getPixel(j, k + 1) == Color.TRANSPARENT));
					if (onEdge) {
						contourPath.addRect(j - 1, k - 1, j, k, Path.Direction.CCW);
					}
				}
			}
		}
		// A picture with no transparent pixels gets a frame along its four sides instead; the
		// zero-width rectangles show only through the stroke.
		if (contourPath.isEmpty()) {
			for (int j = 0; j < width; j++) {
				contourPath.addRect(j - 1, 0, j, 0, Path.Direction.CCW);
				contourPath.addRect(j - 1, height - 2, j, height - 1, Path.Direction.CCW);
			}
			for (int k = 0; k < height; k++) {
				contourPath.addRect(0, k - 1, 0, k, Path.Direction.CCW);
				contourPath.addRect(width - 2, k - 1, width - 1, k, Path.Direction.CCW);
			}
		}
		Paint contourPaint = new Paint();
		contourPaint.setAntiAlias(true);
		contourPaint.setColor(color);
		contourPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		contourPaint.setStrokeWidth(3.0f);
		imageCanvas.drawPath(contourPath, contourPaint);
		// The input bitmap is recycled after copying, so callers must use only the returned
		// bitmap.
		Bitmap result = bitmap.copy(bitmap.getConfig(), true);
		bitmap.recycle();
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(logo, left, top, null);
		return result;
	}

	/**
	 * Requires mounted external storage even for app cache paths, creates missing parent folders,
	 * appends ".png" when absent and writes barcodeBitmap; returns true only after a successful
	 * compress, otherwise a toast shows the error and false is returned.
	 */
	public final boolean saveBitmapToFile(String fname) {
		/* Checks if external storage is available for read and write */
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, R.string.sdcard_unavailable, Toast.LENGTH_LONG).show();
			return false;
		}
		int pos = fname.lastIndexOf("/");
		if (pos != -1) {
			String pathDir = fname.substring(0, pos);
			File dir = new File(pathDir);
			if (!dir.exists())
				dir.mkdirs();
		}
		try {
			final String extension = ".png";
			if (!fname.toLowerCase().endsWith(extension)) {
				fname += extension;
			}
			try (FileOutputStream outStream = new FileOutputStream(fname)) {
				// PNG is lossless, so the quality value of 90 does not change the output.
				if (barcodeBitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream)) {
					// After writing, the media scanner is told about the file both by broadcast
					// and by a direct scan.
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					mediaScanIntent.setData(Uri.fromFile(new File(fname)));
					sendBroadcast(mediaScanIntent);
					MediaScannerConnection.scanFile(this, new String[]{fname}, null, null);
					return true;
				}
			}
		} catch (Exception e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
		return false;
	}

    public final void saveToDefaultFolder() {
        // The name is "BM_" plus a year-month-day.hour.minute.second timestamp, formatted with the
        // US locale so the digits are ASCII.
        String date = new SimpleDateFormat("yyyy-MM-dd.HH.mm.ss", Locale.US).format(new Date());
        String fname = "BM_" + date + ".png";
        String pathDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValteTix";
		File dir = new File(pathDir);
		if (!dir.exists())
			dir.mkdirs();
		String saveFile = pathDir + "/" + fname;
		if (saveBitmapToFile(saveFile)) {
			Toast.makeText(ImageBarcodeActivity.this,
					getString(R.string.save_at) + "\n" + saveFile, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(ImageBarcodeActivity.this,
					R.string.cant_save, Toast.LENGTH_LONG).show();
		}
    }

	@Override
	public final void onDestroy() {
		// The image view is detached first so it does not draw a bitmap recycled below.
		imageView.setImageBitmap(null);
		super.onDestroy();
		if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
			loadedBitmap.recycle();
			loadedBitmap = null;
		}
		if (barcodeBitmap != null && !barcodeBitmap.isRecycled()) {
			barcodeBitmap.recycle();
			barcodeBitmap = null;
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.barcode_with_picture, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The logo action appears only for QR codes; its icon tells whether selecting it adds or
		// removes a picture.
		menu.findItem(R.id.menu_logo).setVisible(parseFormat(format) == BarcodeFormat.QR_CODE);
		menu.findItem(R.id.menu_logo).setIcon(loadedBitmap == null ? R.drawable.ic_add_logo : R.drawable.ic_clear_white_24dp_2);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				return true;
			}
			case R.id.menu_share: {
				Intent share;
				// Falls back to the internal cache, but saveBitmapToFile still needs external
				// storage mounted.
				File fdir = getExternalCacheDir();
				if (fdir == null)
					fdir = getCacheDir();
				if (fdir == null) return true;
				String sharePath = fdir.getAbsolutePath() + "/share.png";
				if (saveBitmapToFile(sharePath)) {
					// The file Uri is sent to this app's own decode screen, not to a chooser.
					share = new Intent(ImageBarcodeActivity.this,
							BarDecodeActivity.class);
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					share.setType("image/png");
					share.setAction(Intent.ACTION_SEND);
					share.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(new File(sharePath)));
					startActivity(share);
				}
				return true;
			}
			case R.id.menu_page: {
				Intent share;
				// This path writes only to the external cache.
				File fdir = getExternalCacheDir();
				if (fdir == null)
					return true;
				String sharePath = fdir.getAbsolutePath() + "/share.png";
				if (saveBitmapToFile(sharePath)) {
					share = new Intent(Intent.ACTION_SEND);
					// From API 24 a file Uri handed to another app throws, so a FileProvider
					// content Uri under the package name plus ".fileprovider" is sent instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						share.putExtra(Intent.EXTRA_STREAM,
								FileProvider.getUriForFile(ImageBarcodeActivity.this, getPackageName() + ".fileprovider", new File(sharePath)));
					} else {
						share.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(new File(sharePath)));
						share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					share.setType("image/png");
					startActivity(Intent.createChooser(share, null));
				}
				return true;
			}
			case R.id.menu_settings: {
				intent = new Intent(this, Preferences.class);
				startActivity(intent);
				// Clearing the flag lets the next onStart take the caption from preferences.
				customTextFromIntent = false;
				return true;
			}
			case R.id.menu_create_shortcut: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final EditText edittext = new EditText(this);
				// The format name is only a hint, so the name field starts empty.
				edittext.setHint(formatName);
				builder.setView(edittext);
				builder.setTitle(R.string.create_shortcut);
				builder.setPositiveButton(android.R.string.ok, new InputDialogListener(this, edittext, 1));
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.create().show();
				return true;
			}
			case R.id.menu_text: {
				// The parsed display form of the content is the default caption offered to the
				// dialog listener.
				String defText = ResultParser.parseResult(new Result(content,
						null,
						null,
						null)).getDisplayResult();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final EditText edittext = new EditText(this);
				edittext.setMaxLines(1);
				edittext.setEllipsize(TextUtils.TruncateAt.END);
				edittext.setHint(defText);
				builder.setTitle(R.string.append_text);
				builder.setView(edittext);
				builder.setPositiveButton(android.R.string.ok, new ImageTextDialogListener(this, edittext, defText));
				builder.create().show();
				return true;
			}
			case R.id.menu_logo: {
				// Nothing happens until a barcode has been rendered.
				if (barcodeBitmap == null)
					return true;
				if (loadedBitmap == null) {
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, 1);
				} else {
					// Removing the picture restores the saved plain bitmap and clears imageUri, so
					// the next onStart uses the preferred error level again.
					barcodeBitmap = loadedBitmap;
					loadedBitmap = null;
					imageUri = null;
					imageView.setImageBitmap(barcodeBitmap);
					supportInvalidateOptionsMenu();
				}
				return true;
			}
			case R.id.menu_print: {
				PrintHelper photoPrinter = new PrintHelper(this);
				photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
				String jobName = format;
				Bitmap bitmap = barcodeBitmap;

				if (bitmap == null) return true;

				// Wider than tall prints in landscape, otherwise portrait.
				photoPrinter.setOrientation(bitmap.getWidth() > bitmap.getHeight() ?
						PrintHelper.ORIENTATION_LANDSCAPE :
						PrintHelper.ORIENTATION_PORTRAIT);
				photoPrinter.setColorMode(PrintHelper.COLOR_MODE_COLOR);
				photoPrinter.printBitmap(jobName, bitmap);
				return true;
			}
			case R.id.menu_save_default: {
				String date = new SimpleDateFormat("yyyy-MM-dd.HH.mm.ss", Locale.US).format(new Date());
				String fname = "BM_" + date + ".png";
				if (ActionBarSupport.usesScopedStorage(this)) {
                    try {
                        Context context = getApplicationContext();
                    	ContentResolver resolver = context.getContentResolver();
						// MediaStore with RELATIVE_PATH needs API 29 or later. This branch writes
						// into DCIM/ValteTix without any storage permission.
						Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/ValteTix");
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, fname);

                        // A null Uri from insert makes openOutputStream throw, which the catch
                        // reports as a failed save.
                        Uri imageUri = resolver.insert(collection, values);
                        OutputStream outputStream = getContentResolver().openOutputStream(imageUri, "rw");
                        if (outputStream != null) {
                            if (barcodeBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream)) {
								// The toast shows the relative DCIM path, not an absolute one.
								String saveFile = Environment.DIRECTORY_DCIM + "/ValteTix" + "/" + fname;
                                Toast.makeText(ImageBarcodeActivity.this,
                                        getString(R.string.save_at) + "\n" + saveFile, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(ImageBarcodeActivity.this,
                                        R.string.cant_save, Toast.LENGTH_LONG).show();
                            }
                            outputStream.close();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ImageBarcodeActivity.this, R.string.cant_save, Toast.LENGTH_LONG).show();
                    }
					return true;
				}
				// On older storage the file goes to the ValteTix folder on external storage only
				// with write permission; otherwise permission is requested with code 300 and
				// saving continues in onRequestPermissionsResult.
				if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					saveToDefaultFolder();
					return true;
				}
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						300);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		if (requestCode == 300) {
			for (int i = 0; i < Math.min(permissions.length,
					grantResults.length); i++) {
				// One granted entry is enough to save once.
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					saveToDefaultFolder();
					return;
				}
			}
		}
	}

	@Override
	public final void onAdsReady() {
		// The ad container's content is rebuilt once ads are ready.
		FrameLayout adContainer = findViewById(R.id.ad_container);
		if (adContainer != null) {
			adContainer.removeAllViews();
			AdView adView = createAdView();
			if (adView != null)
				adContainer.addView(adView);
		}
	}
	
	public final void createShortcut(String shortcutName) {
		// A null or empty name creates nothing.
		if (shortcutName == null || shortcutName.length() == 0) {
			return;
		}
		// The launcher intent reopens this activity with the same extras, including From_Shortcut
		// and the current caption, so the shortcut keeps its caption over the preference.
		Intent shortcutIntent = new Intent();
		shortcutIntent.setClass(this, ImageBarcodeActivity.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.putExtra("Format", format);
		shortcutIntent.putExtra("FormatName", formatName);
		shortcutIntent.putExtra("Context", content);
		shortcutIntent.putExtra("From_Shortcut", true);
		shortcutIntent.putExtra("CustomText", customText);
		Intent intent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// "duplicate" set to false asks the launcher not to add a second shortcut with the same
		// name.
		intent.putExtra("duplicate", false);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

		// The icon is a 128x128 code at level "L" drawn white on black; it is null if encoding
		// fails.
		Bitmap shortcutbm = createBarcodeBitmap(content, format, "L", 128, 128, Color.WHITE, Color.BLACK);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, shortcutbm);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		sendBroadcast(intent);
	}
}
