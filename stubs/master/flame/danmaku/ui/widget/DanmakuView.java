// Stand-in for DanmakuFlameMaster's view (master.flame.danmaku.ui.widget.DanmakuView): keeps the items
// added and draws each one scrolling across for a few seconds from its time on a simple play clock.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    /**
     * Every item stays on screen for this fixed time. The context's scroll speed factor, which
     * sets item duration in the library, is never applied here.
     */
    private static final long DURATION = 4000;
    private final List<BaseDanmaku> items = new ArrayList<>();
    private final Set<BaseDanmaku> shown = Collections.newSetFromMap(new IdentityHashMap<BaseDanmaku, Boolean>());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private DanmakuContext config;
    private DrawHandler.Callback callback;
    private boolean preparing, prepared, started, paused, showing = true;
    private long base, offset;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void prepare(final BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        if (preparing || prepared) return;
        preparing = true;
        parser.setConfig(config);
        // Items are parsed in a task posted to the main looper, unlike the library, which prepares
        // on its own drawing thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!preparing) return;
            items.addAll(parser.getDanmakus());
            preparing = false;
            prepared = true;
            if (callback != null) callback.prepared();
        });
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public DanmakuContext getConfig() {
        return config;
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        items.add(item);
        invalidate();
    }

    @Override
    public void start() {
        started = true;
        paused = false;
        seekTo(0L);
    }

    @Override
    public void pause() {
        if (started && !paused) {
            offset = getCurrentTime();
            paused = true;
        }
    }

    @Override
    public void resume() {
        if (paused) {
            paused = false;
            base = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void seekTo(Long ms) {
        offset = ms;
        base = SystemClock.uptimeMillis();
        shown.clear();
        invalidate();
    }

    @Override
    public long getCurrentTime() {
        if (!started) return 0;
        return paused ? offset : offset + SystemClock.uptimeMillis() - base;
    }

    @Override
    public void show() {
        showing = true;
        invalidate();
    }

    @Override
    public void hide() {
        showing = false;
        invalidate();
    }

    @Override
    public void release() {
        items.clear();
        shown.clear();
        preparing = prepared = started = paused = false;
        callback = null;
        invalidate();
    }

    @Override
    public void showFPS(boolean show) {
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started || !showing) return;
        long now = getCurrentTime();
        int margin = config == null ? 0 : config.getDanmakuMargin();
        // With no limit set, items wrap after five rows, whereas the library fills as many rows as
        // the view's height allows.
        int rows = config == null || config.getMaximumLines(BaseDanmaku.TYPE_SCROLL_RL) == 0 ? 5 : config.getMaximumLines(BaseDanmaku.TYPE_SCROLL_RL);
        int row = 0;
        for (BaseDanmaku d : new ArrayList<>(items)) {
            long dt = now - d.getTime();
            if (dt < 0 || dt > DURATION || d.text == null) continue;
            paint.setTextSize(d.textSize > 0 ? d.textSize : 36);
            paint.setColor(d.textColor == 0 ? 0xffffffff : d.textColor);
            float w = paint.measureText(d.text.toString());
            float x = d.getType() == BaseDanmaku.TYPE_FIX_TOP ? (getWidth() - w) / 2 : getWidth() - (getWidth() + w) * dt / DURATION;
            float y = (row++ % rows + 1) * (paint.getTextSize() + 2 * d.padding + margin / 2f);
            canvas.drawText(d.text.toString(), x, y, paint);
            if (shown.add(d) && callback != null) callback.danmakuShown(d);
        }
        // drawingFinished is never called by this stub, while the library calls it when drawing
        // ends.
        if (callback != null) {
            timer.update(now);
            callback.updateTimer(timer);
        }
        if (!paused) postInvalidateOnAnimation();
    }
}
