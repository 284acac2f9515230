/*
 * Caches OpenSans typefaces loaded from the app's assets in a static map keyed by style, so each
 * key reads its font file once per process.
 */
package com.synotor.trueorfalse.data;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

public class FontCache {

    private static SparseArray<Typeface> fontCache = new SparseArray<>();

    public static Typeface getTypeface(Context context, int fontType){
        Typeface type = fontCache.get(fontType);
        if (type == null){
            String fontPath;
            // Only Typeface.BOLD picks the bold file; any other key loads the light file and
            // caches it under that key.
            switch(fontType){
                case Typeface.BOLD :
                    fontPath = "fonts/OpenSans-Bold.ttf";
                    break;
                default :
                    fontPath = "fonts/OpenSans-Light.ttf";
                    break;
            }
            type = Typeface.createFromAsset(context.getAssets(), fontPath);
            fontCache.put(fontType, type);
        }
        return type;
    }
}
