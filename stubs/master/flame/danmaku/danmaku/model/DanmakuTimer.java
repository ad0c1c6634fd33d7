// Stand-in for DanmakuFlameMaster's timer (master.flame.danmaku.danmaku.model.DanmakuTimer).
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

    public long currMillisecond;

    public void update(long ms) {
        currMillisecond = ms;
    }
}
