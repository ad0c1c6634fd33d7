package io.rong.app.model;

import java.util.List;

/**
 * Reply listing people: friends, all users, search matches.
 */
public class Friends extends Status {
    private List<ApiResult> result;

    public List<ApiResult> getResult() {
        return result;
    }
}
