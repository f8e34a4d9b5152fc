/*
 * Lists one folder at a time as plain text rows. files holds the File behind each row, in the same
 * order as the shown names, so a clicked position maps straight back to its File. A folder is
 * listed in place, and a file ends the screen with its path.
 */
package com.gallalio.android.common.filedialog;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallalio.android.valtetix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A plain file list, starting at the shared storage: a folder (".." is the parent) opens, a file
 * is returned as the result extra "file_path".
 */
public class FileChoiceActivity extends ListActivity {
    /**
     * Rebuilt on every show call, so index i always belongs to the row at position i.
     */
    public final ArrayList<File> files = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_file_choice);
        show(Environment.getExternalStorageDirectory());
    }

    public final void show(File dir) {
        files.clear();
        ArrayList<String> names = new ArrayList<>();
        // The root folder has no parent, so it gets no ".." row and every other row moves up one
        // position.
        if (dir.getParentFile() != null) {
            files.add(dir.getParentFile());
            names.add("..");
        }
        // listFiles gives null for a folder that cannot be read, so only the ".." row is shown.
        File[] children = dir.listFiles();
        if (children != null) {
            // Sorted in File's natural order, which compares paths, so folders and files are
            // mixed.
            Arrays.sort(children);
            for (File child : children) {
                files.add(child);
                names.add(child.isDirectory() ? child.getName() + "/" : child.getName());
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public final void onListItemClick(ListView list, View view, int position, long id) {
        File file = files.get(position);
        if (file.isDirectory()) {
            show(file);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("file_path", file.getAbsolutePath()));
            finish();
        }
    }
}
