// Stand-in for the streaming SDK's StreamingProfile (com.qiniu.pili.droid.streaming): encoding
// settings and the publish URL, kept as given.
package com.qiniu.pili.droid.streaming;

public class StreamingProfile {

    public enum ENCODING_ORIENTATION {PORT, LAND}

    public enum EncoderRCModes {QUALITY_PRIORITY, BITRATE_PRIORITY}

    /**
     * These settings are only stored; nothing encodes with them in this stub, unlike the SDK.
     */
    private int videoQuality, audioQuality, encodingSizeLevel;
    private EncoderRCModes rcMode = EncoderRCModes.QUALITY_PRIORITY;
    private ENCODING_ORIENTATION orientation = ENCODING_ORIENTATION.PORT;
    private String publishUrl;

    public StreamingProfile setVideoQuality(int quality) {
        videoQuality = quality;
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        audioQuality = quality;
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int level) {
        encodingSizeLevel = level;
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        rcMode = mode;
        return this;
    }

    public StreamingProfile setEncodingOrientation(ENCODING_ORIENTATION orientation) {
        this.orientation = orientation;
        return this;
    }

    public StreamingProfile setPublishUrl(String url) {
        publishUrl = url;
        return this;
    }

    public String getPublishUrl() {
        return publishUrl;
    }
}
