package io.rong.app.model;

/**
 * Plain IM API reply; code 200 means OK.
 */
public class Status {
    private int code;

    public int getCode() {
        return code;
    }
}
