/*
 * Supplies images for HTML shown in a TextView. getDrawable returns an empty placeholder at once
 * and starts a background task that downloads the URL over HTTP, decodes it and sizes it. When the
 * task finishes on the UI thread, the placeholder receives the image and its bounds, and the
 * TextView is redrawn and its text reset so that the layout picks up the new size. fitDrawable
 * does the sizing from either the width and height query parameters or the image's own size,
 * scaled by values that the constructor reads from string resources.
 */
package cn.com.melvonex.ebook.widget.htmltextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Html.ImageGetter that loads images over HTTP and scales them by the sizes from the resources
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {

    private Context mContext;
    private TextView container;

    private String htmlView_size1;
    private String htmlView_size2;
    private String htmlView_size3;
    private String htmlView_size4;
    private String htmlView_size5;

    /**
     * Used by fitDrawable: size1, size2 and size3 multiply the image size in the small, medium and
     * large bands, size4 ends the medium band, and size5 caps the longer side.
     */
    private float size1;
    private float size2;
    private float size3;
    private int size4;
    private int size5;

    public HtmlHttpImageGetter(TextView textView, Context context) {
        this.mContext = context;
        this.container = textView;

        // Each resource string must parse as a number, and size4 and size5 must parse as integers,
        // otherwise the constructor throws NumberFormatException.
        htmlView_size1 = mContext.getResources().getString(R.string.htmlView_size1);
        htmlView_size2 = mContext.getResources().getString(R.string.htmlView_size2);
        htmlView_size3 = mContext.getResources().getString(R.string.htmlView_size3);
        htmlView_size4 = mContext.getResources().getString(R.string.htmlView_size4);
        htmlView_size5 = mContext.getResources().getString(R.string.htmlView_size5);

        size1 = Float.parseFloat(htmlView_size1);
        size2 = Float.parseFloat(htmlView_size2);
        size3 = Float.parseFloat(htmlView_size3);
        size4 = Integer.parseInt(htmlView_size4);
        size5 = Integer.parseInt(htmlView_size5);
    }

    @Override
    public Drawable getDrawable(String source) {
        UrlDrawable urlDrawable = new UrlDrawable();

        // get the actual source
        ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(urlDrawable);

        asyncTask.execute(source);

        // return reference to URLDrawable which will asynchronously load the image specified in the src tag
        return urlDrawable;
    }

    /**
     * Inner {@link AsyncTask} that loads the image and hands it to the {@link UrlDrawable}
     * we are setting.
     */
    private class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {

        private UrlDrawable urlDrawable;
        private String source;

        public ImageGetterAsyncTask(UrlDrawable d) {
            this.urlDrawable = d;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            source = params[0];
            return fetchDrawable(source);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // set the correct bound according to the result from HTTP call
            if (result == null) {
                Log.w("HtmlTextView", "Drawable result is null! (source: " + source + ")");
            } else {
                urlDrawable.drawable = result;

                // Same rule as in fetchDrawable: width and height parameters are used only when
                // the URL has at least two parameters. A missing or non-numeric value makes
                // parsing throw, and the intrinsic size is used instead. These bounds go on the
                // placeholder, which is what the text layout measures.
                HashMap<String, String> paramsMap = (HashMap<String, String>) urlSplit(source);
                if (paramsMap.size() > 1) {
                    try {
                        int width = Integer.parseInt(paramsMap.get("width"));
                        int height = Integer.parseInt(paramsMap.get("height"));
                        fitDrawable(urlDrawable, width, height);
                    } catch (Exception e) {
                        fitDrawable(urlDrawable, result.getIntrinsicWidth(), result.getIntrinsicHeight());
                    }
                } else {
                    fitDrawable(urlDrawable, result.getIntrinsicWidth(), result.getIntrinsicHeight());
                }

                // Resetting the text makes the TextView lay out its spans again, so the line takes
                // the placeholder's new bounds instead of the zero size it started with.
                container.invalidate();

                //Force drawing to be refresh
                container.setText(container.getText());
            }
        }

        /**
         * Runs on the background thread. Any exception while connecting, decoding or sizing makes
         * it return null, which onPostExecute logs while leaving the placeholder empty.
         */
        public Drawable fetchDrawable(String urlString) {
            Drawable drawable = null;
            try {

                InputStream is = fetch(urlString);
                try {
                    drawable = new BitmapDrawable(null, is);
                } finally {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }

                // The inner drawable is sized as well, because UrlDrawable.draw delegates to it
                // and it draws within its own bounds.
                HashMap<String, String> paramsMap = (HashMap<String, String>) urlSplit(urlString);
                if (paramsMap.size() > 1) {
                    try {
                        int width = Integer.parseInt(paramsMap.get("width"));
                        int height = Integer.parseInt(paramsMap.get("height"));
                        fitDrawable(drawable, width, height);
                    } catch (Exception e) {
                        fitDrawable(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    }
                } else {
                    fitDrawable(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }

            } catch (Exception e) {
                return null;
            }
            return drawable;
        }

        /**
         * Opens an HttpURLConnection with default settings and hands the response stream to the
         * caller, which closes it.
         */
        private InputStream fetch(String urlString) throws IOException {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            InputStream stream = urlConnection.getInputStream();
            return stream;
        }
    }

    /**
     * Placeholder handed to Html. It draws nothing until the task stores the loaded image in
     * drawable, and after that it delegates drawing to that image.
     */
    private class UrlDrawable extends BitmapDrawable {
        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            // override the draw to facilitate refresh function later
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }

    /**
     * Takes the longer side (height when the sides are equal) and scales both sides by the factor
     * for its band: up to 30 uses size1, up to size4 uses size2, and strictly between size4 and
     * size5 uses size3. Above size5, the longer side becomes size5 and the other becomes
     * ceil(other * size5 * size3 / longer). Example with size5 600 and size3 1.5: a 1200x400 image
     * gets bounds 600 by ceil(400 * 900 / 1200) = 300. A longer side exactly equal to size5 falls
     * in no band, and the bounds are left unchanged.
     */
    private void fitDrawable(Drawable drawable, int width, int height) {

        if (width > height) {
            if (width <= 30) {
                drawable.setBounds(0, 0, (int) (width * size1), (int) (height * size1));
            } else if (width <= size4) {
                drawable.setBounds(0, 0, (int) (width * size2), (int) (height * size2));
            } else if (size4 < width && width < size5) {
                drawable.setBounds(0, 0, (int) (width * size3), (int) (height * size3));
            } else if (width > size5) {
                double size = width / (size5 * size3);
                drawable.setBounds(0, 0, size5, (int) Math.ceil(height / size));
            }
        } else {
            if (height <= 30) {
                drawable.setBounds(0, 0, (int) (width * size1), (int) (height * size1));
            } else if (height <= size4) {
                drawable.setBounds(0, 0, (int) (width * size2), (int) (height * size2));
            } else if (size4 < height && height < size5) {
                drawable.setBounds(0, 0, (int) (width * size3), (int) (height * size3));
            } else if (height > size5) {
                double size = height / (size5 * size3);
                drawable.setBounds(0, 0, (int) Math.ceil(width / size), size5);
            }
        }
    }

    /**
     * 去掉URL中的路径，留下请求参数部分
     *
     * @param strURL url地址
     * @return url请求参数部分
     */
    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit = null;

        // Lowercasing the whole URL lets callers look up width and height in lowercase. The result
        // is the text after the last '?', or null when there is none. A trailing '?' also gives
        // null, because split drops trailing empty pieces. Example: img.png?W=10&h=20 gives
        // w=10&h=20.
        strURL = strURL.trim().toLowerCase();

        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1 && arrSplit.length > 1) {
            for (int i = 1; i < arrSplit.length; i++) {
                strAllParam = arrSplit[i];
            }
        }

        return strAllParam;
    }

    /**
     * 解析出url参数中的键值对
     * 如 "index.jsp?Action=del&id=123"，解析出action:del,id:123存入map中
     *
     * @param URL url地址
     * @return url请求参数部  分
     */
    private static Map<String, String> urlSplit(String URL) {
        // Never returns null; a URL with no query gives an empty map. Empty pieces are skipped,
        // and for a=b=c only b is kept as the value of a. A later duplicate key overwrites the
        // earlier one.
        Map<String, String> mapRequest = new HashMap<String, String>();

        String[] arrSplit = null;

        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }
        //每个键值为一组
        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");

            //解析出键值
            if (arrSplitEqual.length > 1) {
                //正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                if (!arrSplitEqual[0].isEmpty()) {
                    //只有参数没有值，值记为空
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }
}
