// Stand-in for the chat SDK's voice message ("RC:VcMsg"): the recording's URI and duration.
package io.rong.message;

import android.net.Uri;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:VcMsg")
public class VoiceMessage extends MessageContent {
    private Uri uri;
    private int duration;

    private VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        JSONObject o = read(data);
        String s = o.optString("uri", null);
        uri = s == null ? null : Uri.parse(s);
        duration = o.optInt("duration");
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage m = new VoiceMessage();
        m.uri = uri;
        m.duration = duration;
        return m;
    }

    @Override
    public byte[] encode() {
        return write("uri", uri == null ? null : uri.toString(), "duration", duration);
    }

    public Uri getUri() { return uri; }
    public int getDuration() { return duration; }
}
