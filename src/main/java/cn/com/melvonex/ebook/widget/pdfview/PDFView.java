/*
 * Shows a PDF with the platform PdfRenderer, stacking the pages vertically, each scaled to the
 * view's inner width. Configurator.load() closes any previous document and copies its options and
 * listeners into the view. openDocument() then reads every page's size, and layoutPages() turns
 * those sizes into pixel tops and heights once the view has a width. Every scroll, whether a drag,
 * a fling or a relayout, goes through scrollToOffset(), which clamps the offset and reports the
 * middle page to the listeners and the scroll handle. onDraw() draws only the pages in sight,
 * rendering them on demand into bitmaps held in a small LRU cache.
 */
package cn.com.melvonex.ebook.widget.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.RenderParams;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import cn.com.melvonex.ebook.widget.pdfview.listener.OnDrawListener;
import cn.com.melvonex.ebook.widget.pdfview.listener.OnErrorListener;
import cn.com.melvonex.ebook.widget.pdfview.listener.OnLoadCompleteListener;
import cn.com.melvonex.ebook.widget.pdfview.listener.OnPageChangeListener;
import cn.com.melvonex.ebook.widget.pdfview.listener.OnPageScrollListener;
import cn.com.melvonex.ebook.widget.pdfview.scroll.ScrollHandle;

import java.io.IOException;

/**
 * Shows a PDF file with the platform's PdfRenderer: the pages one under the other, each as wide
 * as the view, scrolled and flung vertically. Pages are rendered when they come into sight and a
 * few are kept. Set up with the chain fromUri(uri).defaultPage(n)...load(); the page listener
 * gets the page at the middle of the view (0-based) and the page count.
 */
public class PDFView extends View {

    /** Grey gap between pages, in dp. */
    private static final int PAGE_GAP_DP = 8;
    /**
     * LruCache's default sizeOf counts each entry as 1, so this is the number of page bitmaps kept
     * at once.
     */
    private static final int CACHED_PAGES = 3;

    /**
     * Opened in openDocument() and closed in recycle() after the renderer that reads from it.
     */
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer renderer;
    private int pageCount;
    /** Page size in PDF points, read once at load. */
    private int[] pageWidths;
    private int[] pageHeights;
    /** Page tops and heights in view pixels, for the current view width. */
    private float[] pageTops;
    private float[] pageViewHeights;
    /**
     * Sum of all page heights plus one gap between each pair of pages, with no gap after the last
     * page.
     */
    private float contentHeight;
    /**
     * Width the page positions were computed for; 0 means they must be computed again, so
     * layoutPages() does not skip.
     */
    private int layoutWidth;
    /**
     * Pixels from the top of the content to the top of the padded area, kept between 0 and
     * maxScroll() by scrollToOffset().
     */
    private float scrollOffset;
    /**
     * -1 makes the next updateCurrentPage() report a page change, even for page 0.
     */
    private int currentPage = -1;
    /** Page to show once the view has its size. -1 when already shown. */
    private int pendingPage = -1;

    private boolean annotationRendering;
    private OnPageChangeListener onPageChangeListener;
    private OnLoadCompleteListener onLoadCompleteListener;
    private OnErrorListener onErrorListener;
    private OnDrawListener onDrawListener;
    private OnPageScrollListener onPageScrollListener;
    private ScrollHandle scrollHandle;

