/*
 * Reads the user from the intent, fills the header and routes both buttons to onClick. The friend
 * button's label follows the local friend flag, and the blacklist status arrives through a
 * callback that may disable the button. After an add or delete succeeds, the button is recomputed
 * from RongClientContext rather than flipped locally.
 */
package io.rong.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sea_monster.resource.Resource;

import io.rong.app.R;
import io.rong.app.RongClientContext;
import io.rong.app.ZXLTheme;
import io.rong.app.database.UserInfos;
import io.rong.app.ui.WinToast;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.AsyncImageView;

/**
 * One person (the "USER" extra): name, portrait and post, a button to chat and one to add or
 * delete the friend. Someone in my blacklist can't be added.
 */
public class PersonalDetailActivity extends BaseActivity implements View.OnClickListener {

	private UserInfos mUser;
	private Button mBtnSend;
	private Button mBtnFriend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxl_personal_detail);
		findViewById(android.R.id.content).setBackgroundColor(ZXLTheme.background);
		getSupportActionBar().setTitle(R.string.zxl_personal_detail);
		// mUser is used without a null check below, so the caller must supply this extra.
		mUser = (UserInfos) getIntent().getSerializableExtra("USER");
		((TextView) findViewById(R.id.tv_name)).setText(mUser.getUsername());
		((TextView) findViewById(R.id.tv_detail)).setText(mUser.getPostName());
		AsyncImageView portrait = (AsyncImageView) findViewById(R.id.iv_icon);
		portrait.setDefaultDrawable(getResources().getDrawable(R.drawable.de_default_portrait));
		if (!TextUtils.isEmpty(mUser.getPortrait())) {
			portrait.setResource(new Resource(mUser.getPortrait()));
		}
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnFriend = (Button) findViewById(R.id.btn_friend);
		mBtnSend.setBackgroundColor(ZXLTheme.button_background);
		mBtnFriend.setBackgroundColor(ZXLTheme.button_background);
		mBtnSend.setOnClickListener(this);
		mBtnFriend.setOnClickListener(this);
		updateFriendButton();
	}

	private void updateFriendButton() {
		// Captured once, so the blacklist callback compares against the friend state as it was at
		// the time of this call.
		final boolean friend = RongClientContext.getInstance().isMyFriend(mUser.getUserid());
		mBtnFriend.setText(friend ? R.string.zxl_delete_friend : R.string.zxl_add_friend);
		RongClientContext.getInstance().isInBlackList(mUser.getUserid(), new RongClientContext.PredicateCallback() {
			@Override
			public void predicate(boolean blocked) {
				// Only a non-friend in the blacklist is blocked; a friend keeps the delete action.
				// Nothing here enables the button again, so once disabled it stays disabled for
				// this screen.
				if (blocked && !friend) {
					mBtnFriend.setEnabled(false);
					mBtnFriend.setText(R.string.zxl_in_blacklist);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnSend) {
			RongIM.getInstance().startPrivateChat(this, mUser.getUserid(), mUser.getUsername());
			return;
		}
		// Shared by both actions: on success it re-reads the friend and blacklist state, and on
		// failure it shows the exception's message.
		RongClientContext.ActionCallback callback = new RongClientContext.ActionCallback() {
			@Override
			public void onActionResult(boolean success, Object extra, Exception error) {
				if (success) {
					updateFriendButton();
				} else {
					WinToast.toast(PersonalDetailActivity.this, error.getMessage());
				}
			}
		};
		// The action is chosen from RongClientContext's friend flag at the moment of the click.
		if (RongClientContext.getInstance().isMyFriend(mUser.getUserid())) {
			RongClientContext.getInstance().willRemoveFriend(mUser.getUserid(), callback);
		} else {
			RongClientContext.getInstance().willAddFriend(mUser.getUserid(), callback);
		}
	}
}
