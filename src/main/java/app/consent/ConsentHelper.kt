/*
 * Bundles many unrelated jobs into one class: polynomial arithmetic over a ModulusField, image
 * binarization into a BitGrid, SQLite queries and inserts through Database, ad mediation event
 * forwarding, consent form display and consent request building, EditText watcher setup and loader
 * store lookup. Each constructor fixes kind and fills first and second with the objects one of
 * those jobs needs. Every method reads them back through casts, so calling a method on an instance
 * built for another job can meet a slot of the wrong type and throw ClassCastException. Polynomial
 * operations return either one of their operands or a new instance built through the trimming
 * constructor. The binarizer path caches its grid both in second and in the binarizer itself.
 */
package app.consent

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.drawable.ColorDrawable
import android.os.BaseBundle
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.Log
import android.util.SparseIntArray
import android.widget.EditText

import androidx.activity.f_2
import androidx.appcompat.app.s0_2
import androidx.emoji2.text.a0_2
import androidx.emoji2.text.b
import androidx.emoji2.text.c0_2
import androidx.emoji2.text.r_2
import androidx.emoji2.text.z_2
import androidx.lifecycle.l0_2
import androidx.lifecycle.m0_2
import androidx.lifecycle.n0_2
import androidx.recyclerview.widget.p_2

import appset.AppSetIdProvider

import barcode.CodeNotFoundException

import bitmatrix.BitGrid
import bitmatrix.BitRow
import bitmatrix.HistogramBinarizer

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.internal.util.client.zzo
import com.google.android.gms.ads.mediation.MediationNativeListener
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener
import com.google.android.gms.internal.ads.bg
import com.google.android.gms.internal.ads.g1_2
import com.gallalio.android.valtetix.BaseAppActivity

import consentform.ActivityLifecycleWatcher
import consentform.ConsentDataStore
import consentform.ConsentException
import consentform.ConsentFormController
import consentform.CutoutRect
import consentform.DebugFeature
import consentform.DeviceIds
import consentform.FormClientTask
import consentform.Threads

import device.DeviceInfo

import dismiss.DismissCallback

import edittext.EditTextWatcher
import edittext.WatcherEditableFactory

import emoji.GlyphConfig

import extras.EmptyExtras

import formcallback.FormLoadListener

import formerror.ConsentError

import java.io.PrintWriter
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import jobs.KindRunnable
import jobs.ObjectPool
import jobs.TaskRunnable

import loader.LoaderStore

import loaderinfo.LoaderInfo

import modular.ModulusField

import result.ResultHandler

import screen.ScreenInfo

import sdk.SdkInfo

import sheetdata.RecordEntry
import sheetdata.SheetInfo
import sheetdata.ShortRecord

import sqlite.BoundQuery
import sqlite.Database

import strings.StringJoin

import tasks.CompletionListener
import tasks.TaskResult
import tasks.TaskSource

import windowinsets.WindowLayout

import work.InsertAdapter
import work.WorkEntity

import workbook.Workbook

/**
 * Shared holder whose two slots mean different things depending on [kind].
 */
open class ConsentHelper : FormLoadListener, r_2, CustomEventNativeListener, AppSetIdProvider, CompletionListener {
    /**
     * Fixed by each constructor. toString chooses its output from it (13 loader manager, 14
     * polynomial, 17 binarized matrix), and two constructors branch on it to choose what they
     * store.
     */
    @JvmField
    val kind: Int

    /**
     * Primary slot, typed only by convention: for example the ModulusField of a polynomial, the
     * HistogramBinarizer, the Database, the Activity a form is shown over, the CustomEventAdapter,
     * or the span-holding text built by c.
     */
    @JvmField
    var first: Any? = null

    /**
     * Secondary slot: for example polynomial coefficients (highest degree first), the cached
     * BitGrid, the ExecutorService, the InsertAdapter, the DismissCallback, or the
     * MediationNativeListener that ad callbacks are forwarded to.
     */
    @JvmField
    var second: Any? = null

    /**
     * Sets only kind and leaves both slots null, so the caller must fill them before calling any
     * method that casts them to a non-null type.
     */
    constructor(marker: Char, kind: Int) {
        this.kind = kind
    }

    /**
     * Returns the spannable that c creates lazily, or null while c has not yet added any span.
     */
    override fun a(): Any? {
        return first as c0_2?
    }

    /**
     * Hands a TaskRunnable holding this helper and a fresh TaskSource to the executor in second,
     * then returns the source's task at once; the task completes later, through whatever that
     * runnable does with the source. This needs an ExecutorService in second, as the Context
     * constructor provides.
     */
    override fun getAppSetIdInfo(): TaskResult {
        val source = TaskSource()
        val runnable = TaskRunnable(this, 5, source)
        (second as ExecutorService).execute(runnable)
        return source.task
    }

    /**
     * Called once per matched range and returns true in every path shown. When bit 4 of metadata.c
     * is set, no span is added. Otherwise every call attaches one new a0_2 span from start until
     * end to the same spannable, so several calls collect all their spans on one copy of the text.
     */
    override fun c(sequence: CharSequence, start: Int, end: Int, metadata: z_2): Boolean {
        if ((metadata.c and 4) > 0) {
            return true
        }
        // The text is wrapped only on the first call. An existing Spannable is used as is, any
        // other CharSequence is copied into a SpannableString, and later calls reuse the result
        // kept in first.
        if ((first as c0_2?) == null) {
            first = c0_2(if (sequence is Spannable) sequence else SpannableString(sequence))
        }
        val span = a0_2(metadata)
        (first as c0_2).setSpan(span, start, end, 33)
        return true
    }

