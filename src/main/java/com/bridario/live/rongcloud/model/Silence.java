package com.bridario.live.rongcloud.model;

import com.google.gson.Gson;

/**
 * Data of the "user.silence" command: silence 1 bans the user, 0 lifts the ban; commentId is the
 * comment to remove with it, -1 for none.
 */
public class Silence {
    private String userId;
    private int silence;
    private int commentId;

    public Silence(String userId, int silence, int commentId) {
        this.userId = userId;
        this.silence = silence;
        this.commentId = commentId;
    }

    public static String toJson(Silence silence) {
        return new Gson().toJson(silence);
    }

    public static Silence fromJson(String json) {
        return new Gson().fromJson(json, Silence.class);
    }

    public String getUserId() {
        return userId;
    }

    public int getSilence() {
        return silence;
    }

    public int getCommentId() {
        return commentId;
    }
}
