package io.rong.app.model;

/**
 * Reply of login, token and user-by-id: one person in result.
 */
public class User extends Status {
    private ApiResult result;

    public ApiResult getResult() {
        return result;
    }

    public String getUserId() {
        return result != null ? result.getId() : null;
    }
}
