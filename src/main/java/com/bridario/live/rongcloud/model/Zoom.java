/*
 * Data model for one live room, filled from JSON by formJson through Gson and then read through
 * getters. Gson writes the private fields directly by reflection and matches JSON keys to field
 * names exactly, so keys such as anchor_id or publish_start_time must match as written. Only the
 * three assistant fields take their values from differently named keys, through @SerializedName.
 * Keys missing from the JSON leave the defaults: null for strings and the list, 0 for numbers and
 * false for appointed.
 */
package com.bridario.live.rongcloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Zoom {

    private String portrait;                 // 所有者的头像
    private String portrait_url;             // 头像网址
    private String title;
    private String remark;                   // 直播简介
    private String anchor_id;                // 主播id
    private String anchor_name;              // 主播名称
    private String anchor_portrait;          // 主播头像
    private boolean appointed;               // 是否是预约中
    /**
     * status and flag stay raw int codes, and this class does not map their values.
     */
    private int status;                      // 直播状态
    private int flag;
    /**
     * The name is capitalized, so Gson binds this field to the JSON key Id, not id.
     */
    private String Id;
    private String zoom_id;                  // 直播房间id
    @SerializedName("assistant_id")
    private String assistantId;              // 助理ID
    @SerializedName("assistant_name")
    private String assistantName;            // 助理名称
    @SerializedName("assistant_portrait")
    private String assistantPortrait;        // 助理头像

    /**
     * streamKey and the three URL fields have no annotation, so the JSON has to use exactly these
     * mixed-case keys, for example rtmpPlayURL.
     */
    private String streamKey;                // 直播流key
    private String rtmpPlayURL;              // rtmp播放地址
    private String hslPlayURL;               // hsl播放地址
    private String playbackURL;              // 点播回放播放地址
    /**
     * A missing time or count key leaves 0, which the getters return as is, so 0 cannot be told
     * apart from an absent value.
     */
    private long create_time;                // 创建时间
    private long estimated_start_time;       // 预计开始
    private long estimated_stop_time;        // 预计结束
    private long publish_start_time;         // 实际开播时间
    private long publish_stop_time;          // 实际停播时间
    /**
     * duration is stored as received and is not computed from publish_start_time and
     * publish_stop_time.
     */
    private long duration;                   // 直播时长
    private long gift_count;                 // 礼物数量
    private long like_count;                 // 点赞数
    private long audience_count;             // 观看人数
    private long comment_count;              // 评论数量
    private long play_count;                 // 播放次数

    /**
     * Gson builds this list from a JSON array using the field's generic type; if the key is
     * missing, the getter returns null rather than an empty list.
     */
    private List<ZoomDoument> documents;     // 文档列表

    /**
     * Returns the stored reference itself, so a caller's changes to the list affect this object.
     */
    public List<ZoomDoument> getDocuments() {
        return documents;
    }

    public void setDocuments(List<ZoomDoument> documents) {
        this.documents = documents;
    }

    /**
     * Returns the same field as getAppointed.
     */
    public boolean isAppointed() {
        return appointed;
    }

    public long getEstimated_start_time() {
        return estimated_start_time;
    }

    public void setEstimated_start_time(long estimated_start_time) {
        this.estimated_start_time = estimated_start_time;
    }

    public long getEstimated_stop_time() {
        return estimated_stop_time;
    }

    public void setEstimated_stop_time(long estimated_stop_time) {
        this.estimated_stop_time = estimated_stop_time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getStreamKey() {
        return streamKey;
    }

    public void setStreamKey(String streamKey) {
        this.streamKey = streamKey;
    }

    public String getRtmpPlayURL() {
        return rtmpPlayURL;
    }

    public void setRtmpPlayURL(String rtmpPlayURL) {
        this.rtmpPlayURL = rtmpPlayURL;
    }

    public String getHslPlayURL() {
        return hslPlayURL;
    }

    public void setHslPlayURL(String hslPlayURL) {
        this.hslPlayURL = hslPlayURL;
    }

    public String getPlaybackURL() {
        return playbackURL;
    }

    public void setPlaybackURL(String playbackURL) {
        this.playbackURL = playbackURL;
    }

    public long getPublish_start_time() {
        return publish_start_time;
    }

    public void setPublish_start_time(long publish_start_time) {
        this.publish_start_time = publish_start_time;
    }

    public long getPublish_stop_time() {
        return publish_stop_time;
    }

    public void setPublish_stop_time(long publish_stop_time) {
        this.publish_stop_time = publish_stop_time;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getGift_count() {
        return gift_count;
    }

    public void setGift_count(long gift_count) {
        this.gift_count = gift_count;
    }

    public long getLike_count() {
        return like_count;
    }

    public void setLike_count(long like_count) {
        this.like_count = like_count;
    }

    public long getAudience_count() {
        return audience_count;
    }

    public void setAudience_count(long audience_count) {
        this.audience_count = audience_count;
    }

    public long getComment_count() {
        return comment_count;
    }

    public void setComment_count(long comment_count) {
        this.comment_count = comment_count;
    }

    public long getPlay_count() {
        return play_count;
    }

    public void setPlay_count(long play_count) {
        this.play_count = play_count;
    }

    public void setPortrait_url(String portrait_url) {
        this.portrait_url = portrait_url;
    }

    public String getPortrait_url() {
        return portrait_url;
    }

    public void setAnchor_name(String anchor_name) {
        this.anchor_name = anchor_name;
    }

    public String getAnchor_name() {
        return anchor_name;
    }

    public void setAnchor_portrait(String anchor_portrait) {
        this.anchor_portrait = anchor_portrait;
    }

    public String getAnchor_portrait() {
        return anchor_portrait;
    }

    public void setAppointed(boolean appointed) {
        this.appointed = appointed;
    }

    public boolean getAppointed() {
        return appointed;
    }

    public void setZoom_id(String zoom_id) {
        this.zoom_id = zoom_id;
    }

    public String getZoom_id() {
        return zoom_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setAnchor_id(String anchor_id) {
        this.anchor_id = anchor_id;
    }

    public String getAnchor_id() {
        return anchor_id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Sets the field Id, which is filled from the key Id; zoom_id is a separate field with its own
     * key.
     */
    public void setId(String Id) {
        this.Id = Id;
    }

    public String getId() {
        return Id;
    }

    /**
     * Creates a new Gson on each call and parses json_zoom into a new instance. Null or empty
     * input returns null, and malformed JSON makes Gson throw JsonSyntaxException instead of
     * returning a partial object.
     */
    public static Zoom formJson(String json_zoom) {
        Gson gson = new Gson();
        return gson.fromJson(json_zoom, Zoom.class);
    }

    public String getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(String assistantId) {
        this.assistantId = assistantId;
    }

    public String getAssistantName() {
        return assistantName;
    }

    public void setAssistantName(String assistantName) {
        this.assistantName = assistantName;
    }

    public String getAssistantPortrait() {
        return assistantPortrait;
    }

    public void setAssistantPortrait(String assistantPortrait) {
        this.assistantPortrait = assistantPortrait;
    }
}
