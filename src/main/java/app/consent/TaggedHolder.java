/*
 * Bundles many unrelated helpers into one class whose two fields, payload and owner, are
 * reinterpreted according to the constructor used. The roles are barcode geometry over a BitMatrix
 * (grid sampling, Bresenham line walks, alignment-pattern search), Reed-Solomon encoding,
 * work-dependency SQL queries, fragment lifecycle forwarding, action-mode and ad-banner callback
 * forwarding, consent loading, result-state publishing, status fan-out to completion sources,
 * recycler lookups over a position range, and ViewPager inset merging. No method checks kind; each
 * casts payload and owner to the types its matching constructor stores, so calling it on an
 * instance built another way fails at the first cast or field access. The three static helpers use
 * no instance state.
 */
package app.consent;

import actionmode.ActionMode;
import actionmode.ActionModeCallback;

import adload.LoadCallback;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;

import androidx.appcompat.app.v_2;
import androidx.fragment.app.d0_2;
import androidx.lifecycle.x_2;
import androidx.recyclerview.widget.i0_2;
import androidx.recyclerview.widget.j0_2;
import androidx.viewpager.widget.ViewPager;

import api.StatusException;

import app.usb.UsbDeviceEntry;
import app.usb.UsbDeviceTracker;

import appset.MenuCallback;

import arch.MainThreadExecutor;

import barcode.NotFoundException;
import barcode.ResultPoint;

import checks.Preconditions;

import collection.KeyedStore;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.ads.r7;
import com.google.android.gms.internal.ads.t7;
import com.google.android.gms.internal.ads.wq;
import com.gallalio.android.UVCCamera.Size;
import com.gallalio.android.UVCCamera.UVCCamera;
import com.gallalio.android.valtetix.scanner.ScannerActivity;

import config.Config;

import database.Database;
import database.SqlStatement;

import datamatrix.TransitionCount;

import decoder.ResultPointCollector;

import detector.Decoder;

import dispatch.ArgRunnable;
import dispatch.ExecuteRunnable;
import dispatch.MessageEvent;
import dispatch.TypeRunnable;

import execution.WorkExecutor;

import futures.ResultDispatcher;

import mathutil.MathUtils;

import matrix.BitMatrix;
import matrix.PerspectiveTransform;

import menu.MenuModel;

import messaging.MessageTarget;

import operation.ErrorState;
import operation.ResultSource;
import operation.SuccessState;

import qrcode.AlignmentFinder;
import qrcode.AlignmentPattern;

import reedsolomon.GenericGF;
import reedsolomon.GenericGFPoly;

import rows.Range;

import sqlite.Binder;

import state.ResultState;

import support.ConsentOptions;
import support.ObjectPool;

import tasks.CompletionSource;
import tasks.ContinuationEntry;
import tasks.ResultFuture;
import tasks.TaskExecutors;

import text.TextFormatter;

import ui.ToastHelper;

import view.InsetsListener;
import view.InsetsRequester;
import view.ViewAnimation;
import view.ViewSupport;
import view.WindowInsetsWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements several callback interfaces at once, and each interface's methods work only on
 * instances whose constructor stored the matching objects, e.g. the action-mode methods read owner
 * as the androidx.appcompat.app.i0_2 that the kind 2 constructor stores.
 */
public class TaggedHolder implements MenuCallback, ActionModeCallback, r7, CustomEventBannerListener, InsetsListener, ResultSource {
    // Selects which of the roles below this instance plays.
    public final int kind;
    /**
     * Primary role object whose runtime type follows the constructor, e.g. a BitMatrix for the
     * barcode methods, a Database for the SQL queries, an int[] for kind 17, or a scratch Rect for
     * the ViewPager role.
     */
    public final Object payload;
    /**
     * Secondary role object, also cast per method: the i0_2[] slot array for the range role, the
     * fragment for the dispatch methods, the generator cache for Reed-Solomon encoding. The kind
     * 18 constructor leaves it null.
     */
    public Object owner;

