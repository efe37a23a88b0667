package com.a.c;

import android.view.View;

/** Stand-in for an obfuscated view helper (com.a.c.a_2, NineOldAndroids ViewHelper style). */
public class a_2 {

    /** View.setAlpha. */
    public static void a(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
