/*
 * Stand-in for the consent SDK's request parameters and their builder (an ad consent service,
 * not rebuilt here).
 */
package com.google.android.gms.internal.ads;

public final class g1_2 {
    /** Whether the user is under the age of consent. */
    public boolean j;

    public g1_2(int kind) {
    }

    public g1_2(g1_2 builder) {
        this.j = builder.j;
    }
}
