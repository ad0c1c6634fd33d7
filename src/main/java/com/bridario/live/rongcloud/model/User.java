package com.bridario.live.rongcloud.model;

/**
 * A room user as the live API sends it: name and whether the user is silenced in the room.
 */
public class User {
    private String userName;
    private boolean silence;

    public String getUserName() {
        return userName;
    }

    public boolean getSilence() {
        return silence;
    }
}
