/*
 * Builds the gift requests from the server base in LiveInfo.apiUrl and hands each one to
 * HttpManager.instance with the caller's BaseResultSingle, so results come back only through that
 * callback. The two reads use getOpt with no body. The two sends post a JSON body with count fixed
 * at 1.
 */
package com.bridario.live.rongcloud.http.opt;

import com.bridario.live.rongcloud.http.BaseResultSingle;
import com.bridario.live.rongcloud.http.HttpManager;
import com.bridario.live.rongcloud.model.LiveInfo;

import org.json.JSONException;
import org.json.JSONObject;

public enum  GiftOpt {

    instance;

    public void getGiftPhoto(BaseResultSingle brs) {
        String url = LiveInfo.apiUrl+"/api/props/gift";
        HttpManager.instance.getOpt(url, brs);
    }

    public void getGifts(BaseResultSingle brs){
        String url = LiveInfo.apiUrl+"/api/mybag";
        HttpManager.instance.getOpt(url, brs);
    }

    /**
     * The URL ends in the current LiveInfo.roomId. If a put fails, the stack trace is printed and
     * the partly filled object is still posted.
     */
    public void sendGift(int gift_id, long play_time, BaseResultSingle brs) {
        String url = LiveInfo.apiUrl+"/api/live/sendgift/" + LiveInfo.roomId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("gift_id", gift_id);
            jo.put("count", 1);
            jo.put("play_time", play_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.instance.postOpt(url, jo.toString(), brs);
    }

    public void sendPresent(String to_user_id, int gift_id, BaseResultSingle brs) {
        String url = LiveInfo.apiUrl+"/api/present";
        JSONObject jo = new JSONObject();
        try {
            jo.put("to_user_id", to_user_id);
            jo.put("id", gift_id);
            jo.put("count", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.instance.postOpt(url, jo.toString(), brs);
    }
}
