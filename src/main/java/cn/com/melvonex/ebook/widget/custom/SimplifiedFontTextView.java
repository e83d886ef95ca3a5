package cn.com.melvonex.ebook.widget.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * TextView that always draws its text with the Simplified Chinese glyphs (the subject badge of
 * the list rows), whatever the device locale; Han characters otherwise take the Japanese or
 * Traditional forms on devices set to those locales.
 */
public class SimplifiedFontTextView extends AppCompatTextView {

    public SimplifiedFontTextView(Context context) {
        super(context);
        setTextLocale(Locale.SIMPLIFIED_CHINESE);
    }

    public SimplifiedFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextLocale(Locale.SIMPLIFIED_CHINESE);
    }

    public SimplifiedFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextLocale(Locale.SIMPLIFIED_CHINESE);
    }
}