    /**
     * Keys are page indexes; bitmaps have the width in layoutWidth and are dropped whenever that
     * width changes.
     */
    private final LruCache<Integer, Bitmap> pageCache = new LruCache<>(CACHED_PAGES);
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private final float pageGap;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PDFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts the gap to pixels; at a density of 2 the gap is 16 px.
        pageGap = PAGE_GAP_DP * getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.parseColor("#EEEEEE"));
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling; returning true is needed for GestureDetector to
                // report the later scroll and fling of this gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
                    // A sideways drag is left to the parent (a pager, for example).
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                // distanceY is the previous Y minus the current Y, so dragging the finger up gives
                // a positive value and moves further down the document.
                scrollToOffset(scrollOffset + distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling runs only on Y between 0 and maxScroll(); velocity is negated because
                // an upward fling has negative velocity but must raise the offset. computeScroll()
                // then applies each step.
                scroller.fling(0, (int) scrollOffset, 0, (int) -velocityY, 0, 0, 0, (int) maxScroll());
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    /**
     * Each call starts a fresh set of options; nothing changes in the view until load().
     */
    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    /**
     * Options of one load, set in a chain and applied by load().
     */
    public class Configurator {
        private final Uri uri;
        /**
         * Defaults: page 0, no annotation flags, no listeners and no scroll handle.
         */
        private int defaultPage = 0;
        private boolean annotationRendering = false;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;
        private OnDrawListener onDrawListener;
        private OnPageScrollListener onPageScrollListener;
        private ScrollHandle scrollHandle;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /**
         * Draws text and highlight annotations as well (Android 15 and later; earlier versions
         * draw what the platform renderer draws by default).
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator onDraw(OnDrawListener onDrawListener) {
            this.onDrawListener = onDrawListener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener onPageScrollListener) {
            this.onPageScrollListener = onPageScrollListener;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        public void load() {
            // Runs first because it uses and destroys the previous scroll handle and closes the
            // previous document before the new options replace them.
            recycle();
            PDFView.this.annotationRendering = annotationRendering;
            PDFView.this.onPageChangeListener = onPageChangeListener;
            PDFView.this.onLoadCompleteListener = onLoadCompleteListener;
            // Set before openDocument() so that a failure to open reaches this load's error
            // listener.
            PDFView.this.onErrorListener = onErrorListener;
            PDFView.this.onDrawListener = onDrawListener;
            PDFView.this.onPageScrollListener = onPageScrollListener;
            PDFView.this.scrollHandle = scrollHandle;
            // Inner class, so this opens the document on the view that created the Configurator.
            openDocument(uri, defaultPage);
        }
    }

    private void openDocument(Uri uri, int defaultPage) {
        try {
            // Read-only descriptor from the content resolver; a null result is turned into an
            // IOException so it takes the same failure path.
            fileDescriptor = getContext().getContentResolver().openFileDescriptor(uri, "r");
            if (fileDescriptor == null) {
                throw new IOException("Cannot open " + uri);
            }
            renderer = new PdfRenderer(fileDescriptor);
        } catch (IOException | RuntimeException | LinkageError e) {   // LinkageError: a host without PdfRenderer's native part
            // Failure leaves the view empty; with a null renderer, drawing and touch handling do
            // nothing.
            recycle();
            if (onErrorListener != null) {
                onErrorListener.onError(e);
            } else {
                e.printStackTrace();
            }
            return;
        }
        // Page sizes are read once, opening one page at a time and closing it before the next, as
        // PdfRenderer allows only one open page.
        pageCount = renderer.getPageCount();
        pageWidths = new int[pageCount];
        pageHeights = new int[pageCount];
        for (int i = 0; i < pageCount; i++) {
            PdfRenderer.Page page = renderer.openPage(i);
            pageWidths[i] = page.getWidth();
            pageHeights[i] = page.getHeight();
            page.close();
        }
        // Clamps the start page: with 10 pages, 12 becomes 9 and -3 becomes 0. An empty document
        // gives min(n, -1) = -1, then 0.
        pendingPage = Math.max(0, Math.min(defaultPage, pageCount - 1));
        // Forces layoutPages() to compute positions even when the new document arrives at the same
        // view width.
        layoutWidth = 0;
        if (scrollHandle != null) {
            scrollHandle.setupLayout(this);
        }
        // Does nothing until the view has a width; onSizeChanged() lays out later, and pendingPage
        // keeps the start page until then.
        layoutPages();
        if (onLoadCompleteListener != null) {
            onLoadCompleteListener.loadComplete(pageCount);
        }
        invalidate();
    }

    /**
     * Computes the page positions for the current width. Waits until the view has a size.
     */
    private void layoutPages() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // An unchanged width returns early, so a change in height alone keeps the positions and
        // the offset.
        if (renderer == null || width <= 0 || width == layoutWidth) {
            return;
        }
        // Keeps the same page in sight when the width changes.
        int keepPage = pendingPage >= 0 ? pendingPage : Math.max(currentPage, 0);
        layoutWidth = width;
        // Cached bitmaps have the old width and would be drawn at the wrong size.
        pageCache.evictAll();
        pageTops = new float[pageCount];
        pageViewHeights = new float[pageCount];
        float top = 0;
        for (int i = 0; i < pageCount; i++) {
            pageTops[i] = top;
            // Scales the page to the view width keeping its aspect; a 612 × 792 point page at 1080
            // px wide is 1080 × 792 / 612 ≈ 1397.6 px tall.
            pageViewHeights[i] = width * (float) pageHeights[i] / pageWidths[i];
            top += pageViewHeights[i] + pageGap;
        }
        // Drops the gap added after the last page; no pages gives 0.
        contentHeight = pageCount > 0 ? top - pageGap : 0;
        // pendingPage is used up here, and resetting currentPage makes the scroll below report the
        // page again.
        pendingPage = -1;
        currentPage = -1;
        // Brings the kept page to the top; near the end the clamp in scrollToOffset() may leave it
        // lower.
        scrollToOffset(pageCount > 0 ? pageTops[keepPage] : 0);
    }

    /**
     * Content height minus the padded view height, or 0 when everything fits; content 5000 px in a
     * 1800 px view gives 3200.
     */
    private float maxScroll() {
        return Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    /**
     * Clamps to 0..maxScroll(), then refreshes the page report and redraws.
     */
    private void scrollToOffset(float offset) {
        scrollOffset = Math.max(0, Math.min(offset, maxScroll()));
        updateCurrentPage();
        invalidate();
    }

    /**
     * The current page is the one at the middle of the view.
     */
    private void updateCurrentPage() {
        // Before the first layout there are no positions to compare against.
        if (pageTops == null || pageCount == 0) {
            return;
        }
        // Takes the last page whose top is at or above the middle line; with tops 0, 1414 and
        // 2828, an offset of 600 and a 1800 px view, the middle is 1500, giving page 1.
        float middle = scrollOffset + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int page = 0;
        for (int i = 0; i < pageCount; i++) {
            if (pageTops[i] <= middle) {
                page = i;
            }
        }
        float max = maxScroll();
        // Fraction of the scroll range, from 0 to 1; an offset of 1600 out of 3200 gives 0.5. A
        // document that fits gives 0.
        float positionOffset = max > 0 ? scrollOffset / max : 0;
        // The scroll listener and handle are told on every scroll, the page listeners only when
        // the page changes.
        if (onPageScrollListener != null) {
            onPageScrollListener.onPageScrolled(page, positionOffset);
        }
        if (scrollHandle != null) {
            scrollHandle.setScroll(positionOffset);
        }
        if (page != currentPage) {
            currentPage = page;
            if (scrollHandle != null) {
                // The handle shows a 1-based number, while the page listener gets the 0-based
                // index.
                scrollHandle.setPageNum(page + 1);
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(page, pageCount);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Relays out only if the width changed; the second scroll re-clamps the offset to the new
        // height and updates the middle page.
        layoutPages();
        if (renderer != null) {
            scrollToOffset(scrollOffset);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a document, touches get the default View handling.
        if (renderer == null) {
            return super.onTouchEvent(event);
        }
        // Claims the gesture on touch down only when there is something to scroll; a sideways drag
        // gives it back in onScroll().
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null && maxScroll() > 0) {
            // Vertical drags over a document taller than the view belong to the document, not to
            // a scrolling parent.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Falls back to the default handling when the detector did not use the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Called during drawing; while the fling runs, each step moves the offset and asks for
        // another frame.
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to draw before a document is loaded and laid out.
        if (renderer == null || pageTops == null) {
            return;
        }
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < pageCount; i++) {
            // Page edges relative to the top of the padded area; pages wholly above or below it
            // are skipped.
            float top = pageTops[i] - scrollOffset;
            float bottom = top + pageViewHeights[i];
            if (bottom < 0 || top > viewHeight) {
                continue;
            }
            // A page not in the cache is rendered here, during the draw pass.
            Bitmap bitmap = getPageBitmap(i);
            if (bitmap == null) {
                continue;
            }
            int save = canvas.save();
            // Moves the origin to the page's top-left corner, so the bitmap and the draw listener
            // work in page coordinates.
            canvas.translate(getPaddingLeft(), getPaddingTop() + top);
            canvas.drawBitmap(bitmap, 0, 0, null);
            if (onDrawListener != null) {
                // The listener gets the page's size in view pixels and its 0-based index.
                onDrawListener.onLayerDrawn(canvas, layoutWidth, pageViewHeights[i], i);
            }
            // Restores the canvas so the next page's translation starts from the view's origin.
            canvas.restoreToCount(save);
        }
    }

    private Bitmap getPageBitmap(int index) {
        Bitmap bitmap = pageCache.get(index);
        if (bitmap != null) {
            return bitmap;
        }
        // Rounded to whole pixels for the bitmap, so 1397.6 px becomes 1398.
        int height = Math.round(pageViewHeights[index]);
        // Without a size nothing is rendered, and onDraw() skips the page.
        if (layoutWidth <= 0 || height <= 0) {
            return null;
        }
        bitmap = Bitmap.createBitmap(layoutWidth, height, Bitmap.Config.ARGB_8888);
        // White under the page so areas it leaves unpainted look like paper rather than the grey
        // background.
        bitmap.eraseColor(Color.WHITE);
        // Closed in finally, even if rendering throws, so the next page can be opened.
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            // With a null transform the page is scaled to fill the bitmap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // RenderParams exists only from Android 15, so older versions use the plain render
                // call.
                renderWithParams(page, bitmap);
            } else {
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            }
        } finally {
            page.close();
        }
        // May evict the least recently used page bitmap.
        pageCache.put(index, bitmap);
        return bitmap;
    }

    private void renderWithParams(PdfRenderer.Page page, Bitmap bitmap) {
        // Flags 0 keeps the renderer's default output; the two annotation flags are added only
        // when enabled.
        int flags = annotationRendering
                ? RenderParams.FLAG_RENDER_TEXT_ANNOTATIONS | RenderParams.FLAG_RENDER_HIGHLIGHT_ANNOTATIONS
                : 0;
        page.render(bitmap, null, null,
                new RenderParams.Builder(RenderParams.RENDER_MODE_FOR_DISPLAY).setRenderFlags(flags).build());
    }

    /**
     * Closes the document and drops the rendered pages.
     */
    private void recycle() {
        // Stops a fling that would otherwise keep scrolling a closed document.
        scroller.forceFinished(true);
        pageCache.evictAll();
        if (scrollHandle != null) {
            scrollHandle.destroyLayout();
            scrollHandle = null;
        }
        if (renderer != null) {
            // Closed before the descriptor it reads from.
            renderer.close();
            renderer = null;
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileDescriptor = null;
        }
        // Resetting these makes onDraw(), touch handling and page reporting do nothing until the
        // next load.
        pageCount = 0;
        pageTops = null;
        pageViewHeights = null;
        contentHeight = 0;
        scrollOffset = 0;
        currentPage = -1;
        layoutWidth = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detaching, the document stays closed until load() is called again.
        recycle();
        super.onDetachedFromWindow();
    }
}
