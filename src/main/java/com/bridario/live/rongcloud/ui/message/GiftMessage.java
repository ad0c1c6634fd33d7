/*
 * Carries a like or a gift through the IM library as JSON: type, display text, gift id, optional
 * sender name and contentJson, plus the attached user. encode and the byte-array constructor
 * mirror each other in UTF-8. Unreadable bytes leave every field null or 0. setContent lets a
 * receiver replace the shown text after decoding, for instance with text rebuilt from contentJson.
 */
package com.bridario.live.rongcloud.ui.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A like ("like") or a gift ("gift") sent to the live room. content is the text shown; for gifts
 * contentJson ({"userName","giftId"}) lets each receiver rebuild it in its own language.
 */
@MessageTag("LIVE:GiftMsg")
public class GiftMessage extends MessageContent {
    private String type;
    private String content;
    private int giftId;
    private String userName;
    private String contentJson;

    public GiftMessage(String type, String content, int giftId) {
        // The short form leaves userName and contentJson null, and encode then leaves those keys
        // out.
        this(type, content, giftId, null, null);
    }

    public GiftMessage(String type, String content, int giftId, String userName, String contentJson) {
        this.type = type;
        this.content = content;
        this.giftId = giftId;
        this.userName = userName;
        this.contentJson = contentJson;
    }

    public GiftMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            type = o.optString("type", null);
            content = o.optString("content", null);
            // A missing or non-numeric giftId reads as 0.
            giftId = o.optInt("giftId");
            userName = o.optString("userName", null);
            contentJson = o.optString("contentJson", null);
            setUserInfo(userInfoFrom(o.optJSONObject("user")));
        } catch (JSONException e) {
            // unreadable: left empty
        }
    }

    @Override
    public byte[] encode() {
        try {
            // giftId is always written. A null type, content, userName, contentJson or user leaves
            // its key out, so decoding gives it back as null.
            JSONObject o = new JSONObject().put("type", type).put("content", content).put("giftId", giftId)
                    .putOpt("userName", userName).putOpt("contentJson", contentJson).putOpt("user", userInfoJson());
            return o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getUserName() {
        return userName;
    }

    public String getContentJson() {
        return contentJson;
    }
}
