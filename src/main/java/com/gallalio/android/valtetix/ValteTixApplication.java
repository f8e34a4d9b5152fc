/*
 * Application class that extends MultiDexApplication and adds nothing to it.
 */
package com.gallalio.android.valtetix;

import androidx.multidex.MultiDexApplication;

public class ValteTixApplication extends MultiDexApplication {
}
