/*
 * Applies a font file stored in the app's assets to a TextView.
 */
package cn.com.melvonex.ebook.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

public class TextFontUtil {

    /**
     * 加载字体
     */
    public static void setTextViewFont(Context context, TextView textView, String fontsPath) {
        AssetManager mgr = context.getAssets();//得到AssetManager
        // fontsPath is a path inside the assets folder. If that asset cannot be read,
        // createFromAsset throws, so setTypeface is never reached and the TextView keeps its old
        // typeface.
        Typeface tf = Typeface.createFromAsset(mgr, fontsPath);
        textView.setTypeface(tf);
    }
}
