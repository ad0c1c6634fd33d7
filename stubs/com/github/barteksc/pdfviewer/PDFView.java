// Stand-in for the PDF viewer (com.github.barteksc.pdfviewer.PDFView): a plain renderer stand-in. load()
// counts the pages (/Type /Page objects) and reads the Info dictionary by scanning the file's text;
// the view shows the current page number, and a swipe or jumpTo changes the page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final String[] KEYS = {"Title", "Author", "Subject", "Keywords", "Creator", "Producer", "CreationDate", "ModDate"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PdfDocument.Meta meta = new PdfDocument.Meta(null);
    private OnPageChangeListener pageListener;
    private int pageCount, currentPage;
    private boolean swipeHorizontal, swipe = true;
    private float zoom = 1f, down;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public PdfDocument.Meta getDocumentMeta() {
        return meta;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void zoomTo(float zoom) {
        this.zoom = zoom;
        invalidate();
    }

    public void jumpTo(int page) {
        page = Math.max(0, Math.min(page, pageCount - 1));
        if (page == currentPage) return;
        currentPage = page;
        if (pageListener != null) pageListener.onPageChanged(page, pageCount);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A swipe here steps a single page, once the finger travels more than an eighth of the
        // view. The library instead scrolls the pages continuously under the finger.
        if (!swipe || pageCount == 0) return super.onTouchEvent(e);
        float pos = swipeHorizontal ? e.getX() : e.getY();
        if (e.getAction() == MotionEvent.ACTION_DOWN) down = pos;
        else if (e.getAction() == MotionEvent.ACTION_UP && Math.abs(pos - down) > (swipeHorizontal ? getWidth() : getHeight()) / 8f) {
            jumpTo(currentPage + (pos < down ? 1 : -1));
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (pageCount == 0) return;
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(32 * Math.min(zoom, 3f));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText((currentPage + 1) + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
    }

    static int countPages(String pdf) {
        int n = 0;
        Matcher m = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(pdf);
        while (m.find()) n++;
        if (n == 0) { // page objects packed in object streams: take the page tree's largest /Count
            Matcher c = Pattern.compile("/Count\\s+(\\d+)").matcher(pdf);
            while (c.find()) n = Math.max(n, Integer.parseInt(c.group(1)));
        }
        return n;
    }

    static Map<String, String> readInfo(String pdf) {
        Map<String, String> info = new HashMap<>();
        Matcher ref = Pattern.compile("/Info\\s+(\\d+)\\s+(\\d+)\\s+R").matcher(pdf);
        if (!ref.find()) return info;
        Matcher obj = Pattern.compile("(?<!\\d)" + ref.group(1) + "\\s+" + ref.group(2) + "\\s+obj").matcher(pdf);
        if (!obj.find()) return info;
        int end = pdf.indexOf("endobj", obj.end());
        String dict = pdf.substring(obj.end(), end < 0 ? pdf.length() : end);
        for (String key : KEYS) {
            Matcher k = Pattern.compile("/" + key + "\\s*([(<])").matcher(dict);
            if (k.find()) info.put(key, readString(dict, k.start(1)));
        }
        return info;
    }

    /** A PDF literal "(...)" or hex "<...>" string at i; UTF-16BE when it starts with FE FF. */
    private static String readString(String s, int i) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (s.charAt(i) == '<') {
            int e = s.indexOf('>', i);
            String hex = s.substring(i + 1, e < 0 ? s.length() : e).replaceAll("\\s", "");
            if (hex.length() % 2 == 1) hex += "0";
            for (int j = 0; j < hex.length(); j += 2) out.write(Integer.parseInt(hex.substring(j, j + 2), 16));
        } else {
            int depth = 0;
            for (int j = i; j < s.length(); j++) {
                char c = s.charAt(j);
                if (c == '\\' && j + 1 < s.length()) {
                    char n = s.charAt(++j);
                    int o = "nrtbf".indexOf(n);
                    if (o >= 0) out.write("\n\r\t\b\f".charAt(o));
                    else if (n >= '0' && n <= '7') {
                        int v = 0, k = 0;
                        for (; k < 3 && j < s.length() && s.charAt(j) >= '0' && s.charAt(j) <= '7'; k++, j++) v = v * 8 + s.charAt(j) - '0';
                        j--;
                        out.write(v);
                    } else if (n != '\n' && n != '\r') out.write(n);
                    continue;
                }
                if (c == '(' && depth++ == 0) continue;
                if (c == ')' && --depth == 0) break;
                out.write(c);
            }
        }
        byte[] b = out.toByteArray();
        if (b.length >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff) return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private boolean horizontal, enableSwipe = true;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            this.horizontal = horizontal;
            return this;
        }

        /**
         * The flag is ignored here. The library draws annotations such as comments and form fields
         * when it is on.
         */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /**
         * The handle is ignored here. The library attaches it to the view as a draggable scroll
         * indicator.
         */
        public Configurator scrollHandle(DefaultScrollHandle handle) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        /** Reads the file now; onLoad and then onPageChange (the default page) follow on the main looper. */
        public void load() {
            String pdf;
            // The file is read and parsed on the calling thread here, unlike the library, which
            // decodes the document in a background task.
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                pdf = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                Log.e("PDFView", "cannot read " + file, e);
                return;
            }
            pageCount = countPages(pdf);
            meta = new PdfDocument.Meta(readInfo(pdf));
            currentPage = Math.max(0, Math.min(defaultPage, pageCount - 1));
            swipeHorizontal = horizontal;
            swipe = enableSwipe;
            pageListener = onPageChange;
            final int pages = pageCount, page = currentPage;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (onLoad != null) onLoad.loadComplete(pages);
                if (onPageChange != null) onPageChange.onPageChanged(page, pages);
            });
            invalidate();
        }
    }
}