    /**
     * Kind 14 pairs an x_2 with a ResultDispatcher for setResultState; kind 16 creates the two
     * synchronized weak-keyed maps that notifyStatus copies; any other value gets an ObjectPool
     * built with 10 and a KeyedStore. Weak keys let an entry drop once nothing else references its
     * key.
     */
    public TaggedHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 14:
                payload = new x_2();
                owner = new ResultDispatcher();
                // Runs after both fields are set because setResultState reads payload as the x_2
                // and owner as the dispatcher; the initial state goes through the same publish
                // path as later ones.
                setResultState(ResultSource.RUNNING);
                return;
            case 16:
                payload = Collections.synchronizedMap(new WeakHashMap<>());
                owner = Collections.synchronizedMap(new WeakHashMap<>());
                return;
            default:
                payload = new ObjectPool(10);
                owner = new KeyedStore();
                return;
        }
    }
    /**
     * Counts how often each point is seen: a missing key stores 1 and an existing count n becomes
     * n + 1, so three calls with the same point leave 3.
     */
    static public void incrementCount(HashMap<ResultPoint, Integer> table, ResultPoint point) {
        Integer value = table.get(point);
        table.put(point, value == null ? 1 : value + 1);
    }
    /**
     * Maps module-center space, where the first center sits at 0.5 and the last at dimension - 0.5
     * (dimensionX 10 gives x from 0.5 to 9.5), onto the four image corners, then samples a
     * dimensionX by dimensionY grid. The source corners run top-left, top-right, bottom-right,
     * bottom-left, so the image points are passed in that order even though the parameters arrive
     * as topLeft, bottomLeft, bottomRight, topRight.
     */
    public static BitMatrix sampleGrid(BitMatrix image, ResultPoint topLeft, ResultPoint bottomLeft, ResultPoint bottomRight, ResultPoint topRight, int dimensionX, int dimensionY) throws NotFoundException {
        float maxX = dimensionX - 0.5f;
        float maxY = dimensionY - 0.5f;
        return ResultState.sampleGrid(image, dimensionX, dimensionY,
                PerspectiveTransform.quadrilateralToQuadrilateral(0.5f, 0.5f, maxX, 0.5f, maxX, maxY, 0.5f, maxY,
                        topLeft.x, topLeft.y, topRight.x, topRight.y, bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y));
    }
    /**
     * Euclidean distance rounded to an int through MathUtils.round; points (0,0) and (3,4) give 5.
     */
    public static int distance(ResultPoint a, ResultPoint b) {
        return MathUtils
                .round(ResultPoint.distance(a, b));
    }
    /**
     * Kind 19 collects strings for toString. The listener must be non-null; toString uses its
     * simple class name as the prefix.
     */
    public TaggedHolder(Object listener) {
        kind = 19;
        Preconditions.checkNotNull(listener);
        owner = listener;
        payload = new ArrayList<>();
    }
    /**
     * Reads owner as a Handler and payload as a MessageTarget, so the instance must come from the
     * three-argument constructor with those objects. Type 0 posts a runnable that also carries
     * update.arg; any other type posts one carrying only the type. Both run later on the Handler's
     * thread, not inside this call.
     */
    public void postMessage(MessageEvent update) {
        int msgType = update.type;
        Handler handler = (Handler) owner;
        MessageTarget eventListener = (MessageTarget) payload;
        if (msgType == 0) {
            handler.post(new ArgRunnable(eventListener, msgType, update.arg));
        } else {
            handler.post(new TypeRunnable(eventListener, msgType));
        }
    }
    /**
     * Copies the range and allocates one slot per position with both ends included: min 5 and max
     * 9 give 5 slots, indexed 0 to 4 through toRelativeIndex.
     */
    public TaggedHolder(Range range) {
        kind = 13;
        payload = new Range(range);
        owner = new i0_2[range.max - range.min + 1];
    }
    /**
     * Maps an absolute position to its slot, e.g. position 7 with min 5 gives 2. Nothing checks
     * bounds, so a position outside the range yields an index that makes the array access throw.
     */
    public int toRelativeIndex(int pos) {
        return pos - ((Range) payload).min;
    }
    /**
     * Returns the item in the position's own slot, or else the nearest filled slot up to 4 away,
     * trying the lower neighbor before the higher one at each distance. Example: position maps to
     * slot 2, slots 2 and 1 are empty and slot 3 is filled, so distance 1 checks slot 1, then slot
     * 3, and returns slot 3's item. Neighbors past either end are skipped, and null comes back
     * when nothing within 4 is filled.
     */
    public i0_2 findNearestRecyclerItem(int pos) {
        int rpos = toRelativeIndex(pos);
        i0_2 nearest = ((i0_2[]) owner)[rpos];
        if (nearest != null) return nearest;
        for (int i = 1; i < 5; i++) {
            if (toRelativeIndex(pos) - i >= 0) {
                nearest = ((i0_2[]) owner)[toRelativeIndex(pos) - i];
                if (nearest != null) {
                    return nearest;
                }
            }
            if (toRelativeIndex(pos) + i < ((i0_2[]) owner).length) {
                nearest = ((i0_2[]) owner)[toRelativeIndex(pos) + i];
                if (nearest != null) {
                    return nearest;
                }
            }
        }
        return null;
    }
    /**
     * Kind 19 renders the owner's simple class name with the collected strings in braces, and kind
     * 13 renders one line per slot; other kinds fall back to Object.toString.
     */
    @Override
    public String toString() {
        switch(kind) {
            case 19:
                StringBuilder result = new StringBuilder(100);
                result.append(owner.getClass().getSimpleName());
                result.append('{');
                ArrayList<String> does = (ArrayList<String>) payload;
                int size = does.size();
                for (int i = 0; i < size; i++) {
                    result.append(does.get(i));
                    // A separator goes only between entries, so an empty list renders as Name{}
                    // and a single entry has no trailing comma.
                    if (i < size - 1) {
                        result.append(", ");
                    }
                }
                result.append('}');
                return result.toString();
            case 13:
                // try-with-resources closes the Formatter after its text has been read. Each row
                // starts with the slot index padded to three characters; an empty slot prints
                // blanks around the bar and a filled one prints the item's f and e.
                try (Formatter formatter = new Formatter()) {
                    int i = 0;
                    for (i0_2 item: (i0_2[]) owner) {
                        if (item == null) {
                            formatter.format("%3d:    |   %n", i++);
                        } else {
                            formatter.format("%3d: %3d|%3d%n", i++, item.f, item.e);
                        }
                    }
                    return formatter.toString();
                }
        }
        return super.toString();
    }
    /**
     * Lifecycle forwarding for the fragment role (kind 3). The event goes on through v.l().l with
     * true only when the fragment's v is non-null, and every dispatch method below follows this
     * shape for its own event.
     */
    public void dispatchCreate(boolean includeTransitiveChildren) {
        if (((d0_2) owner).v != null) {
            ((d0_2) owner).v.l().l.dispatchCreate(true);
        }
        // CopyOnWriteArrayList iterators walk a snapshot, so entries registered while this runs
        // are not visited in this pass.
        Iterator<Object> iterator = ((CopyOnWriteArrayList<Object>) payload).iterator();
        if (iterator.hasNext()) {
            TextFormatter.unsupported(iterator.next());
            throw null;
        }
    }
    public void dispatchActivityCreated(boolean includeTransitiveChildren) {
        {
            Context context = ((d0_2) owner).t.w;
        }
        if (((d0_2) owner).v != null) {
            ((d0_2) owner).v.l().l.dispatchActivityCreated(true);
        }
        Iterator<Object> iterator = ((CopyOnWriteArrayList<Object>) payload).iterator();
        if (iterator.hasNext()) {
            TextFormatter.unsupported(iterator.next());
            throw null;
        }
    }
    public void dispatchStart(boolean includeTransitiveChildren) {
        if (((d0_2) owner).v != null) {
            ((d0_2) owner).v.l().l.dispatchStart(true);
        }
        Iterator<Object> iterator = ((CopyOnWriteArrayList<Object>) payload).iterator();
        if (iterator.hasNext()) {
            TextFormatter.unsupported(iterator.next());
            throw null;
        }
    }
    public void dispatchResume(boolean includeTransitiveChildren) {
        if (((d0_2) owner).v != null) {
            ((d0_2) owner).v.l().l.dispatchResume(true);
        }
        Iterator<Object> iterator = ((CopyOnWriteArrayList<Object>) payload).iterator();
        if (iterator.hasNext()) {
            TextFormatter.unsupported(iterator.next());
            throw null;
        }
    }
    public void dispatchPause(boolean includeTransitiveChildren) {
        if (((d0_2) owner).v != null) {
            ((d0_2) owner).v.l().l.dispatchPause(true);
        }
        Iterator<Object> iterator = ((CopyOnWriteArrayList<Object>) payload).iterator();
        if (iterator.hasNext()) {
            TextFormatter.unsupported(iterator.next());
            throw null;
        }
    }
    public void dispatchStop(boolean includeTransitiveChildren) {
        if (((d0_2) owner).v != null) {
            ((d0_2) owner).v.l().l.dispatchStop(true);
        }
        Iterator<Object> iterator = ((CopyOnWriteArrayList<Object>) payload).iterator();
        if (iterator.hasNext()) {
            TextFormatter.unsupported(iterator.next());
            throw null;
        }
    }
    public void dispatchDestroyView(boolean includeTransitiveChildren) {
        {
            Context context = ((d0_2) owner).t.w;
        }
        if (((d0_2) owner).v != null) {
            ((d0_2) owner).v.l().l.dispatchDestroyView(true);
        }
        Iterator<Object> iterator = ((CopyOnWriteArrayList<Object>) payload).iterator();
        if (iterator.hasNext()) {
            TextFormatter.unsupported(iterator.next());
            throw null;
        }
    }
    public void dispatchDestroy(boolean includeTransitiveChildren) {
        if (((d0_2) owner).v != null) {
            ((d0_2) owner).v.l().l.dispatchDestroy(true);
        }
        Iterator<Object> iterator = ((CopyOnWriteArrayList<Object>) payload).iterator();
        if (iterator.hasNext()) {
            TextFormatter.unsupported(iterator.next());
            throw null;
        }
    }
    public void dispatchConfigurationChanged(boolean includeTransitiveChildren) {
        if (((d0_2) owner).v != null) {
            ((d0_2) owner).v.l().l.dispatchConfigurationChanged(true);
        }
        Iterator<Object> iterator = ((CopyOnWriteArrayList<Object>) payload).iterator();
        if (iterator.hasNext()) {
            TextFormatter.unsupported(iterator.next());
            throw null;
        }
    }
    public void dispatchLowMemory(boolean includeTransitiveChildren) {
        if (((d0_2) owner).v != null) {
            ((d0_2) owner).v.l().l.dispatchLowMemory(true);
        }
        Iterator<Object> iterator = ((CopyOnWriteArrayList<Object>) payload).iterator();
        if (iterator.hasNext()) {
            TextFormatter.unsupported(iterator.next());
            throw null;
        }
    }
    public void dispatchMultiWindowChanged(boolean includeTransitiveChildren) {
        if (((d0_2) owner).v != null) {
            ((d0_2) owner).v.l().l.dispatchMultiWindowChanged(true);
        }
        Iterator<Object> iterator = ((CopyOnWriteArrayList<Object>) payload).iterator();
        if (iterator.hasNext()) {
            TextFormatter.unsupported(iterator.next());
            throw null;
        }
    }
    public void dispatchPictureInPictureChanged(boolean includeTransitiveChildren) {
        if (((d0_2) owner).v != null) {
            ((d0_2) owner).v.l().l.dispatchPictureInPictureChanged(true);
        }
        Iterator<Object> iterator = ((CopyOnWriteArrayList<Object>) payload).iterator();
        if (iterator.hasNext()) {
            TextFormatter.unsupported(iterator.next());
            throw null;
        }
    }
    public void dispatchPrimaryNavigationChanged(boolean includeTransitiveChildren) {
        if (((d0_2) owner).v != null) {
            ((d0_2) owner).v.l().l.dispatchPrimaryNavigationChanged(true);
        }
        Iterator<Object> iterator = ((CopyOnWriteArrayList<Object>) payload).iterator();
        if (iterator.hasNext()) {
            TextFormatter.unsupported(iterator.next());
            throw null;
        }
    }
    /**
     * Bounds test against the matrix: x may run from 0 to width - 1, but y must be strictly
     * positive, so a point on row 0 counts as outside.
     */
    public boolean isInsideMatrix(ResultPoint p) {
        return p.x >= 0 && p.x < ((BitMatrix) payload).width && p.y > 0 && p.y < ((BitMatrix) payload).height;
    }
    /**
     * Consent role (kind 0): payload is a request built with the default options and owner is the
     * process-wide ConsentHelper.
     */
    public TaggedHolder(Context context) {
        kind = 0;
        ConsentOptions callback = ConsentOptions.DEFAULT;
        payload = new ConsentRequest(context, callback);
        ConsentHelper helper;
        // Locking on the class makes the null check and the creation one step, so two concurrent
        // constructors cannot both create a helper. It is built from the application context,
        // which outlives any single activity passed in.
        synchronized (ConsentHelper.class) {
            if (ConsentHelper.instance == null) {
                ConsentHelper.instance = new ConsentHelper(context.getApplicationContext());
            }
            helper = ConsentHelper.instance;
        }
        owner = helper;
    }
    /**
     * Starts the request's load, queues a continuation (ExecuteRunnable with 14 and this) on the
     * main-thread executor, and returns a new future handed to that continuation entry rather than
     * the load task itself.
     */
    @Override
    public ResultFuture requestInfo() {
        ResultFuture task = ((ConsentRequest) payload).load();
        ExecuteRunnable continuation = new ExecuteRunnable(14, this);
        WorkExecutor executor = TaskExecutors.MAIN;
        ResultFuture result = new ResultFuture();
        ContinuationEntry entry = new ContinuationEntry(executor, continuation, result, 1);
        task.queue.add(entry);
        task.flush();
        return result;
    }
    /**
     * SQL role: payload is the Database read by getDependentWorkIds and
     * hasUnfinishedPrerequisites; kind 21 builds its Binder with 3, any other kind with 0.
     */
    public TaggedHolder(Database db, int kind) {
        this.kind = kind;
        payload = db;
        switch (kind) {
            case 21:
                owner = new Binder(db, 3);
                return;
            default:
                owner = new Binder(db, 0);
                return;
        }
    }
    // Walks the line with Bresenham's algorithm and measures the run until the second color change.
    public float lineDistance(int x1, int y1, int x2, int y2) {
        // Walks along the longer axis: for a steep line x and y are swapped here and swapped back
        // at each pixel read, so one loop covers every slope.
        final boolean steep = Math.abs(y2 - y1) > Math.abs(x2 - x1);
        int val1 = steep ? y1 : x1;
        int val2 = steep ? x1 : y1;
        int val3 = steep ? y2 : x2;
        int val4 = steep ? x2 : y2;
        int dx = Math.abs(val3 - val1);
        int dy = Math.abs(val4 - val2);
        // The error term starts at minus half the major delta, so the minor coordinate steps once
        // the accumulated minor delta passes the halfway point.
        int error = -dx / 2;
        // yStep is the per-iteration step of the loop variable x and xStep is the step of y; the
        // end test uses val3 + yStep so the final pixel val3 is included.
        final int yStep = val1 < val3 ? 1 : -1;
        final int xStep = val2 < val4 ? 1 : -1;
        int y = val2;
        int state = 0;
        for (int x = val1; x != val3 + yStep; x += yStep) {
            final int realX = steep ? y : x;
            final int realY = steep ? x : y;
            // Parsed as (state == 1) == pixel: in states 0 and 2 it holds on a white pixel, in
            // state 1 on a black one. The state therefore advances at the first white pixel, then
            // at the next black one, and the method returns at the white pixel that follows.
            if (state == 1 == ((BitMatrix) payload).get(realX, realY)) {
                if (state == 2) {
                    // The distance is taken in the swapped frame, which has the same length as in
                    // the image frame.
                    return (float) Math.sqrt((x - val1) * (x - val1) + (y - val2) * (y - val2));
                }
                state++;
            }
            error += dy;
            if (error > 0) {
                // Stops once the minor coordinate has reached its end value, even if x has not.
                if (y == val4) {
                    break;
                }
                y += xStep;
                error -= dx;
            }
        }
        // Ending in state 2 means the last black run reached the end point; the distance is then
        // measured one step past it, so a horizontal walk from x 0 to 10 returns 11.
        if (state == 2) {
            return (float) Math.sqrt((val3 + yStep - val1) * (val3 + yStep - val1) + (val4 - val2) * (val4 - val2));
        }
        // NaN marks a walk that never reached the second black run; patternScore treats it as a
        // missing side.
        return Float.NaN;
    }
    /**
     * Measures from the start toward the target, then along the mirrored direction through the
     * same start, shortened to stay inside the matrix, and returns the sum of both distances minus
     * 1.
     */
    public float sideScore(int fromX, int fromY, int toX, int toY) {
        final float result = lineDistance(fromX, fromY, toX, toY);
        // Mirrors the target's x about the start: from 10 to 20 gives 0. Off the left edge, scale
        // is the fraction that still fits, e.g. from 3 to 10 mirrors to -4, giving scale 3/7 and x
        // 0; off the right edge it clips to width - 1 the same way.
        int otherToX = fromX - (toX - fromX);
        int otherToY = 0;
        float scale;
        if (otherToX < 0) {
            scale = (float) fromX / (fromX - otherToX);
            otherToX = 0;
        } else if (otherToX >= ((BitMatrix) payload).width) {
            scale = (float) (((BitMatrix) payload).width - 1 - fromX) / (otherToX - fromX);
            otherToX = ((BitMatrix) payload).width - 1;
        } else {
            scale = 1.0f;
        }
        // The mirrored y uses the x scale so the back line keeps its direction after clipping x.
        // If y still leaves the matrix, scaleY shortens the x offset instead and y is pinned to 0
        // or height - 1; otherwise the projected y is used as is.
        int projectedY = (int) (fromY - (toY - fromY) * scale);
        float scaleY;
        if (projectedY < 0) {
            scaleY = (float) fromY / (fromY - projectedY);
        } else if (projectedY >= ((BitMatrix) payload).height) {
            scaleY = (float) (((BitMatrix) payload).height - 1 - fromY) / (projectedY - fromY);
            otherToY = ((BitMatrix) payload).height - 1;
        } else {
            otherToY = projectedY;
            scaleY = 1.0f;
        }
        return lineDistance(fromX, fromY, (int) ((otherToX - fromX) * scaleY + fromX), otherToY) + result - 1.0f;
    }

    /**
     * Two-stop role (kind 17): colors at positions 0 and 1.
     */
    public TaggedHolder(int startColor, int endColor) {
        kind = 17;
        payload = new int[]{startColor, endColor};
        owner = new float[]{0.0f, 1.0f};
    }
    /**
     * Three stops, with the middle one at 0.5.
     */
    public TaggedHolder(int startColor, int centerColor, int endColor) {
        kind = 17;
        payload = new int[]{startColor, centerColor, endColor};
        owner = new float[]{0.0f, 0.5f, 1.0f};
    }
    /**
     * Barcode-image role: kind 18 keeps only the matrix and leaves owner null; any other kind also
     * builds a Decoder over it, whose constructor may throw NotFoundException.
     */
    public TaggedHolder(BitMatrix image, int kind) throws NotFoundException {
        this.kind = kind;
        switch (kind) {
            case 18:
                payload = image;
                return;
            default:
                payload = image;
                owner = new Decoder(image);
                return;
        }
    }
    /**
     * Counts color changes along a Bresenham walk from p0 toward p1; coordinates are truncated to
     * ints and the end pixel itself is not read. The first pixel read in the loop is the start
     * pixel, so it never counts: pixels black, black, white, white, black before p1 give 2.
     */
    public TransitionCount countEdgeTransitions(ResultPoint p0, ResultPoint p1) {
        int x0 = (int) (p0.x);
        int y0 = (int) (p0.y);
        int x1 = (int) (p1.x);
        int y1 = (int) (p1.y);
        final boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);
        // For steep lines the axes are swapped so x runs along the longer axis; each read swaps
        // them back.
        if (steep) {
            int temp = x0;
            x0 = y0;
            y0 = temp;

            temp = x1;
            x1 = y1;
            y1 = temp;
        }

        final int deltaX = Math.abs(x1 - x0);
        final int deltaY = Math.abs(y1 - y0);

        int error = -deltaX / 2;
        final int yStep = y0 < y1 ? 1 : -1;
        final int xStep = x0 < x1 ? 1 : -1;
        boolean currentPixel = ((BitMatrix) payload).get(steep ? y0 : x0, steep ? x0 : y0);

        int transitions = 0;
        for (int x = x0, y = y0; x != x1; x += xStep) {
            final boolean realPixel = ((BitMatrix) payload).get(steep ? y : x, steep ? x : y);
            if (realPixel != currentPixel) {
                transitions++;
                currentPixel = realPixel;
            }
            error += deltaY;
            if (error > 0) {
                // Ends early once y reaches its end value.
                if (y == y1) {
                    break;
                }
                y += yStep;
                error -= deltaX;
            }
        }

        return new TransitionCount(p0, p1, transitions);
    }
    /**
     * Averages the two directional side scores and divides by 7; if one direction is NaN the other
     * is used alone and also divided by 7, keeping one-sided and two-sided results on the same
     * scale. Both NaN gives NaN.
     */
    public float patternScore(ResultPoint topLeft, ResultPoint bottomRight) {
        final float score1 = sideScore((int) topLeft.x, (int) topLeft.y, (int) bottomRight.x, (int) bottomRight.y);
        final float score2 = sideScore((int) bottomRight.x, (int) bottomRight.y, (int) topLeft.x, (int) topLeft.y);
        if (Float.isNaN(score1)) return score2 / 7.0f;
        if (Float.isNaN(score2)) return score1 / 7.0f;
        return (score1 + score2) / 14.0f;
    }
    /**
     * Builds kind 17 stops from parallel lists; the size of xPoints sets both array lengths, so
     * yPoints needs at least that many entries, and a null entry in either fails on unboxing.
     */
    public TaggedHolder(ArrayList<Integer> xPoints, ArrayList<Float> yPoints) {
        kind = 17;
        int size=  xPoints.size();
        payload = new int[size];
        owner = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) payload)[i] = xPoints.get(i);
            ((float[]) owner)[i] = yPoints.get(i);
        }
    }
    /**
     * Fragment role (kind 3) used by the dispatch methods: owner is the fragment and payload
     * starts as an empty copy-on-write list.
     */
    public TaggedHolder(d0_2 fragment) {
        kind = 3;
        payload = new CopyOnWriteArrayList<>();
        owner = fragment;
    }
    /**
     * View-bounds role (kind 4) used by findViewWithinBounds; the i0_2 is created once with b at 0
     * and reused across calls.
     */
    public TaggedHolder(j0_2 callback) {
        kind = 4;
        payload = callback;
        i0_2 boundFlags = new i0_2();
        boundFlags.b = 0;
        owner = boundFlags;
    }
    /**
     * Reed-Solomon role (kind 5). The generator cache starts with the constant polynomial 1, so
     * entry d holds the generator of degree d as encodeErrorCorrection grows it.
     */
    public TaggedHolder(GenericGF field) {
        kind = 5;
        payload = field;
        ArrayList<GenericGFPoly> cachedGenerators = new ArrayList<>();
        owner = cachedGenerators;
        cachedGenerators.add(new GenericGFPoly(field, new int[]{1}));
    }
    /**
     * Action-mode callbacks delegate to the callback in payload; handle passes both arguments
     * unchanged and returns its answer.
     */
    @Override
    public boolean handle(ActionMode mMessage, MenuItem mMenuItem) {
        return ((ActionModeCallback) payload).handle(mMessage, mMenuItem);
    }
    /**
     * Walks child positions from fromPosition toward toPosition, excluding toPosition, copying the
     * callback's d() and a() and the child's b(child) and e(child) into the shared i0_2 each time.
     * Returns the first child for which a() holds under the preferred flags; failing that, the
     * last child that passed under the acceptable flags, since each match overwrites the earlier
     * one. A zero flag skips that test, and equal positions return null.
     */
    public View findViewWithinBounds(int fromPosition, int toPosition, int preferredBoundsFlag, int acceptableBoundsFlag) {
        final int myStart = ((j0_2) payload).d();
        final int myEnd = ((j0_2) payload).a();
        // Steps by -1 when toPosition lies below fromPosition, so the scan works in either
        // direction.
        final int next = toPosition > fromPosition ? 1 : -1;
        View invalidMatch = null;
        for (int i = fromPosition; i != toPosition; i += next) {
            final View child = ((j0_2) payload).c(i);
            int cStart = ((j0_2) payload).b(child);
            int cEnd = ((j0_2) payload).e(child);
            ((i0_2) owner).c = myStart;
            ((i0_2) owner).d = myEnd;
            ((i0_2) owner).e = cStart;
            ((i0_2) owner).f = cEnd;
            if (preferredBoundsFlag != 0) {
                ((i0_2) owner).b = preferredBoundsFlag;
                if (((i0_2) owner).a()) {
                    return child;
                }
            }
            if (acceptableBoundsFlag != 0) {
                ((i0_2) owner).b = acceptableBoundsFlag;
                if (((i0_2) owner).a()) {
                    invalidMatch = child;
                }
            }
        }
        return invalidMatch;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, MenuModel mode) {
        return ((ActionModeCallback) payload).onPrepareActionMode(actionMode, mode);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        InsetsRequester.requestInsets(((androidx.appcompat.app.i0_2) owner).I);
        return ((ActionModeCallback) payload).onCreateActionMode(actionMode, menu);
    }

    /**
     * Lets the wrapped callback finish first, then updates the delegate: removes F from the decor
     * view when E is set, fades D to transparent, clears C, requests insets again and calls J().
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        ((ActionModeCallback) payload).onDestroyActionMode(mode);
        if (((androidx.appcompat.app.i0_2) owner).E != null) {
            ((androidx.appcompat.app.i0_2) owner).t.getDecorView().removeCallbacks(((androidx.appcompat.app.i0_2) owner).F);
        }
        if (((androidx.appcompat.app.i0_2) owner).D != null) {
            // Only one animation is tracked in G, so a running one is cancelled before G is
            // replaced by the new fade.
            ViewAnimation currentAnimation = ((androidx.appcompat.app.i0_2) owner).G;
            if (currentAnimation != null) {
                currentAnimation.cancel();
            }
            ViewAnimation animate = ViewSupport.animate(((androidx.appcompat.app.i0_2) owner).D);
            animate.alpha(0.0f);
            ((androidx.appcompat.app.i0_2) owner).G = animate;
            animate.setListener(new v_2(2, this));
        }
        ((androidx.appcompat.app.i0_2) owner).C = (null);
        InsetsRequester.requestInsets(((androidx.appcompat.app.i0_2) owner).I);
        ((androidx.appcompat.app.i0_2) owner).J();
    }
    /**
     * Kind 2: owner is the appcompat delegate that the action-mode methods update, payload the
     * wrapped callback.
     */
    public TaggedHolder(androidx.appcompat.app.i0_2 delegate, wq sECCallback) {
        kind = 2;
        owner = delegate;
        payload = sECCallback;
    }
    /**
     * Each ad callback logs through zzo.zze, then forwards to the MediationBannerListener in owner
     * with the CustomEventAdapter in payload, so these need the three-argument constructor holding
     * those two objects.
     */
    @Override
    public void onAdClicked() {
        zzo.zze(
                "Custom event adapter called onAdClicked.");
        ((MediationBannerListener) owner).onAdClicked((CustomEventAdapter)payload);
    }
    @Override
    public void onAdClosed() {
        zzo.zze(
                "Custom event adapter called onAdClosed.");
        ((MediationBannerListener) owner).onAdClosed((CustomEventAdapter)payload);
    }
    @Override
    public void onAdFailedToLoad(AdError error) {
        zzo.zze(
                "Custom event adapter called onAdFailedToLoad.");
        ((MediationBannerListener) owner).onAdFailedToLoad(
                (CustomEventAdapter)payload, error);
    }
    /**
     * Integer-code variant of the failure callback; the code is forwarded unchanged.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        zzo.zze(
                "Custom event adapter called onAdFailedToLoad.");
        ((MediationBannerListener) owner).onAdFailedToLoad(
                (CustomEventAdapter)payload, errorCode);
    }
    @Override
    public void onAdLeftApplication() {
        zzo.zze(
                "Custom event adapter called onAdLeftApplication.");
        ((MediationBannerListener) owner).onAdLeftApplication((CustomEventAdapter)payload);
    }
    /**
     * Stores the loaded view in the adapter's a before notifying, so the view is already in place
     * when the listener runs.
     */
    @Override
    public void onAdLoaded(View handler) {
        zzo.zze(
                "Custom event adapter called onAdLoaded.");
        ((CustomEventAdapter)this.payload).a = handler;
        ((MediationBannerListener) owner).onAdLoaded((CustomEventAdapter)payload);
    }
    @Override
    public void onAdOpened() {
        zzo.zze(
                "Custom event adapter called onAdOpened.");
        ((MediationBannerListener) owner).onAdOpened((CustomEventAdapter)payload);
    }
    /**
     * Kind 15: owner holds the JSON string and payload the ResultState.
     */
    public TaggedHolder(String json, ResultState ts, Config future) {
        kind = 15;
        owner = json;
        payload = ts;
    }
    /**
     * Logs the URL from payload with the error text on a new line; String.valueOf turns a null
     * payload into the text null instead of throwing. The builder is presized from both lengths,
     * and the LoadCallback in owner then gets onFailure with null.
     */
    @Override
    public void m(t7 error) {
        String errorMessage = error.toString();
        zzo.zzj(
                new StringBuilder(31 + String.valueOf((String) payload).length() + String.valueOf(errorMessage).length()).append("Failed to load URL: ")
                        .append((String) payload).append("\n").append(errorMessage).toString());
        ((LoadCallback) owner).onFailure(null);
    }
    /**
     * Returns the work_spec_id of every dependency row whose prerequisite_id equals id. A null id
     * is bound as SQL NULL, and since = never matches NULL in SQL the list is then empty.
     */
    public ArrayList<String> getDependentWorkIds(String id) {
        SqlStatement statement = SqlStatement.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?");
        if (id == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, id);
        }
        ((Database) payload).assertOpen();
        // The database must be open before querying; the finally block closes the cursor and
        // releases the statement even when reading a row throws.
        Cursor query = ((Database) payload).query(statement);
        ArrayList<String> ids;
        try {
            // Presized to the row count so the list does not grow while reading.
            ids = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                ids.add(query.getString(0));
            }
        } finally {
            query.close();
            statement.release();
        }
        return ids;
    }
    /**
     * Returns the query's single value, which is 1 when no dependency row for id points at a
     * workspec whose state differs from 2, so the result is true exactly when that count is zero.
     * A null id matches no rows and so yields true; an empty cursor would leave false.
     */
    public boolean hasUnfinishedPrerequisites(String id) {
        SqlStatement statement = SqlStatement.acquire(1, "SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)");
        if (id == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, id);
        }
        boolean hasUnfinished = false;
        ((Database) payload).assertOpen();
        Cursor query = ((Database) payload).query(statement);
        try {
            if (query.moveToFirst()) {
                hasUnfinished = query.getInt(0) != 0;
            }
            return hasUnfinished;
        } finally {
            query.close();
            statement.release();
        }
    }

    /**
     * Swaps in the new state under the lock of listeners.a and notes whether the old value was
     * x_2.k; only then is j_3 posted to the main thread, outside the lock. Afterwards a
     * SuccessState goes to the dispatcher's onSuccess, an ErrorState's error goes to onError, and
     * any other state reaches neither.
     */
    public void setResultState(ResultState currentState) {
        x_2 listeners = ((x_2)payload);
        boolean notify;
        synchronized (listeners.a) {
            notify = listeners.f == x_2.k;
            listeners.f = currentState;
        }
        if (notify) {
            MainThreadExecutor.getInstance().postToMainThread(listeners.j_3);
        }
        if (currentState instanceof SuccessState) {
            ((ResultDispatcher)owner).onSuccess((SuccessState)currentState);
        } else if (currentState instanceof ErrorState) {
            ErrorState errorState = (ErrorState) currentState;
            ((ResultDispatcher)owner).onError(errorState.error);
        }
    }
    /**
     * Copies both synchronized maps while holding each wrapper's own lock, the lock
     * Collections.synchronizedMap uses, then iterates the copies with no lock held, so callbacks
     * may change the maps without a ConcurrentModificationException.
     */
    public void notifyStatus(boolean force, Status status) {
        HashMap<Object, Boolean> pendingResults;
        synchronized (payload) {
            pendingResults = new HashMap<>((Map<Object, Boolean>) payload);
        }
        HashMap<Object, Boolean> completionSources;
        synchronized (owner) {
            completionSources = new HashMap<>((Map<Object, Boolean>) owner);
        }
        for (Map.Entry<Object, Boolean> entry : pendingResults.entrySet()) {
            if (force || entry.getValue()) {
                TextFormatter.unsupported(entry.getKey());
                throw null;
            }
        }
        // With force set every completion source fails; otherwise only those mapped to true do.
        // Each fails with a StatusException wrapping the given status.
        for (Map.Entry<Object, Boolean> entry : completionSources.entrySet()) {
            if (!force && !entry.getValue()) {
                continue;
            }
            ((CompletionSource) entry.getKey()).fail(new StatusException(status));
        }
    }
    /**
     * Stores both objects as given under the chosen kind, e.g. a Handler with a MessageTarget for
     * postMessage.
     */
    public TaggedHolder(Object first, int kind, Object second) {
        this.kind = kind;
        payload = first;
        owner = second;
    }

    /**
     * Searches a window around (startX, startY) for white, black, white runs whose proportions
     * AlignmentFinder accepts. The window reaches allowance module sizes each way, clipped to the
     * matrix: module size 4 and allowance 15 give 60 pixels, so startX 30 spans 0 to 90 when the
     * width allows. A window narrower than three module sizes in either direction throws
     * NotFoundException.
     */
    public AlignmentPattern findFinderPattern(float asTypicalModuleSize, float allowance, int startX, int startY) throws NotFoundException {
        final int allowanceInt = (int) (asTypicalModuleSize * allowance);
        final int startXInt = Math.max(0, startX - allowanceInt);
        final int endXInt = Math.min(((BitMatrix) payload).width - 1, startX + allowanceInt);

        if (endXInt - startXInt < 3 * asTypicalModuleSize) {
            throw NotFoundException.INSTANCE;
        }

        final int startYInt = Math.max(0, startY - allowanceInt);
        final int endYInt = Math.min(((BitMatrix) payload).height - 1, (int) (startY + allowanceInt));
        if (endYInt - startYInt < 3 * asTypicalModuleSize) {
            throw NotFoundException.INSTANCE;
        }

        final int[] stateCount = new int[3];

        final AlignmentFinder alignmentFinder = new AlignmentFinder((BitMatrix) payload,
                startXInt, startYInt, endXInt - startXInt, endYInt - startYInt, asTypicalModuleSize,
                (ResultPointCollector) owner);

        final int startJ = alignmentFinder.left;
        final int maxJ = startJ + alignmentFinder.width;

        final int middleI = alignmentFinder.top + alignmentFinder.height / 2;

        // For each row of pixels around the suspected position
        for (int iGen = 0; iGen < alignmentFinder.height; iGen++) {

            // Start from the middle row and alternate up and down
            int i = middleI + ((iGen & 0x01) == 0 ? (iGen + 1) / 2 : -((iGen + 1) / 2));

            // Rows are visited at offsets 0, -1, +1, -2 and so on from the middle, and the counts
            // start fresh for each row.
            stateCount[0] = 0;
            stateCount[1] = 0;
            stateCount[2] = 0;
            int j = startJ;

            // Leading white pixels are skipped, so counting starts on the first black pixel.
            while (j < maxJ && !((BitMatrix) payload).get(j, i)) {
                j++;
            }

            // stateCount[1] counts black pixels while stateCount[0] and stateCount[2] count white
            // ones; currentState is the run being filled.
            int currentState = 0;

            while (j < maxJ) {
                if (((BitMatrix) payload).get(j, i)) {
                    if (currentState == 1) {
                        stateCount[currentState]++;
                    } else if (currentState == 2) {
                        if (alignmentFinder.checkRatio(stateCount)) {
                            // The counts match the alignment pattern proportions.
                            final AlignmentPattern result = alignmentFinder.centerFromEnd(i, j, stateCount);
                            if (result != null) return result;
                        }
                        // On a rejected candidate the trailing white run becomes the leading one
                        // and the current black pixel starts a new black run of 1, so overlapping
                        // candidates are still tested.
                        stateCount[0] = stateCount[2];
                        stateCount[1] = 1;
                        stateCount[2] = 0;
                        currentState = 1;
                    } else {
                        stateCount[++currentState]++;
                    }
                } else { // White pixel
                    if (currentState == 1) { // Counting black pixels
                        currentState++;
                    }
                    stateCount[currentState]++;
                }
                j++;
            }

            // Checks once more at the row end with maxJ as the end column, so a pattern ending at
            // the window edge is still found.
            if (alignmentFinder.checkRatio(stateCount)) {
                final AlignmentPattern result = alignmentFinder.centerFromEnd(i, maxJ, stateCount);
                if (result != null) return result;
            }
        }

        // When no row produced a center directly, falls back to the first entry in
        // possibleCenters, or throws if that list is empty.
        if (alignmentFinder.possibleCenters.isEmpty()) {
            throw NotFoundException.INSTANCE;
        }

        return (AlignmentPattern) alignmentFinder.possibleCenters.get(0);
    }
    /**
     * Adds one entry for toString; String.valueOf turns a null value into the text null.
     */
    public void appendParameter(String name, Object value) {
        String parameter = TextFormatter.join(name, "=", String.valueOf(value));
        ((ArrayList<String>) payload).add(parameter);
    }

    /**
     * Fills the last ecBytes entries of toEncode with Reed-Solomon check symbols computed from the
     * leading data entries, as the remainder of the data times x^ecBytes divided by the
     * degree-ecBytes generator. Zero check symbols and an array with no room for data are both
     * rejected.
     */
    public void encodeErrorCorrection(int[] toEncode, int ecBytes) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        int dataBytes = toEncode.length - ecBytes;
        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        ArrayList<GenericGFPoly> cachedGenerators = (ArrayList<GenericGFPoly>) owner;
        int numEcBytesInGenerator = cachedGenerators.size();
        GenericGF field = (GenericGF)payload;
        GenericGFPoly generator;
        // Grows the generator cache on demand: each new entry multiplies the last by (x +
        // expTable[d - 1 + generatorBase]), addition and subtraction being the same in a binary
        // field. With only 1 cached and ecBytes 2, entries 1 and 2 are added and entry 2 is used.
        if (ecBytes >= numEcBytesInGenerator) {
            generator = cachedGenerators.get(cachedGenerators.size() - 1);
            for (int d = cachedGenerators.size(); d <= ecBytes; d++) {
                GenericGFPoly nextGenerator = generator.multiply(
                        new GenericGFPoly(field, new int[]{1,
                                field.expTable[d - 1 + field.generatorBase]}));
                cachedGenerators.add(nextGenerator);
                generator = nextGenerator;
            }
        }
        generator = cachedGenerators.get(ecBytes);

        int[] infoCoefficients = new int[dataBytes];
        System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);

        GenericGFPoly info;
        if (dataBytes == 0) throw new IllegalArgumentException();
        // Strip leading zero coefficients
        if (dataBytes > 1 && infoCoefficients[0] == 0) {
            int start = 1;
            while (start < dataBytes && infoCoefficients[start] == 0) {
                start++;
            }
            if (start == dataBytes) {
                infoCoefficients = new int[]{0};
            } else {
                int[] temp = new int[dataBytes - start];
                System.arraycopy(infoCoefficients, start, temp, 0, temp.length);
                infoCoefficients = temp;
            }
        }
        int numOtherCoefficients = infoCoefficients.length;
        if (ecBytes < 0) {
            throw new IllegalArgumentException();
        }
        // Appending ecBytes zero coefficients multiplies the data polynomial by x^ecBytes;
        // multiplying by 1 copies each coefficient unchanged.
        int size = numOtherCoefficients + ecBytes;
        int[] coefficients = new int[size];
        for (int i = 0; i < numOtherCoefficients; i++) {
            coefficients[i] = field.multiply(infoCoefficients[i], 1);
        }
        info = new GenericGFPoly(field, coefficients);

        // Polynomial long division of info by generator
        if (!field.equals(generator.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (generator.isZero()) {
            throw new IllegalArgumentException("Divide by 0");
        }
        // The inverse of the generator's leading coefficient is computed once; each step scales
        // the generator so its top term cancels the remainder's, until the remainder's degree
        // drops below ecBytes or it becomes zero.
        int inverseDenominatorLeadingTerm = field.inverse(generator.getCoefficient(generator.getDegree()));
        GenericGFPoly quotient = field.zero;
        GenericGFPoly remainderPoly = info;
        GenericGFPoly term;
        for (; remainderPoly.getDegree() >= generator.getDegree() && !remainderPoly.isZero(); remainderPoly = remainderPoly.addOrSubtract(term)) {
            int degreeDifference = remainderPoly.getDegree() - generator.getDegree();
            int scale = field.multiply(remainderPoly.getCoefficient(remainderPoly.getDegree()), inverseDenominatorLeadingTerm);
            term = generator.multiplyByMonomial(degreeDifference, scale);
            quotient = quotient.addOrSubtract(field.buildMonomial(degreeDifference, scale));
        }
        GenericGFPoly[] quotientAndRemainder = new GenericGFPoly[]{quotient, remainderPoly};

        int[] remainder = quotientAndRemainder[1].coefficients;

        // The remainder has fewer than ecBytes coefficients when its leading ones are zero, so
        // those positions are zero-filled first: ecBytes 4 with a 3-coefficient remainder writes
        // one 0, then the three values.
        int numZeroCoefficients = ecBytes - remainder.length;

        for (int i = 0; i < numZeroCoefficients; i++) {
            toEncode[dataBytes + i] = 0;
        }
        System.arraycopy(remainder, 0, toEncode, dataBytes + numZeroCoefficients,
                remainder.length);
    }

    /**
     * ViewPager role (kind 12). The pager's own handling runs first; if the insets are not
     * consumed, each child receives the same insets and the Rect in payload keeps, per side, the
     * smallest value any child returned, starting from the pager's insets. Example: top 50 with
     * children returning 50 and 0 leaves top 0. Consumed insets return unchanged without visiting
     * the children.
     */
    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View animating, WindowInsetsWrapper insets) {
        WindowInsetsWrapper windowInsets = ViewSupport.onApplyInsets(animating, insets);
        if (!windowInsets.impl.isConsumed()) {
            final int left = windowInsets.getLeftInset();
            ((Rect) payload).left = left;
            ((Rect) payload).top = windowInsets.getTopInset();
            ((Rect) payload).right = windowInsets.getRightInset();
            ((Rect) payload).bottom = windowInsets.getBottomInset();
            for (int i = 0, count = ((ViewPager) owner).getChildCount(); i < count; ++i) {
                final WindowInsetsWrapper childInsets =
                        ViewSupport.dispatchInsets(((ViewPager) owner).getChildAt(i), windowInsets);
                ((Rect) payload).left = Math.min(childInsets.getLeftInset(),
                        ((Rect) payload).left);
                ((Rect) payload).top = Math.min(childInsets.getTopInset(),
                        ((Rect) payload).top);
                ((Rect) payload).right = Math.min(childInsets.getRightInset(),
                        ((Rect) payload).right);
                ((Rect) payload).bottom = Math.min(childInsets.getBottomInset(),
                        ((Rect) payload).bottom);
            }
            return windowInsets.replaceInsets(((Rect) payload).left, ((Rect) payload).top, ((Rect) payload).right,
                    ((Rect) payload).bottom);
        }
        return windowInsets;
    }
    /**
     * The Rect is scratch space reused by every onApplyWindowInsets call.
     */
    public TaggedHolder(ViewPager viewPager) {
        kind = 12;
        owner = viewPager;
        payload = new Rect();
    }

}
