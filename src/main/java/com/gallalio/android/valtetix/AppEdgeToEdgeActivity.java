/*
 * Routes every subclass layout through one final setContentView, so no subclass can override it.
 * On API 28 and above, it adjusts the window before the layout is inflated, then hooks the
 * inflated options button. On every API level, it then appends a toolbar to the layout's base
 * container.
 */
package com.gallalio.android.valtetix;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.activity.n_2;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import d0.b0_2;
import d0.l1_2;
import d0.m0_2;
import d0.m1_2;
import d0.n1_2;
import d0.o1_2;

import g3.e_2;

import x4.a_2;

import n4.d;

import b7.b;

import java.util.WeakHashMap;

public abstract class AppEdgeToEdgeActivity extends AppCompatActivity {
    @Override
    public final void setContentView(int layoutResID) {
        // These window changes run before super.setContentView, so they are already in place when
        // the layout inflates.
        if (Build.VERSION.SDK_INT >= 28) {
            n_2.a(this);
            Window window = getWindow();
            getWindow().getDecorView();
            // Insets controller implementation matching the running API level
            e_2 windowInsetsControllerCompat;
            if (Build.VERSION.SDK_INT >= 30) {
                windowInsetsControllerCompat = new o1_2(window);
            } else if (Build.VERSION.SDK_INT >= 26) {
                windowInsetsControllerCompat = new n1_2(window);
            } else if (Build.VERSION.SDK_INT >= 23) {
                windowInsetsControllerCompat = new m1_2(window);
            } else {
                windowInsetsControllerCompat = new l1_2(window);
            }
            windowInsetsControllerCompat.V(false);
            windowInsetsControllerCompat.U(false);

            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // API 30 decides whether the parameters go through a_2.b or a_2.c.
            if (Build.VERSION.SDK_INT >= 30) {
                a_2.b(layoutParams);
            } else {
                a_2.c(layoutParams);
            }
            // Edits to the object from getAttributes take effect only once they are written back
            // here.
            getWindow().setAttributes(layoutParams);
        }
        super.setContentView(layoutResID);
        // findViewById can only find views after the layout has been inflated above.
        if (Build.VERSION.SDK_INT >= 28) {
            // Reading the field makes sure the view compat helper is initialised
            WeakHashMap viewCache = m0_2.a;
            b0_2.u(findViewById(R.id.optionsButton), new d(11));
        }
        // The layout needs a LinearLayout with id base_layout, or addView throws a
        // NullPointerException.
        LinearLayout topLayout = findViewById(R.id.base_layout);
        Toolbar toolbar = b.g(this);
        topLayout.addView(toolbar);
        // Use the toolbar as the support action bar
        n(toolbar);
    }

}
