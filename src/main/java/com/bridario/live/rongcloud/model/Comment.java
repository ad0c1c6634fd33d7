package com.bridario.live.rongcloud.model;

/**
 * A stored chat comment of a room. playTime is in seconds from the start of the live.
 */
public class Comment {
    private int id;
    private int msgId;
    private String userId;
    private String userName;
    private String text;
    private int playTime;

    public int getId() {
        return id;
    }

    public int getMsgId() {
        return msgId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getText() {
        return text;
    }

    public int getPlayTime() {
        return playTime;
    }
}