    /**
     * Drops the finished source from the registry's pending map. The helper must have been built
     * with the TaskSource in first and the TaskRegistry in second; the task argument itself is not
     * consulted.
     */
    override fun onComplete(task: TaskResult) {
        ((second as TaskRegistry).pending as MutableMap<Any?, Any?>).remove(first as TaskSource)
    }

    /**
     * Adds two polynomials term by term. Coefficients are stored highest degree first, so the
     * arrays are aligned at the right end: [1,2,3] + [5,6] copies 1 unchanged and gives [1,
     * add(2,5), add(3,6)]. The result goes through the trimming constructor, so leading terms that
     * cancel are removed.
     */
    fun add(other: ConsentHelper): ConsentHelper {
        val otherField = other.first as ModulusField
        val field = first as ModulusField
        if (field != otherField) {
            throw IllegalArgumentException("ModulusPolys do not have same ModulusGF field")
        }
        // A zero operand makes the method return the other instance itself, not a copy, so the
        // result may be one of the inputs.
        if (isZero()) {
            return other
        }
        if (other.isZero()) {
            return this
        }
        var larger = second as IntArray
        val length = larger.size
        var smaller = other.second as IntArray
        // Swapping makes larger the longer array. On equal lengths the swap is harmless, because
        // lengthDiff is 0 either way.
        if (length <= smaller.size) {
            val temp = larger
            larger = smaller
            smaller = temp
        }
        val sum = IntArray(larger.size)
        val lengthDiff = larger.size - smaller.size
        System.arraycopy(larger, 0, sum, 0, lengthDiff)
        for (index in lengthDiff until larger.size) {
            sum[index] = field.add(smaller[index - lengthDiff], larger[index])
        }
        return ConsentHelper(field, sum)
    }

    /**
     * Shows a loaded consent form in a full-screen dialog, at most once per form. A repeated call,
     * or an Activity without a window, instead reports a ConsentException with code 3 to the
     * DismissCallback in second. On success that callback is not called here but handed to
     * form.dismissListener. first must hold the Activity to show the form over.
     */
    override fun onFormLoaded(form: ConsentFormController) {
        Threads.assertMainThread()
        // compareAndSet flips shown from false to true and returns true only for the caller that
        // changed it, so every later call takes the error branch.
        val firstShow = form.shown.compareAndSet(false, true)
        val callback = second as DismissCallback
        val error: ConsentError
        if (!firstShow) {
            // The message depends on privacyOptionsLoading, which lets a caller tell a
            // still-loading privacy options form apart from a second show.
            error = ConsentException(3,
                    if (form.privacyOptionsLoading) "Privacy options form is being loading. Please try again later."
                    else "ConsentForm#show can only be invoked once.").toFormError()
        } else {
            val webView = form.webView
            val client = webView.formClient
            val clientTask = FormClientTask(client, 0)
            // The form client task runs later on the web view's main handler, not inline in this
            // method.
            webView.mainHandler.post(clientTask)
            val activity = first as Activity
            // Before the dialog exists, the watcher is registered on the application and kept in
            // form.lifecycleCallbacks, and the activity is recorded in form.activityHolder.
            val watcher = ActivityLifecycleWatcher(form, activity)
            form.application.registerActivityLifecycleCallbacks(watcher)
            form.lifecycleCallbacks.set(watcher)
            form.activityHolder.activity = activity
            val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(form.webView)
            // With setCancelable(false), back presses and touches outside do not close the dialog
            // that hosts the form's web view.
            dialog.setCancelable(false)
            val window = dialog.window
            if (window != null) {
                // -1 in both directions makes the window fill the screen, and ColorDrawable(0)
                // gives it a fully transparent background.
                window.setLayout(-1, -1)
                window.setBackgroundDrawable(ColorDrawable(0))
                window.setFlags(16777216, 16777216)
                // API 30 and later turn off decor fitting through WindowLayout. Earlier versions
                // OR extra bits into the decor view's systemUiVisibility and keep any bits already
                // set.
                if (Build.VERSION.SDK_INT >= 30) {
                    WindowLayout.setDecorFitsSystemWindows(window, false)
                } else {
                    val decorView = window.decorView
                    decorView.systemUiVisibility = decorView.systemUiVisibility or 0x700
                }
                // The dismiss listener is stored before show, and form.dialog is assigned before
                // the presented event is sent to the web view.
                form.dismissListener.set(callback)
                dialog.show()
                form.dialog = dialog
                form.webView.sendEvent("UMP_messagePresented", "")
                return
            }
            // Reached only when dialog.window is null; the dialog is then never shown.
            error = ConsentException(3, "Activity with null windows is passed in.").toFormError()
        }
        // Only the two error paths reach this call.
        callback.onDismissed(error)
    }

    fun dump(prefix: String, writer: PrintWriter) {
        val loaders = (second as LoaderStore).loaders
        // With no loaders, nothing is printed at all.
        if (loaders.size > 0) {
            writer.print(prefix)
            writer.println("Loaders:")
            if (loaders.size > 0) {
                LoaderInfo.requireInfo(loaders.values[0])
                writer.print(prefix)
                writer.print("  #")
                writer.print(loaders.keys[0])
                writer.print(": ")
                throw NullPointerException()
            }
        }
    }

