/*
 * Keeps a set of chosen users keyed by lower-cased user id and notifies every registered change
 * listener after each add or remove. A separate list of route listeners lets a friend event be
 * offered to each listener in turn until one accepts it.
 */
package io.rong.app.ui;

import io.rong.app.database.UserInfos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoiceController {
    /**
     * Keys are lower-cased on add, remove and lookup, so choices ignore case. Adding an id that is
     * already present replaces the stored bean.
     */
    private HashMap<String, UserInfos> mChoiceList = new HashMap<String, UserInfos>();

    private List<ChoiceChangeListener> mChoiceChangeListeners = new ArrayList<ChoiceChangeListener>();
    private List<ChoiceRouteListener> mRouteListeners = new ArrayList<ChoiceRouteListener>();
    /**
     * Returns a new list each call; its order follows HashMap iteration, not the order of
     * choosing.
     */
    public List<UserInfos> getChoiceList(){
            return new ArrayList<UserInfos>(mChoiceList.values());
    }


    public boolean containsKey(String key) {
        // The key must be non-null, since toLowerCase is called on it.
        return mChoiceList.containsKey(key.toLowerCase());
    }

    /**
     * Stops at the first listener that returns true; returns false when none does or none is
     * registered.
     */
    public boolean routeFriendEvent() {
        boolean isRouted = false;
        for (ChoiceRouteListener item: mRouteListeners) {
            if (item.onRouteFriendEvent()) {
                isRouted = true;
                break;
            }
        }
        return isRouted;
    }

    public interface ChoiceRouteListener {
        public boolean onRouteFriendEvent();
    }

    public void removeRouteListener(ChoiceRouteListener item) {
        mRouteListeners.remove(item);
    }

    public void addRouteListener(ChoiceRouteListener item) {
        mRouteListeners.add(item);
    }

    /**
     * 需要负责所有的增删列表事件
     */
    public interface ChoiceChangeListener {
        public void onAddChoice(UserInfos bean);
        public void onRemoveChioce(UserInfos bean);
    }

    /**
     * Ignores a listener already present by equality, so each listener gets one callback per
     * change.
     */
    public void addChangeListener(ChoiceChangeListener item) {
        if (mChoiceChangeListeners.indexOf(item) == -1) {
            mChoiceChangeListeners.add(item);
        }
    }

    public void removeChangeListener(ChoiceChangeListener item) {
        mChoiceChangeListeners.remove(item);
    }

    /**
     * Listeners are notified even when the id was already chosen. They must not add or remove
     * change listeners inside the callback, or the for-each loop throws
     * ConcurrentModificationException.
     */
    public void addChoice(UserInfos bean) {
        mChoiceList.put(bean.getUserid().toLowerCase(), bean);

        for (ChoiceChangeListener item: mChoiceChangeListeners) {
            item.onAddChoice(bean);
        }

    }

    /**
     * Listeners are notified even if the id was not chosen.
     */
    public void removeChoice(UserInfos bean) {
        mChoiceList.remove(bean.getUserid().toLowerCase());

        for (ChoiceChangeListener item: mChoiceChangeListeners) {
            item.onRemoveChioce(bean);
        }

    }

}
