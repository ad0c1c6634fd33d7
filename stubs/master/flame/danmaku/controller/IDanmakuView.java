// Stand-in for DanmakuFlameMaster's view interface (master.flame.danmaku.controller.IDanmakuView).
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    boolean isPrepared();

    DanmakuContext getConfig();

    void setCallback(DrawHandler.Callback callback);

    void addDanmaku(BaseDanmaku item);

    void start();

    void pause();

    void resume();

    boolean isPaused();

    void seekTo(Long ms);

    long getCurrentTime();

    void show();

    void hide();

    void release();

    void showFPS(boolean show);

    void enableDanmakuDrawingCache(boolean enable);
}
