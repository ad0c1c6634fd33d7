// Stand-in for DanmakuFlameMaster's DanmakuContext (master.flame.danmaku.danmaku.model.android):
// display settings kept as given, and the item factory.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    private int style, margin;
    private boolean duplicateMerging;
    private float scrollSpeed = 1f, textScale = 1f;
    private Map<Integer, Integer> maxLines;
    private Map<Integer, Boolean> overlapping;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /**
     * The style is only stored and the values argument is ignored, whereas the library applies
     * both to drawing, such as the stroke width.
     */
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        this.style = style;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMerging = enabled;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeed = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        textScale = scale;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> lines) {
        maxLines = lines;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        overlapping = pairs;
        return this;
    }

    public DanmakuContext setDanmakuMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public int getDanmakuMargin() {
        return margin;
    }

    /** Most rows for a type, 0 when not limited. */
    public int getMaximumLines(int type) {
        Integer n = maxLines == null ? null : maxLines.get(type);
        return n == null ? 0 : n;
    }

    public static class DanmakuFactory {
        /** A new item of a known type, else null. */
        public BaseDanmaku createDanmaku(int type) {
            // Only scrolling and top-fixed items are made here, while the library also builds its
            // other item types.
            return type == BaseDanmaku.TYPE_SCROLL_RL || type == BaseDanmaku.TYPE_FIX_TOP ? new BaseDanmaku(type) : null;
        }
    }
}
