package com.bridario.live.rongcloud.ui.parser;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * The parser the room's danmaku view is prepared with. The room loads no danmaku file: stored
 * comments are added to the view one by one, so it starts empty.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {

    @Override
    protected List<BaseDanmaku> parse() {
        return new ArrayList<>();
    }
}
