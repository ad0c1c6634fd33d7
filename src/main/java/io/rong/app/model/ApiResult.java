/*
 * Read-only holder for one entry of the Friends, Groups and User replies; the seven fields have no
 * setters or constructor, so only reflection-based code such as a JSON mapper can fill them.
 */
package io.rong.app.model;

/**
 * One person (or group) in an IM API reply.
 */
public class ApiResult {
    private String id;
    private String username;
    private String name;
    private String portrait;
    private String token;
    private String post_name;
    private String introduce;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getToken() {
        return token;
    }

    public String getPost_name() {
        return post_name;
    }

    public String getIntroduce() {
        return introduce;
    }
}
