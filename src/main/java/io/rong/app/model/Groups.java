package io.rong.app.model;

import java.util.List;

/**
 * Reply listing my groups (id, name, portrait).
 */
public class Groups extends Status {
    private List<ApiResult> result;

    public List<ApiResult> getResult() {
        return result;
    }
}
