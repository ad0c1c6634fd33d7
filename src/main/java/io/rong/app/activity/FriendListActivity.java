/*
 * Hosts the friend list fragment and, in choice mode, shares one ChoiceController with it: the
 * fragment records picks there and the done menu item reads them back. Outside choice mode no
 * controller is passed and no menu is inflated, so the done item does not appear.
 */
package io.rong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import io.rong.app.R;
import io.rong.app.ZXLTheme;
import io.rong.app.database.UserInfos;
import io.rong.app.fragment.ZXLFriendListFragment;
import io.rong.app.ui.ChoiceController;
import io.rong.app.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * My friends. With the "choiceMode" extra the rows get check boxes and the menu's done item
 * returns the picks as result RESULT_ADD_MEMBER: one pick as zxl.userId/zxl.userName, more as
 * comma-joined zxl.userId.List/zxl.userName.List.
 */
public class FriendListActivity extends BaseActivity {

	/**
	 * Read once from the intent in onCreate; it decides both the fragment's mode and whether the
	 * done menu appears.
	 */
	private boolean mChoiceMode;
	private ChoiceController mChoiceController = new ChoiceController();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxl_activity_body);
		findViewById(R.id.lay_body).setBackgroundColor(ZXLTheme.background);
		getSupportActionBar().setTitle(R.string.zxl_my_friends);
		mChoiceMode = getIntent().getBooleanExtra("choiceMode", false);
		ZXLFriendListFragment fragment = new ZXLFriendListFragment();
		fragment.setChoiceMode(mChoiceMode);
		if (mChoiceMode) {
			fragment.setChoiceController(mChoiceController);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.lay_body, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mChoiceMode) {
			getMenuInflater().inflate(R.menu.zxl_menu_chioce_contract, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.zxl_menu_done) {
			List<UserInfos> list = mChoiceController.getChoiceList();
			// Pressing done with nothing picked consumes the click and leaves the screen open.
			if (list.size() > 0) {
				List<String> ids = new ArrayList<String>();
				List<String> names = new ArrayList<String>();
				for (UserInfos user : list) {
					ids.add(user.getUserid());
					names.add(user.getUsername());
				}
				Intent data = new Intent();
				// Example: picks A and B give zxl.userId.List = "A,B" and the matching names list,
				// while a single pick A gives zxl.userId = "A".
				String suffix = list.size() > 1 ? ".List" : "";
				data.putExtra("zxl.userId" + suffix, TextUtils.join(",", ids));
				data.putExtra("zxl.userName" + suffix, TextUtils.join(",", names));
				setResult(Constants.RESULT_ADD_MEMBER, data);
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
