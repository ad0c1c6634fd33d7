/*
 * One gift's id, name, count, type and picture; only count can be changed after the object is
 * built, through setCount.
 */
package com.bridario.live.rongcloud.model;

public class GiftItem {
    private int id;
    private String name;
    private int count;
    private int type;
    private String picture;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public String getPicture() {
        return picture;
    }
}