    /**
     * Evaluates the polynomial at x using field arithmetic. x == 0 returns the constant term, and
     * x == 1 just sums all coefficients. Any other x uses Horner's rule from the highest
     * coefficient down: for [2,3,4] at x = 5 the value goes 2, then 5*2+3 = 13, then 5*13+4 = 69,
     * each step computed by field.multiply and field.add.
     */
    fun evaluateAt(x: Int): Int {
        if (x == 0) {
            return getCoefficient(0)
        }
        val field = first as ModulusField
        val coefficients = second as IntArray
        if (x == 1) {
            var result = 0
            for (coefficient in coefficients) {
                result = field.add(result, coefficient)
            }
            return result
        }
        var result = coefficients[0]
        for (index in 1 until coefficients.size) {
            result = field.add(field.multiply(x, result), coefficients[index])
        }
        return result
    }

    fun offsetPosition(position: Int, startIndex: Int): Int {
        val ops = second as ArrayList<*>
        val size = ops.size
        var index = startIndex
        while (index < size) {
            ops[index] as androidx.recyclerview.widget.a_2
            index++
        }
        return position
    }

    /**
     * Returns the binarized image and computes it at most once per helper. The result is cached in
     * second, and also in binarizer.matrix, so any helper sharing the same binarizer reuses it.
     * Requires the HistogramBinarizer constructor. Images under 40 pixels in either direction get
     * one global threshold; larger ones get a local threshold per 8x8 block.
     */
    @Throws(CodeNotFoundException::class)
    fun getBlackMatrix(): BitGrid {
        if ((second as BitGrid?) == null) {
            val binarizer = first as HistogramBinarizer
            var matrix = binarizer.matrix
            if (matrix == null) {
                val source = binarizer.source
                val width = source.width
                val height = source.height
                val result: BitGrid
                // 40 also suits the block path: 40 pixels give 5 blocks, the minimum the 5x5 block
                // window below needs.
                if (width < 40 || height < 40) {
                    // Small images use one global histogram threshold.
                    result = BitGrid(width, height)
                    if (binarizer.luminances.size < width) {
                        binarizer.luminances = ByteArray(width)
                    }
                    // There are 32 buckets, each covering 8 luminance levels, because a byte value
                    // shifted right by 3 lands in 0..31.
                    val buckets = binarizer.buckets
                    for (index in 0 until 32) {
                        buckets[index] = 0
                    }
                    // Samples four rows, at 1/5, 2/5, 3/5 and 4/5 of the height. Only the middle
                    // columns from width/5 up to 4*width/5 are counted: for width 100 that is x
                    // from 20 to 79.
                    for (y in 1 until 5) {
                        val row = source.getRow(height * y / 5, binarizer.luminances)
                        val right = (width shl 2) / 5
                        for (x in width / 5 until right) {
                            buckets[(row[x].toInt() and 0xff) shr 3]++
                        }
                    }
                    val blackPoint = HistogramBinarizer.estimateBlackPoint(buckets)
                    val luminances = source.getMatrix()
                    for (y in 0 until height) {
                        val offset = y * width
                        for (x in 0 until width) {
                            // Pixels strictly darker than the estimated black point become set
                            // bits.
                            if ((luminances[offset + x].toInt() and 0xff) < blackPoint) {
                                result.set(x, y)
                            }
                        }
                    }
                } else {
                    // Larger images use local thresholds over 8x8 blocks.
                    val luminances = source.getMatrix()
                    // Block counts round up: width 100 gives 12 full blocks plus a 4-pixel
                    // remainder, so 13 columns of blocks.
                    var subWidth = width shr 3
                    if ((width and 7) != 0) {
                        subWidth++
                    }
                    var subHeight = height shr 3
                    if ((height and 7) != 0) {
                        subHeight++
                    }
                    val maxYOffset = height - 8
                    val maxXOffset = width - 8
                    val blackPoints = Array(subHeight) { IntArray(subWidth) }
                    for (y in 0 until subHeight) {
                        var yOffset = y shl 3
                        // Clamping to height - 8 (and to width - 8 below) pulls the last block
                        // back inside the image. It then overlaps the previous block instead of
                        // reading past the edge; for width 100 the last block starts at x = 92.
                        if (yOffset > maxYOffset) {
                            yOffset = maxYOffset
                        }
                        for (x in 0 until subWidth) {
                            var xOffset = x shl 3
                            if (xOffset > maxXOffset) {
                                xOffset = maxXOffset
                            }
                            var offset = yOffset * width + xOffset
                            var yy = 0
                            var sum = 0
                            var max = 0
                            var min = 255
                            while (yy < 8) {
                                for (xx in 0 until 8) {
                                    val pixel = luminances[offset + xx].toInt() and 0xff
                                    sum += pixel
                                    if (pixel < min) {
                                        min = pixel
                                    }
                                    if (pixel > max) {
                                        max = pixel
                                    }
                                }
                                // Once a row shows a spread over 24, the remaining rows of the
                                // block are only added to sum, and the min and max checks are
                                // skipped. The inner loop leaves yy at 8, and the increment that
                                // follows ends the outer loop.
                                if (max - min > 24) {
                                    while (true) {
                                        yy++
                                        offset += width
                                        if (yy >= 8) {
                                            break
                                        }
                                        for (xx in 0 until 8) {
                                            sum += luminances[offset + xx].toInt() and 0xff
                                        }
                                    }
                                }
                                yy++
                                offset += width
                            }
                            // sum covers 64 pixels, so shifting it right by 6 gives the block's
                            // mean.
                            var average = sum shr 6
                            // A low-contrast block takes half its minimum as its black point,
                            // unless its neighbors give more. With left 100, above 80 and
                            // above-left 60, the neighbor value is (200+80+60)/4 = 85. That value
                            // is used when min is below it (say 70); when min is 90 the block
                            // keeps 45. The first row and first column have no such neighbors and
                            // keep min / 2.
                            if (max - min <= 24) {
                                average = min / 2
                                if (y > 0 && x > 0) {
                                    val above = blackPoints[y - 1]
                                    val aboveValue = above[x]
                                    val current = blackPoints[y]
                                    val left = x - 1
                                    val neighborAverage = (current[left] * 2 + aboveValue + above[left]) / 4
                                    if (min < neighborAverage) {
                                        average = neighborAverage
                                    }
                                }
                            }
                            blackPoints[y][x] = average
                        }
                    }
                    result = BitGrid(width, height)
                    for (y in 0 until subHeight) {
                        var yOffset = y shl 3
                        if (yOffset > maxYOffset) {
                            yOffset = maxYOffset
                        }
                        // Centers a 5x5 window of block black points on this block, clamped to
                        // 2..subHeight-3 (and to 2..subWidth-3 for left) so the window stays
                        // inside the array. With 13 rows, y = 0 uses rows 0 to 4 and y = 12 uses
                        // rows 8 to 12.
                        var top = subHeight - 3
                        if (y < 2) {
                            top = 2
                        } else if (y <= top) {
                            top = y
                        }
                        for (x in 0 until subWidth) {
                            var xOffset = x shl 3
                            if (xOffset > maxXOffset) {
                                xOffset = maxXOffset
                            }
                            var left = subWidth - 3
                            if (x < 2) {
                                left = 2
                            } else if (x <= left) {
                                left = x
                            }
                            var sum = 0
                            for (z in -2..2) {
                                val blackRow = blackPoints[top + z]
                                sum = blackRow[left - 2] + blackRow[left - 1] + blackRow[left] + blackRow[left + 1] + blackRow[left + 2] + sum
                            }
                            // The mean of the 25 neighboring black points is the threshold. Unlike
                            // the small-image path, a pixel equal to it is also set.
                            val average = sum / 25
                            var offset = yOffset * width + xOffset
                            var yy = 0
                            while (yy < 8) {
                                for (xx in 0 until 8) {
                                    if ((luminances[offset + xx].toInt() and 0xff) <= average) {
                                        result.set(xOffset + xx, yOffset + yy)
                                    }
                                }
                                yy++
                                offset += width
                            }
                        }
                    }
                }
                // The grid is stored in the binarizer before being copied into second, so both
                // caches hold the same grid.
                binarizer.matrix = result
                matrix = binarizer.matrix
            }
            second = matrix
        }
        return second as BitGrid
    }

