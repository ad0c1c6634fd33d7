/*
 * Turns a warned user id and a removed comment id to and from JSON with Gson, using the field
 * names userId and commentId as keys.
 */
package com.bridario.live.rongcloud.model;

import com.google.gson.Gson;

/**
 * Data of the "user.warning" command: the warned user and the comment removed.
 */
public class DeleteComment {
    private String userId;
    private int commentId;

    public DeleteComment(String userId, int commentId) {
        this.userId = userId;
        this.commentId = commentId;
    }

    public static String toJson(DeleteComment deleteComment) {
        return new Gson().toJson(deleteComment);
    }

    /**
     * Keys missing from the JSON leave userId null and commentId 0.
     */
    public static DeleteComment fromJson(String json) {
        return new Gson().fromJson(json, DeleteComment.class);
    }

    public String getUserId() {
        return userId;
    }

    public int getCommentId() {
        return commentId;
    }
}
