// Stand-in for DanmakuFlameMaster's parser base (master.flame.danmaku.danmaku.parser.BaseDanmakuParser).
// Subclasses implement parse(); the view calls getDanmakus() once when it prepares.
package master.flame.danmaku.danmaku.parser;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public abstract class BaseDanmakuParser {

    /** The context of the view that prepares this parser (set before parse() runs). */
    protected DanmakuContext mContext;
    private List<BaseDanmaku> danmakus;

    /** The items this parser holds; may return null or an empty list. */
    protected abstract List<BaseDanmaku> parse();

    public BaseDanmakuParser setConfig(DanmakuContext config) {
        mContext = config;
        return this;
    }

    public List<BaseDanmaku> getDanmakus() {
        if (danmakus == null) {
            List<BaseDanmaku> parsed = parse();
            danmakus = parsed == null ? new ArrayList<BaseDanmaku>() : parsed;
        }
        return danmakus;
    }
}