    /**
     * Binarizes source row y, using a threshold from that row's own histogram over its full width.
     * The given row is reused, with all its bits cleared, when it is wide enough; otherwise a new
     * BitRow of the source width is returned. Callers must therefore use the return value.
     */
    @Throws(CodeNotFoundException::class)
    fun getBlackRow(row: BitRow, y: Int): BitRow {
        var result = row
        val binarizer = first as HistogramBinarizer
        val source = binarizer.source
        val width = source.width
        if (result.size < width) {
            result = BitRow(width)
        } else {
            val length = result.bits.size
            for (index in 0 until length) {
                result.bits[index] = 0
            }
        }
        // luminances is a scratch buffer shared through the binarizer, and it is grown only when
        // it is too small for the row.
        if (binarizer.luminances.size < width) {
            binarizer.luminances = ByteArray(width)
        }
        val buckets = binarizer.buckets
        for (index in 0 until 32) {
            buckets[index] = 0
        }
        val luminances = source.getRow(y, binarizer.luminances)
        for (x in 0 until width) {
            buckets[(luminances[x].toInt() and 0xff) shr 3]++
        }
        val blackPoint = HistogramBinarizer.estimateBlackPoint(buckets)
        if (width < 3) {
            for (x in 0 until width) {
                if ((luminances[x].toInt() and 0xff) < blackPoint) {
                    result.set(x)
                }
            }
        } else {
            // Rows of 3 or more pixels test a sharpened value, (4*center - left - right) / 2, for
            // each inner pixel. With neighbors of 100 and a center of 50 the value is 0; with a
            // center of 120 it is 140. The first and last pixels are never tested, so they stay
            // clear.
            var left = luminances[0].toInt() and 0xff
            var center = luminances[1].toInt() and 0xff
            var x = 1
            while (x < width - 1) {
                val next = x + 1
                val right = luminances[next].toInt() and 0xff
                if (((center shl 2) - left - right) / 2 < blackPoint) {
                    result.set(x)
                }
                left = center
                x = next
                center = right
            }
        }
        return result
    }

    /**
     * Coefficients are stored highest degree first, so degree 0 is the last element: for [2,3,4],
     * degree 2 gives 2. A degree above getDegree() gives a negative index and throws.
     */
    fun getCoefficient(degree: Int): Int {
        val coefficients = second as IntArray
        return coefficients[coefficients.size - 1 - degree]
    }

