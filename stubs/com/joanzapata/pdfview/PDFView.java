/*
 * Stand-in, not the product's code: android-pdfview's PDFView (com.joanzapata.pdfview, not served), with
 * the members X5FileActivity calls: fromFile(File).enableSwipe(boolean).defaultPage(int).load(), and the
 * page count. It opens the file with Android's PdfRenderer and draws the current page;
 * with swipe on, a tap on the right or left half turns to the next or previous page. Under Robolectric
 * PdfRenderer has no PDF engine: there the view only counts the pages, from the file's page objects
 * ("/Type /Page"), and draws each as a blank sheet with its number.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens and counts the file's pages inside load(), on the calling thread, before it returns,
 * unlike the library, which decodes in the background; the page is drawn stretched to fill the
 * view less a margin of a twentieth of its width, with none of the library's pinch zoom or
 * scrolling.
 */
public class PDFView extends View {
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PdfRenderer renderer;
    private int pageCount;
    private int currentPage;
    private boolean swipe;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {
        private final File file;
        private boolean enableSwipe = true;
        private int defaultPage = 1;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        /** The first page shown, from 1. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public void load() {
            open(file, enableSwipe, defaultPage);
        }
    }

    private void open(File file, boolean enableSwipe, int defaultPage) {
        if (renderer != null) {
            renderer.close();
        }
        renderer = null;
        pageCount = 0;
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            pageCount = renderer.getPageCount();
        } catch (IOException | RuntimeException | LinkageError e) {
            renderer = null;
        }
        if (pageCount == 0) {
            renderer = null;
            pageCount = countPages(file);
        }
        swipe = enableSwipe;
        currentPage = Math.max(0, Math.min(defaultPage - 1, pageCount - 1));
        invalidate();
    }

    private static int countPages(File file) {
        int count = 0;
        try {
            Matcher m = PAGE_OBJECT.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            while (m.find()) {
                count++;
            }
        } catch (IOException e) {
            return 0;
        }
        return count;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipe && event.getAction() == MotionEvent.ACTION_UP && pageCount > 0) {
            int next = currentPage + (event.getX() > getWidth() / 2f ? 1 : -1);
            currentPage = Math.max(0, Math.min(next, pageCount - 1));
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (pageCount == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int margin = getWidth() / 20;
        paint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
        if (renderer != null) {
            Bitmap bitmap = Bitmap.createBitmap(getWidth() - 2 * margin, getHeight() - 2 * margin, Bitmap.Config.ARGB_8888);
            PdfRenderer.Page page = renderer.openPage(currentPage);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            canvas.drawBitmap(bitmap, margin, margin, null);
        } else {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(getHeight() / 20f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText((currentPage + 1) + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
