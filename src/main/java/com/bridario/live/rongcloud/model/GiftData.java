/*
 * Holds a list of gift items and a bonus point count; it has only getters.
 */
package com.bridario.live.rongcloud.model;

import java.util.List;

public class GiftData {
    private List<GiftItem> item;
    private int bonusPoint;

    public List<GiftItem> getItem() {
        return item;
    }

    public int getBonusPoint() {
        return bonusPoint;
    }
}
