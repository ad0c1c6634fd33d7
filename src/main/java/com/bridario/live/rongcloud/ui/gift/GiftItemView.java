/*
 * Shows one gift banner and times it out. setGift fills in the sender, gift name and picture and
 * starts the count at 1. addNum raises the count and restarts the SHOW_MS timer. When the timer
 * fires, mEnd tells the listener, then hides the banner unless a new gift was set meanwhile. Gift
 * names and pictures come from the list passed to setGiftItems, matched by gift id.
 * createFlyFromLtoR builds the slide animator and forwards its start to the same listener.
 */
package com.bridario.live.rongcloud.ui.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bridario.live.R;
import com.bridario.live.rongcloud.model.GiftItem;
import com.bridario.live.rongcloud.ui.message.GiftMessage;
import com.bridario.live.rongcloud.util.DensityUtil;

import java.util.List;

/**
 * One gift banner: sender, gift name and picture, and the combo count. It shows a gift for
 * SHOW_MS after the gift or its last combo arrived, then reports onAnimationEnd and hides.
 */
public class GiftItemView extends LinearLayout {
    /**
     * Every addNum restarts this window, so a steady combo keeps the banner up.
     */
    public static final long SHOW_MS = 3000;
    private final TextView mSender;
    private final TextView mGiftName;
    private final ImageView mPicture;
    private final TextView mNum;
    private List<GiftItem> mGiftItems;
    private GiftMessage mGift;
    /**
     * Combo count shown as "x" plus this number; setGift resets it to 0 and then raises it to 1.
     */
    private int mCount;
    private OnAnimatorListener mListener;
    private final Runnable mEnd = new Runnable() {
        @Override
        public void run() {
            // The gift is captured first because the listener may call setGift with the next gift.
            // The banner is cleared only if it still shows the gift that ended, so a gift set by
            // the listener stays on screen.
            GiftMessage gift = mGift;
            if (mListener != null) mListener.onAnimationEnd(gift);
            if (mGift == gift) setGift(null);
        }
    };

    public GiftItemView(Context context) {
        this(context, null);
    }

    public GiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x88000000);
        int pad = DensityUtil.dip2px(context, 4);
        setPadding(pad * 2, pad, pad * 2, pad);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        mSender = text(context, texts, 14, Color.WHITE);
        mGiftName = text(context, texts, 12, 0xFFFFE082);
        addView(texts);
        mPicture = new ImageView(context);
        int size = DensityUtil.dip2px(context, 36);
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = pad * 2;
        addView(mPicture, params);
        mNum = text(context, this, 22, 0xFFFFB300);
        mNum.setPadding(pad * 2, 0, 0, 0);
        // Starts hidden; an invisible banner still keeps its place in the layout.
        setVisibility(INVISIBLE);
    }

    private static TextView text(Context context, LinearLayout parent, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        view.setTextColor(color);
        parent.addView(view);
        return view;
    }

    public void setGiftItems(List<GiftItem> giftItems) {
        mGiftItems = giftItems;
    }

    public GiftMessage getGift() {
        return mGift;
    }

    /** Shows gift with a count of 1; null clears and hides the banner. */
    public void setGift(GiftMessage gift) {
        // A pending end from the previous gift is cancelled so it cannot cut this gift short.
        removeCallbacks(mEnd);
        mGift = gift;
        if (gift == null) {
            setVisibility(INVISIBLE);
            return;
        }
        GiftItem item = findItem(gift.getGiftId());
        // The sender name prefers the message's attached user info and falls back to its userName
        // field.
        mSender.setText(gift.getUserInfo() != null ? gift.getUserInfo().getName() : gift.getUserName());
        // Without a matching gift item, the message's own content text stands in for the gift
        // name.
        mGiftName.setText(item != null ? item.getName() : gift.getContent());
        if (item != null && !TextUtils.isEmpty(item.getPicture())) {
            Picasso.with(getContext()).load(item.getPicture()).placeholder(R.mipmap.ic_gift).error(R.mipmap.ic_gift).into(mPicture);
        } else {
            mPicture.setImageResource(R.mipmap.ic_gift);
        }
        // Starting from zero, addNum(1) shows "x1" and starts the timer.
        mCount = 0;
        addNum(1);
    }

    public boolean isShow() {
        return mGift != null;
    }

    /** Raises the combo count and shows the gift for SHOW_MS more. */
    public void addNum(int num) {
        mCount += num;
        mNum.setText("x" + mCount);
        // Each raise pops the number from 1.6 times its width back to normal over 200 ms.
        ObjectAnimator.ofFloat(mNum, "scaleX", 1.6f, 1f).setDuration(200).start();
        removeCallbacks(mEnd);
        // E.g. a gift at 0 s and a combo at 2 s end the banner at 5 s, not 3 s.
        postDelayed(mEnd, SHOW_MS);
    }

    public void setOnAnimatorListener(OnAnimatorListener listener) {
        mListener = listener;
    }

    private GiftItem findItem(int giftId) {
        if (mGiftItems != null) {
            for (GiftItem item : mGiftItems) {
                // Linear search by id. A null list or no match gives null, which setGift handles
                // with fallbacks.
                if (item.getId() == giftId) return item;
            }
        }
        return null;
    }

    /** Moves target along x from from to to; a GiftItemView's listener hears the start. */
    public static ObjectAnimator createFlyFromLtoR(final View target, float from, float to, long duration, TimeInterpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", from, to);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        // Only a GiftItemView has a listener to tell; any other target gets a plain animator.
        if (target instanceof GiftItemView) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The listener is read when the animation starts, not when the animator is
                    // built, so a listener set later still hears the start.
                    OnAnimatorListener listener = ((GiftItemView) target).mListener;
                    if (listener != null) listener.onAnimationStart(animation);
                }
            });
        }
        return animator;
    }

    public interface OnAnimatorListener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(GiftMessage gift);
    }
}
