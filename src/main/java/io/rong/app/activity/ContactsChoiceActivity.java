package io.rong.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sea_monster.resource.Resource;
import com.sea_monster.widget.AsyncImageView;

import io.rong.app.R;
import io.rong.app.database.UserInfos;
import io.rong.app.fragment.ContactsFragment;
import io.rong.app.fragment.ZXLFriendListFragment;
import io.rong.app.ui.ChoiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Contact picker. Each chosen person appears as an avatar in a horizontal strip, which is hidden
 * while nothing is chosen.
 */
public class ContactsChoiceActivity extends BaseActivity implements ChoiceController.ChoiceChangeListener, ChoiceController.ChoiceRouteListener {

	ChoiceController mChoiceController = new ChoiceController();
	HorizontalScrollView mPersonCt;
	LinearLayout mPersonLayout;
	HashMap<String, PersonHolder> mHolderList = new HashMap<String, PersonHolder>();
	Fragment mActiveFragment;
	ZXLFriendListFragment mFriendsFragment;
	ContactsFragment mContactsFragment;
	
	@Override
	public void onAddChoice(UserInfos bean) {
		// Holders are keyed by lowercased user id, so ids differing only in case count as one
		// choice.
		PersonHolder holder = mHolderList.get(bean.getUserid().toLowerCase());
		mPersonCt.setVisibility(ScrollView.VISIBLE);
		// A repeated add only shows the strip again; no second avatar is added.
		if(holder == null) {
			holder = new PersonHolder();
			holder.bean = bean;
			AsyncImageView view = new AsyncImageView(this);
            view.setImageResource(R.drawable.de_default_portrait);
            view.setDefaultDrawable(getResources().getDrawable(R.drawable.de_default_portrait));
            view.setResource(new Resource(bean.getPortrait()));
            view.setOnClickListener(holder);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp2px(40), dp2px(40));
            lp.setMargins(dp2px(2), dp2px(2), dp2px(2), dp2px(2));
            holder.imageView = view;
            mPersonLayout.addView(holder.imageView, lp);
            // Widens the layout by one slot: 40dp avatar plus 2dp margin on each side gives 44dp.
            mPersonLayout.layout(0, 0, mPersonLayout.getWidth() + dp2px(44), mPersonCt.getHeight());
            mHolderList.put(bean.getUserid().toLowerCase(), holder);
            view.requestLayout();
            
            runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mPersonCt.fullScroll(ScrollView.FOCUS_RIGHT);
				}
			});
		}
	}

	@Override
	public void onRemoveChioce(UserInfos bean) {
		PersonHolder holder = mHolderList.get(bean.getUserid().toLowerCase());
		if(holder != null) {
			mPersonLayout.removeView(holder.imageView);
			mHolderList.remove(bean.getUserid().toLowerCase());
		}
		
		// Hide the strip once the last choice is gone.
		if(mHolderList.size() == 0) {
			mPersonCt.setVisibility(ScrollView.GONE);
		}
	}

	@Override
	public boolean onRouteFriendEvent() {
		if(mFriendsFragment == null) {
			// Created once and reused. It shares the same controller, so choices survive switching
			// between the two lists.
			mFriendsFragment = (ZXLFriendListFragment) ZXLFriendListFragment.instantiate(this, ZXLFriendListFragment.class.getName());
			mFriendsFragment.setChoiceMode(true);
			mFriendsFragment.setChoiceController(mChoiceController);
		}

		setFragment(mFriendsFragment);

		return true;
	}
	
	class PersonHolder implements View.OnClickListener {
		
		public UserInfos bean;
		public View imageView;

		@Override
		public void onClick(View v) {
			mChoiceController.removeChoice(bean);
		}
	}

	int dp2px(int dp) {
		// Rounds to the nearest pixel: 2dp at density 1.75 is 3.5, plus 0.5 gives 4.
		return (int)(dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	protected void setFragment(final Fragment fragment) {
		mActiveFragment = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.lay_body, fragment).commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxl_contact_choice);
		getSupportActionBar().setTitle(R.string.zxl_start_conversaction);
		getSupportActionBar().setIcon(R.drawable.de_ic_logo);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.de_actionbar_back);
		mPersonCt = (HorizontalScrollView) findViewById(R.id.sv_person);
		mPersonCt.setVisibility(ScrollView.GONE);
		mPersonLayout = (LinearLayout) findViewById(R.id.lv_pserson);
		mChoiceController.addChangeListener(this);
		mChoiceController.addRouteListener(this);
		mContactsFragment = (ContactsFragment) ContactsFragment.instantiate(this, ContactsFragment.class.getName());
		mContactsFragment.setChoiceMode(true);
		mContactsFragment.setChoiceController(mChoiceController);
		setFragment(mContactsFragment);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.zxl_menu_chioce_contract, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			// Up from the friend list goes back to contacts; from contacts it closes the screen.
			if(mActiveFragment == mFriendsFragment) {
				setFragment(mContactsFragment);
				return true;
			} else {
				this.finish();
			}

		} else {
			// Any other menu item completes the selection.
			performComplete();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends every chosen id plus a comma-joined title of names. Once the title reaches 60
	 * characters, "..." is added and later names are left out of it.
	 */
	public void performComplete() {
		if(mChoiceController != null) {
			List<UserInfos> list = mChoiceController.getChoiceList();
			// Nothing is sent when no one is chosen.
			if(list.size() > 0) {
				ArrayList<String> userIdList = new ArrayList<String>();
				StringBuilder sbTitle = new StringBuilder();
				boolean bAppendTitle = true;
				for(UserInfos user : list) {
					userIdList.add(user.getUserid());
					if(bAppendTitle) {
						if(sbTitle.length() > 0) {
							sbTitle.append(",");
						}
						
						sbTitle.append(user.getUsername());
						if(sbTitle.length() >= 60) {
							sbTitle.append("...");
							bAppendTitle = false;
						}
					}
				}
				mContactsFragment.perfermSelectComplete(this, userIdList, sbTitle.toString());
			}
		}
	}
}
