/*
 * Carries an announcement through the IM library as a JSON payload of type, content and sender
 * user. The byte-array constructor reads what encode writes, using UTF-8 both ways. A payload that
 * is not JSON leaves the fields null instead of throwing.
 */
package com.bridario.live.rongcloud.ui.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * The room's announcement row at the top of the chat.
 */
@MessageTag("LIVE:AnnoMsg")
public class AnnouncementMessage extends MessageContent {
    private String type;
    private String content;

    public AnnouncementMessage(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public AnnouncementMessage(byte[] data) {
        try {
            JSONObject o = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // A null default keeps missing keys null rather than turning them into empty strings.
            type = o.optString("type", null);
            content = o.optString("content", null);
            setUserInfo(userInfoFrom(o.optJSONObject("user")));
        } catch (JSONException e) {
            // unreadable: left empty
        }
    }

    @Override
    public byte[] encode() {
        try {
            // putOpt skips a null user, so a message without user info encodes without that key.
            JSONObject o = new JSONObject().put("type", type).put("content", content).putOpt("user", userInfoJson());
            return o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getContent() {
        return content;
    }
}