    /**
     * The zero polynomial, stored as [0], has degree 0, the same as any constant.
     */
    fun getDegree(): Int {
        return (second as IntArray).size - 1
    }

    /**
     * Reads one preference as a Long. It returns null both when no row has this key and when the
     * stored long_value is NULL, and it must not run on the main thread. The cursor is closed and
     * the bound query released in finally, even when reading throws.
     */
    fun getLongValue(key: String): Long? {
        val query = BoundQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?")
        query.bindString(1, key)
        val database = first as Database
        database.assertNotMainThread()
        val cursor: Cursor = database.query(query)
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Checks index against workbook.sheets but reads the name from workbook.data.sheetInfos, so
     * both lists must have matching order and length. With no sheets, lastIndex is -1 and the
     * message shows "(no sheets)" instead of a range.
     */
    fun getSheetName(index: Int): String {
        val workbook = first as Workbook
        val lastIndex = workbook.sheets.size - 1
        if (index < 0 || index > lastIndex) {
            val range = StringJoin.surround(lastIndex, "(0..", ")")
            val rangeText = if (lastIndex == -1) "(no sheets)" else range
            throw IllegalArgumentException("Sheet index ($index) is out of range $rangeText")
        }
        return (workbook.data.sheetInfos[index] as SheetInfo).name
    }

    /**
     * Each ad callback here and below logs through zzo.zze, then forwards the event to the
     * MediationNativeListener in second, passing the CustomEventAdapter from first as the source
     * adapter.
     */
    override fun onAdClicked() {
        zzo.zze("Custom event adapter called onAdClicked.")
        (second as MediationNativeListener).onAdClicked(first as CustomEventAdapter)
    }

    override fun onAdClosed() {
        zzo.zze("Custom event adapter called onAdClosed.")
        (second as MediationNativeListener).onAdClosed(first as CustomEventAdapter)
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        zzo.zze("Custom event adapter called onAdFailedToLoad.")
        (second as MediationNativeListener).onAdFailedToLoad(first as CustomEventAdapter, errorCode)
    }

    override fun onAdImpression() {
        zzo.zze("Custom event adapter called onAdImpression.")
        (second as MediationNativeListener).onAdImpression(first as CustomEventAdapter)
    }

    override fun onAdLeftApplication() {
        zzo.zze("Custom event adapter called onAdLeftApplication.")
        (second as MediationNativeListener).onAdLeftApplication(first as CustomEventAdapter)
    }

    override fun onAdLoaded(mapper: UnifiedNativeAdMapper) {
        zzo.zze("Custom event adapter called onAdLoaded.")
        (second as MediationNativeListener).onAdLoaded(first as CustomEventAdapter, mapper)
    }

    override fun onAdOpened() {
        zzo.zze("Custom event adapter called onAdOpened.")
        (second as MediationNativeListener).onAdOpened(first as CustomEventAdapter)
    }

    /**
     * Returns each distinct tag of one work spec. A null id is bound as SQL NULL, and since =
     * never matches NULL in SQL, the list is then empty. The list is sized from cursor.count up
     * front, and the cursor and query are released in finally.
     */
    fun getTagsForWorkSpecId(id: String?): ArrayList<String?> {
        val query = BoundQuery.acquire(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?")
        if (id == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, id)
        }
        val database = first as Database
        database.assertNotMainThread()
        val cursor: Cursor = database.query(query)
        val list: ArrayList<String?>
        try {
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0))
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Runs the InsertAdapter insert inside a transaction, off the main thread. If insert throws,
     * setTransactionSuccessful is skipped, so endTransaction closes a transaction that was never
     * marked successful, and the exception propagates.
     */
    fun insert(entity: WorkEntity) {
        val database = first as Database
        database.assertNotMainThread()
        database.beginTransaction()
        try {
            (second as InsertAdapter).insert(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Checks only the leading coefficient. That is enough because the constructor strips leading
     * zeros, which leaves [0] as the only zero form.
     */
    fun isZero(): Boolean {
        return (second as IntArray)[0] == 0
    }

    /**
     * Scales every coefficient by scalar using field multiplication. A scalar of 0 returns
     * field.zero and 1 returns this, both without allocating.
     */
    fun multiply(scalar: Int): ConsentHelper {
        val field = first as ModulusField
        if (scalar == 0) {
            return field.zero
        }
        if (scalar == 1) {
            return this
        }
        val coefficients = second as IntArray
        val size = coefficients.size
        val product = IntArray(size)
        for (index in 0 until size) {
            product[index] = field.multiply(coefficients[index], scalar)
        }
        return ConsentHelper(field, product)
    }

    /**
     * Multiplies by convolution: term i of this and term j of other add into index i + j, giving
     * size + otherSize - 1 terms. For [1,2] times [1,3] the result is [1, 3+2, 6] = [1,5,6], with
     * each sum and product done by the field. If either operand is zero, field.zero is returned.
     */
    fun multiply(other: ConsentHelper): ConsentHelper {
        val otherField = other.first as ModulusField
        val field = first as ModulusField
        if (field != otherField) {
            throw IllegalArgumentException("ModulusPolys do not have same ModulusGF field")
        }
        if (!isZero() && !other.isZero()) {
            val coefficients = second as IntArray
            val size = coefficients.size
            val otherCoefficients = other.second as IntArray
            val otherSize = otherCoefficients.size
            val product = IntArray(size + otherSize - 1)
            for (i in 0 until size) {
                val coefficient = coefficients[i]
                for (j in 0 until otherSize) {
                    val index = i + j
                    product[index] = field.add(product[index], field.multiply(coefficient, otherCoefficients[j]))
                }
            }
            return ConsentHelper(field, product)
        }
        return field.zero
    }

    /**
     * The text depends on kind. 13 gives LoaderManager{hash in Owner{hash}}, or ends in "null}}"
     * when first is null. 14 prints the polynomial and 17 prints the binarized matrix. Every other
     * kind falls back to Any.toString.
     */
    override fun toString(): String {
        when (kind) {
            13 -> {
                val builder = StringBuilder(128)
                builder.append("LoaderManager{")
                builder.append(Integer.toHexString(System.identityHashCode(this)))
                builder.append(" in ")
                val owner = first as androidx.lifecycle.r_2?
                val text: String
                if (owner == null) {
                    text = "null"
                } else {
                    var simpleName = owner.javaClass.simpleName
                    // Anonymous classes have an empty simple name, so the part of the class name
                    // after its last dot is used instead.
                    if (simpleName.length <= 0) {
                        simpleName = owner.javaClass.name
                        val lastIndexOf = simpleName.lastIndexOf('.')
                        if (lastIndexOf > 0) {
                            simpleName = simpleName.substring(lastIndexOf + 1)
                        }
                    }
                    builder.append(simpleName)
                    builder.append('{')
                    text = Integer.toHexString(System.identityHashCode(owner))
                }
                return builder.append(text).append("}}").toString()
            }
            14 -> {
                // Terms run from the highest degree down, zero coefficients are skipped, and a
                // coefficient of 1 is omitted except on the constant: [1,0,3,5] prints "x^3 + 3x +
                // 5". A negative coefficient prints as " - " followed by its absolute value.
                val builder = StringBuilder(getDegree() * 8)
                var degree = getDegree()
                while (degree >= 0) {
                    var coefficient = getCoefficient(degree)
                    if (coefficient != 0) {
                        if (coefficient < 0) {
                            builder.append(" - ")
                            coefficient = -coefficient
                        } else if (builder.length > 0) {
                            builder.append(" + ")
                        }
                        if (degree == 0 || coefficient != 1) {
                            builder.append(coefficient)
                        }
                        if (degree != 0) {
                            if (degree == 1) {
                                builder.append('x')
                            } else {
                                builder.append("x^")
                                builder.append(degree)
                            }
                        }
                    }
                    degree--
                }
                return builder.toString()
            }
            17 -> {
                var text = ""
                // Binarization errors become an empty string, so toString never throws
                // CodeNotFoundException.
                try {
                    text = getBlackMatrix().toString()
                } catch (e: CodeNotFoundException) {
                    // an unreadable image gives an empty text
                }
                return text
            }
            else -> return super.toString()
        }
    }

    /**
     * Subtracts by adding the negation of other, with each coefficient c mapped to (929 - c) %
     * 929: 5 becomes 924, and 0 stays 0 thanks to the final % 929. Coefficients must already lie
     * in 0..928 for this to stay in range. Subtracting zero returns this unchanged.
     */
    fun subtract(other: ConsentHelper): ConsentHelper {
        val otherField = other.first as ModulusField
        if ((first as ModulusField) != otherField) {
            throw IllegalArgumentException("ModulusPolys do not have same ModulusGF field")
        }
        if (other.isZero()) {
            return this
        }
        val coefficients = other.second as IntArray
        val size = coefficients.size
        val negated = IntArray(size)
        for (index in 0 until size) {
            negated[index] = (929 - coefficients[index]) % 929
        }
        return add(ConsentHelper(other.first as ModulusField, negated))
    }

    /**
     * Builds the consent request bg from the Application in first and the ConsentDataStore in
     * second. The request carries the application ID from manifest meta-data, the stored consent
     * info, params.j, the locale tag, device and screen data, display cutouts and package details.
     * Throws ConsentException with code 3 when the manifest has no application ID.
     */
    fun buildConsentRequest(activity: BaseAppActivity, params: g1_2): bg {
        val debugDeviceIds = ArrayList<String>()
        val context: Context = first as Application
        val applicationContext = context.applicationContext
        // debugDeviceIds starts empty, so debugMode is 1 exactly when DeviceIds.isDebugBuild() is
        // true. Debug mode adds PREVIEWING_DEBUG_MESSAGES to the request's feature list.
        val debugMode = if (!DeviceIds.isDebugBuild() && !debugDeviceIds.contains(DeviceIds.hashedId(applicationContext))) 0 else 1
        val request = bg(0)
        request.c = Collections.emptyMap<Any?, Any?>()
        request.i = Collections.emptyList<Any?>()
        val applicationId: String?
        if (!TextUtils.isEmpty(null)) {
            applicationId = null
        } else {
            var metaData: BaseBundle? = null
            // A missing package entry is caught and leaves metaData null, so the application ID
            // check below then throws the ConsentException.
            try {
                metaData = context.packageManager.getApplicationInfo(context.packageName, 128).metaData
            } catch (e: PackageManager.NameNotFoundException) {
                // no meta-data to read
            }
            applicationId = metaData?.getString("com.google.android.gms.ads.APPLICATION_ID")
            if (TextUtils.isEmpty(applicationId)) {
                throw ConsentException(3,
                        "The UMP SDK requires a valid application ID in your AndroidManifest.xml through a com.google.android.gms.ads.APPLICATION_ID meta-data tag.\nExample AndroidManifest:\n    <meta-data\n        android:name=\"com.google.android.gms.ads.APPLICATION_ID\"\n        android:value=\"ca-app-pub-0000000000000000~0000000000\">")
            }
        }
        request.d = applicationId
        val debugFeatures: List<DebugFeature>
        if (debugMode == 0) {
            debugFeatures = Collections.emptyList()
        } else {
            val features = ArrayList<DebugFeature>()
            debugFeatures = features
            features.add(DebugFeature.PREVIEWING_DEBUG_MESSAGES)
        }
        request.i = debugFeatures
        request.c = (second as ConsentDataStore).getStoredInfo()
        request.b_2 = params.j
        // toLanguageTag gives a BCP 47 tag such as en-US.
        request.e = Locale.getDefault().toLanguageTag()
        val device = DeviceInfo()
        device.platform = 1
        val sdkInt = Build.VERSION.SDK_INT
        device.apiLevel = sdkInt
        device.model = Build.MODEL
        device.platform = 2
        request.a = device
        val configuration = context.resources.configuration
        context.resources.configuration
        val screen = ScreenInfo(12, false)
        screen.cutouts = Collections.emptyList<Any?>()
        screen.widthDp = configuration.screenWidthDp
        screen.heightDp = configuration.screenHeightDp
        // Screen size is taken in dp from the configuration, plus the display density, for example
        // 2.0 on a 2x screen.
        screen.density = context.resources.displayMetrics.density.toDouble()
        val cutouts: List<CutoutRect>
        // Cutouts are read only on API 28 and later, and only when the activity has a window, a
        // decor view, root insets and a display cutout; otherwise the list is empty. Null
        // rectangles are skipped.
        if (sdkInt >= 28) {
            val window = activity.window
            val view = window?.decorView
            val insets = view?.rootWindowInsets
            val cutout = insets?.displayCutout
            if (cutout != null) {
                b.t(cutout)
                val rects = ArrayList<CutoutRect>()
                for (rect in cutout.boundingRects) {
                    if (rect != null) {
                        val cutoutRect = CutoutRect()
                        cutoutRect.left = rect.left
                        cutoutRect.right = rect.right
                        cutoutRect.top = rect.top
                        cutoutRect.bottom = rect.bottom
                        rects.add(cutoutRect)
                    }
                }
                cutouts = rects
            } else {
                cutouts = Collections.emptyList()
            }
        } else {
            cutouts = Collections.emptyList()
        }
        screen.cutouts = cutouts
        request.f = screen
        // If the package lookup fails, the app version (appInfo.l) is left unset, while the
        // package name and label are still filled.
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            // version stays unset
        }
        val appInfo = s0_2(13)
        appInfo.j = context.packageName
        val applicationLabel: CharSequence? = context.packageManager.getApplicationLabel(context.applicationInfo)
        appInfo.k = applicationLabel?.toString()
        if (packageInfo != null) {
            // API 28 and later use the long version code; older versions widen the int
            // versionCode.
            appInfo.l = java.lang.Long.toString(
                    if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong())
        }
        request.g = appInfo
        val sdk = SdkInfo(21, false)
        sdk.version = "3.1.0"
        request.h = sdk
        return request
    }

    /**
     * kind 8: wraps index in a ShortRecord with no entries. toShort keeps only the low 16 bits, so
     * 70000 becomes 4464.
     */
    constructor(index: Int) {
        this.kind = 8
        val record = ShortRecord(0)
        record.value = index.toShort()
        record.flagged = false
        first = record
        second = arrayOfNulls<RecordEntry>(0)
    }

    override fun onAdFailedToLoad(error: AdError) {
        zzo.zze("Custom event adapter called onAdFailedToLoad.")
        (second as MediationNativeListener).onAdFailedToLoad(first as CustomEventAdapter, error)
    }

    /**
     * kind 19 stores an empty SparseIntArray with the default GlyphConfig. Any other kind stores
     * an ObjectPool in first and leaves second null.
     */
    constructor(kind: Int, marker: Byte) {
        this.kind = kind
        when (kind) {
            19 -> {
                val config = GlyphConfig.DEFAULT
                first = SparseIntArray()
                second = config
            }
            else -> first = ObjectPool('\u0000', 10)
        }
    }

    /**
     * kind 0: second gets the single-thread executor that getAppSetIdInfo uses. A separate
     * scheduler runs KindRunnable(17, this) at once and then every 86400 seconds, which is one
     * day; the scheduler is not kept in any field.
     */
    constructor(context: Context) {
        kind = 0
        val scheduler = Executors.newSingleThreadScheduledExecutor()
        second = Executors.newSingleThreadExecutor()
        first = context
        scheduler.scheduleAtFixedRate(KindRunnable(17, this), 0L, 86400L, TimeUnit.SECONDS)
    }

    /**
     * kind 1: attaches an EditTextWatcher and installs the shared WatcherEditableFactory on the
     * EditText. The factory is created once per process, with double-checked locking on
     * WatcherEditableFactory.LOCK. If loading the DynamicLayout ChangeWatcher class fails,
     * watcherClass simply stays unset.
     */
    constructor(editText: EditText) {
        kind = 1
        first = editText
        val watcher = EditTextWatcher(editText)
        second = watcher
        editText.addTextChangedListener(watcher)
        if (WatcherEditableFactory.instance == null) {
            synchronized(WatcherEditableFactory.LOCK) {
                if (WatcherEditableFactory.instance == null) {
                    val factory = WatcherEditableFactory()
                    try {
                        WatcherEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout\$ChangeWatcher", false,
                                WatcherEditableFactory::class.java.classLoader)
                    } catch (e: Throwable) {
                        // the watcher class is optional
                    }
                    WatcherEditableFactory.instance = factory
                }
            }
        }
        editText.setEditableFactory(WatcherEditableFactory.instance)
    }

    /**
     * kind 2: keeps owner in second and key in first.
     */
    constructor(owner: f_2, key: String, callback: ResultHandler) {
        kind = 2
        second = owner
        first = key
    }

    /**
     * kind 13: looks up the LoaderStore in the store's map under
     * androidx.lifecycle.ViewModelProvider.DefaultKey plus the class's canonical name, and reuses
     * it if one exists. Otherwise a new one is put under that key, and a() is called on any model
     * it replaced. A class with no canonical name throws IllegalArgumentException.
     */
    constructor(owner: androidx.lifecycle.r_2, store: n0_2) {
        kind = 13
        first = owner
        val defaultExtras = EmptyExtras.instance
        val canonicalName = LoaderStore::class.java.canonicalName
                ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName"
        val modelClass = LoaderStore::class.java
        val models = store.a
        var model = models[key] as l0_2?
        if (!modelClass.isInstance(model)) {
            val extras: MutableMap<Any?, Any?> = LinkedHashMap()
            extras.putAll(defaultExtras.map)
            extras[m0_2.b] = key
            model = try {
                LoaderStore()
            } catch (e: AbstractMethodError) {
                LoaderStore()
            }
            val previous = models.put(key, model) as l0_2?
            previous?.a()
        }
        second = model as LoaderStore
    }

    /**
     * kind 4: puts two empty lists in first and second, and constructs a p_2 with this helper.
     */
    constructor(callback: p_2) {
        kind = 4
        ObjectPool(30, 2)
        first = ArrayList<Any?>()
        second = ArrayList<Any?>()
        p_2(this)
    }

    /**
     * Stores the database. Kind 21 pairs it with an InsertAdapter built with 6, and every other
     * kind with one built with 1. insert and the query methods rely on this layout.
     */
    constructor(database: Database, kind: Int) {
        this.kind = kind
        first = database
        when (kind) {
            21 -> second = InsertAdapter(database, 6)
            else -> second = InsertAdapter(database, 1)
        }
    }

    /**
     * kind 17: second starts null, so the first getBlackMatrix call does the binarization.
     */
    constructor(binarizer: HistogramBinarizer) {
        kind = 17
        first = binarizer
    }

    /**
     * Generic form for any kind: stores both values as given.
     */
    constructor(firstValue: Any?, kind: Int, secondValue: Any?) {
        this.kind = kind
        first = firstValue
        second = secondValue
    }

    /**
     * Same as the three-argument constructor, with the two values in the opposite parameter order;
     * swapped does not change what is stored.
     */
    constructor(secondValue: Any?, firstValue: Any?, kind: Int, swapped: Boolean) {
        this.kind = kind
        second = secondValue
        first = firstValue
    }

    /**
     * kind 18: first is null and the string is kept in second.
     */
    constructor(value: String) {
        kind = 18
        first = null
        second = value
    }

    /**
     * kind 12: keeps the workbook and its data, the two objects getSheetName reads.
     */
    constructor(workbook: Workbook) {
        kind = 12
        first = workbook
        second = workbook.data
    }

    /**
     * kind 14 polynomial. An empty array throws IllegalArgumentException. Leading zeros are
     * stripped so isZero and getDegree can trust the first element: [0,0,3,1] becomes [3,1] and
     * [0,0,0] becomes [0]. When no stripping is needed, the caller's own array is stored, not a
     * copy.
     */
    constructor(field: ModulusField, coefficients: IntArray) {
        this.kind = 14
        if (coefficients.size == 0) {
            throw IllegalArgumentException()
        }
        first = field
        val length = coefficients.size
        // Scanning starts at 1 because this branch is entered only when index 0 is already zero.
        var firstNonZero = 1
        if (length > 1 && coefficients[0] == 0) {
            // strip leading zero coefficients
            while (firstNonZero < length && coefficients[firstNonZero] == 0) {
                firstNonZero++
            }
            if (firstNonZero == length) {
                second = intArrayOf(0)
            } else {
                val trimmedLength = length - firstNonZero
                val trimmed = IntArray(trimmedLength)
                second = trimmed
                System.arraycopy(coefficients, firstNonZero, trimmed, 0, trimmedLength)
            }
        } else {
            second = coefficients
        }
    }

    companion object {
        /**
         * A single shared, nullable ConsentHelper; nothing here sets it.
         */
        @JvmField
        var instance: ConsentHelper? = null

        @JvmStatic
        fun getAppSetIdPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences("app_set_id_storage", 0)
        }

        @JvmStatic
        @Throws(AppSetIdStoreException::class)
        fun updateLastUsedTime(context: Context) {
            val preferences = getAppSetIdPreferences(context)
            val currentTimeMillis = System.currentTimeMillis()
            if (!preferences.edit().putLong("app_set_id_last_used_time", currentTimeMillis).commit()) {
                val packageName = "${context.packageName}"
                Log.e("AppSet", "Failed to store app set ID last used time for App $packageName")
                throw AppSetIdStoreException("Failed to store the app set ID last used time.")
            }
        }
    }
}
