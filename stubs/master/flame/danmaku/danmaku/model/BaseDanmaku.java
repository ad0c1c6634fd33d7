// Stand-in for DanmakuFlameMaster's item (master.flame.danmaku.danmaku.model.BaseDanmaku).
package master.flame.danmaku.danmaku.model;

/**
 * Unlike the library, where BaseDanmaku is abstract, this one is concrete.
 */
public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_TOP = 5;

    public CharSequence text;
    public int padding;
    public int priority;
    public boolean isLive;
    public float textSize;
    public int textColor;
    private final int type;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setTime(long ms) {
        time = ms;
    }

    public long getTime() {
        return time;
    }
}
