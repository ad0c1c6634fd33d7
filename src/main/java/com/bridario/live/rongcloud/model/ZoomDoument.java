package com.bridario.live.rongcloud.model;

/**
 * A document of a room: a PDF (ext contains "pdf") or a web page.
 */
public class ZoomDoument {
    private String name;
    private String url;
    private String ext;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getExt() {
        return ext;
    }
}
