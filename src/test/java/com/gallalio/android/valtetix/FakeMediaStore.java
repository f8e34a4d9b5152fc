package com.gallalio.android.valtetix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** A media store that keeps each inserted item as a file named by its display name. */
public class FakeMediaStore extends ContentProvider {
    /**
     * Static so tests can list saved files. It is set each time the provider is created.
     */
    static File dir;

    @Override
    public boolean onCreate() {
        dir = new File(getContext().getCacheDir(), "media");
        return dir.mkdirs() || dir.isDirectory();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // For example, relative path "DCIM/ValteTix" and display name "x.png" give the last
        // segment "DCIM_ValteTix_x.png".
        return uri.buildUpon().appendPath(values.getAsString("relative_path").replace('/', '_') + "_"
                + values.getAsString("_display_name")).build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // MODE_CREATE is added to whatever mode is asked for, so the first write creates the file.
        return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()),
                ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
