/*
 * Wraps the live-room endpoints: each method joins LiveInfo.apiUrl, an endpoint path and
 * LiveInfo.roomId into a URL, turns its arguments into a JSON string when there are any, and
 * passes URL, body and callback to HttpManager.instance.postOpt. LiveInfo has to be filled first,
 * because with apiUrl or roomId unset Java string concatenation yields text such as
 * "null/api/live/sendlike/null". Single results use BaseResultSingle, while history comments,
 * danmaku and viewers use BaseResultMulti.
 */
package com.bridario.live.rongcloud.http.opt;

import com.bridario.live.rongcloud.http.BaseResultMulti;
import com.bridario.live.rongcloud.http.BaseResultSingle;
import com.bridario.live.rongcloud.http.HttpManager;
import com.bridario.live.rongcloud.model.LiveInfo;

import org.json.JSONException;
import org.json.JSONObject;

public enum ZoomOpt {
    instance;


    /**
     * Posts a null body, as stopPlay, stopPublish and getLiveViewers also do, so the room in the
     * URL is the only parameter.
     */
    public void sendLike(BaseResultSingle brs) {
        String url = LiveInfo.apiUrl+"/api/live/sendlike/" + LiveInfo.roomId;
        HttpManager.instance.postOpt(url, null, brs);
    }


    /**
     * Posts text together with play_time, the same key that sendGift sends.
     */
    public void sendComment(String text, long play_time, BaseResultSingle brs) {
        String url = LiveInfo.apiUrl+"/api/live/sendcomment/" + LiveInfo.roomId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("text", text);
            jo.put("play_time", play_time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.instance.postOpt(url, jo.toString(), brs);
    }

    /**
     * The caller's api_count is sent unchanged under the key count, and nothing is computed here.
     */
    public void updateOnline(long api_count, BaseResultSingle brs) {
        String url = LiveInfo.apiUrl+"/api/live/updateonline/" + LiveInfo.roomId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("count", api_count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.instance.postOpt(url, jo.toString(), brs);

    }

    public void stopPlay(BaseResultSingle brs) {
        String url = LiveInfo.apiUrl+"/api/live/stopplay/" + LiveInfo.roomId;
        HttpManager.instance.postOpt(url, null, brs);
    }

    public void stopPublish(BaseResultSingle brs) {
        String url = LiveInfo.apiUrl+"/api/live/stoppublish/" + LiveInfo.roomId;
        HttpManager.instance.postOpt(url, null, brs);
    }

    /**
     * oldest and count go into the body unchanged, and the result is delivered as a
     * BaseResultMulti.
     */
    public void getHistoryComment(int oldest, int count, BaseResultMulti brs) {
        String url = LiveInfo.apiUrl+"/api/live/HistoryComment/" + LiveInfo.roomId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("oldest", oldest);
            jo.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.instance.postOpt(url, jo.toString(), brs);
    }

    /**
     * Asks for a play_time window; for example, begin 0 and end 60 are posted as
     * {"play_time_begin":0,"play_time_end":60}.
     */
    public void getDanmuComment(int play_time_begin, int play_time_end, BaseResultMulti brs) {
        String url = LiveInfo.apiUrl+"/api/live/danmaku/" + LiveInfo.roomId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("play_time_begin", play_time_begin);
            jo.put("play_time_end", play_time_end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.instance.postOpt(url, jo.toString(), brs);
    }

    /**
     * The boolean is sent as an integer: silence true posts {"user_id":id,"silence":1}, and false
     * posts 0.
     */
    public void banSpeak(String other_id, boolean silence, BaseResultSingle brs) {
        String url = LiveInfo.apiUrl+"/api/live/setSilence/" + LiveInfo.roomId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("user_id", other_id);
            jo.put("silence", silence?1:0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.instance.postOpt(url, jo.toString(), brs);
    }

    /**
     * Posts to the same getZoomUser endpoint with the same body as getUser, so both send identical
     * requests, and the callback decides what to read from the reply.
     */
    public void getCanSpeak(String other_id, BaseResultSingle brs) {
        String url = LiveInfo.apiUrl+"/api/live/getZoomUser/" + LiveInfo.roomId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("user_id", other_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.instance.postOpt(url, jo.toString(), brs);
    }

    /**
     * msgid is the only body field.
     */
    public void deleteComment(int msgid, BaseResultSingle brs) {
        String url = LiveInfo.apiUrl+"/api/live/deleteComment/" + LiveInfo.roomId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("msgid", msgid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.instance.postOpt(url, jo.toString(), brs);
    }

    public void getUser(String user_id, BaseResultSingle brs) {
        String url = LiveInfo.apiUrl+"/api/live/getZoomUser/" + LiveInfo.roomId;
        JSONObject jo = new JSONObject();
        try {
            jo.put("user_id", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.instance.postOpt(url, jo.toString(), brs);
    }


    public void getLiveViewers(BaseResultMulti brs) {
        String url = LiveInfo.apiUrl+"/api/live/online/" + LiveInfo.roomId;
        HttpManager.instance.postOpt(url, null, brs);
    }
}
