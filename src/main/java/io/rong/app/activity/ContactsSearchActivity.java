package io.rong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sea_monster.exception.BaseException;
import com.sea_monster.network.AbstractHttpRequest;
import com.sea_monster.network.ApiCallback;
import com.sea_monster.resource.Resource;

import io.rong.app.R;
import io.rong.app.RongClientContext;
import io.rong.app.database.UserInfos;
import io.rong.app.model.ApiResult;
import io.rong.app.model.Friends;
import io.rong.app.ui.LoadingDialog;
import io.rong.app.ui.WinToast;
import io.rong.app.utils.Constants;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches users by name and lists the matches under one group. Tapping a match opens its detail
 * screen and closes this one.
 */
public class ContactsSearchActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

	private EditText mEtSearch;
	private Button mBtSearch;
	private ExpandableListView mListSearch;
	private SearchAdapter adapter;
	private List<SearchGroup> mResultList = new ArrayList<ContactsSearchActivity.SearchGroup>();
	private LoadingDialog mDialog;
	private AbstractHttpRequest<Friends> searchHttpRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxl_contact_search);
		initView();
	}

	protected void initView() {
		getSupportActionBar().setTitle(R.string.public_account_search);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.de_actionbar_back);
		mEtSearch = (EditText) findViewById(R.id.de_ui_search);
		mBtSearch = (Button) findViewById(R.id.de_search);
		mBtSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = mEtSearch.getText().toString();
				search(userName);
			}
		});
		mListSearch = (ExpandableListView) findViewById(R.id.de_search_list);
		mListSearch.setOnChildClickListener(this);
		mListSearch.setGroupIndicator(null);
		adapter = new SearchAdapter();
		mListSearch.setAdapter(adapter);
		// The adapter reads this field on every call, so replacing the list here is seen by it.
		mResultList = new ArrayList<ContactsSearchActivity.SearchGroup>();
		mDialog = new LoadingDialog(this);
	}

	/*
	 * 
	 * 搜索好友
	 */
	private void search(String text) {
		// Empty input only shows a toast; no request is sent.
		if (text == null || text.length() == 0) {
			WinToast.toast(this, "搜索内容不可为空");
			return;
		}
		if (RongClientContext.getInstance() == null) {
			return;
		}
		// Shows the dialog only if it isn't already up, so repeated taps don't stack it.
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		searchHttpRequest = RongClientContext.getInstance().getApi().searchUserByUserName(text, new ApiCallback<Friends>() {

			@Override
			public void onComplete(AbstractHttpRequest<Friends> request, final Friends response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Old results are cleared on every completed reply; a non-200 code leaves the list
				// empty.
				if (mResultList.size() > 0) {
					mResultList.clear();
				}
				if (response.getCode() == 200) {
					SearchGroup group = new SearchGroup();
					// All results go into one group, which is why group 0 is expanded below.
					group.name = "联系人";
					if (response.getResult().size() > 0) {
						for (int i = 0; i < response.getResult().size(); i++) {
							ApiResult item = response.getResult().get(i);
							SearchPersonBean bean = new SearchPersonBean();
							bean.id = item.getId();
							bean.name = item.getName();
							bean.protrait = item.getPortrait();
							bean.detail = item.getIntroduce();
							group.add(bean);
						}
					}
					mResultList.add(group);
				}
				// Adapter and list updates are posted to the UI thread because the callback may
				// run on another thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetInvalidated();
						if (mResultList.size() > 0) {
							mListSearch.expandGroup(0);
						}
					}

				});

			}

			@Override
			public void onFailure(AbstractHttpRequest<Friends> request, BaseException ex) {
				// On failure the old results stay in the list; the user is told the search failed.
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Log.e("", "------onCallApiSuccess-user.============onCallApiFailure()--");
				WinToast.toast(ContactsSearchActivity.this, ex.getMessage());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including Up, closes the screen.
		finish();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Base row type. Its getView returns null, so only subclasses that override it can be shown.
	 */
	class SearchBean {
		public String id;
		public String name;
		public String protrait;
		public String detail;

		public View getView(boolean isLastChild, View convertView, ViewGroup parent) {
			return null;
		}
	}

	/**
	 * Person row that handles its own click as well as the list's child click.
	 */
	class SearchPersonBean extends SearchBean implements View.OnClickListener {
		@Override
		public View getView(boolean isLastChild, View convertView, ViewGroup parent) {
			// A fresh row is inflated every time; convertView is never reused.
			View view = View.inflate(ContactsSearchActivity.this, R.layout.zxl_contract_person, null);
			TextView nameView = (TextView) view.findViewById(R.id.tv_name);
			nameView.setText(name);
			TextView detailView = (TextView) view.findViewById(R.id.tv_detail);
			detailView.setText(detail);
			AsyncImageView iconView = (AsyncImageView) view.findViewById(R.id.iv_icon);
			iconView.setDefaultDrawable(getResources().getDrawable(R.drawable.de_default_portrait));
			// Without a portrait, the default drawable stays.
			if (!TextUtils.isEmpty(protrait)) {
				iconView.setResource(new Resource(protrait));
			}
			view.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			performClick(this);
		}
	}

	class SearchGroup {
		public String name;
		public List<SearchBean> datas = new ArrayList<ContactsSearchActivity.SearchBean>();

		/**
		 * A null list counts as empty.
		 */
		public int childCount() {
			return datas != null ? datas.size() : 0;
		}

		public SearchBean getChild(int index) {
			return datas.get(index);
		}

		public View getChildView(int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			return getChild(childPosition).getView(isLastChild, convertView, parent);
		}

		public void add(SearchBean bean) {
			datas.add(bean);
		}
	}

	class SearchAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {

			return mResultList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			SearchGroup group = mResultList.get(groupPosition);
			return group.childCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mResultList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mResultList.get(groupPosition).getChild(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids assume fewer than 10000 children per group: group 1, child 3 gives 10003.
			return groupPosition * 10000;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition * 10000 + childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			SearchGroup group = mResultList.get(groupPosition);
			convertView = View.inflate(ContactsSearchActivity.this, R.layout.zxl_search_group, null);

			TextView titleView = (TextView) convertView.findViewById(R.id.tv_title);
			titleView.setText(group.name);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			SearchGroup group = mResultList.get(groupPosition);
			return group.getChildView(childPosition, isLastChild, convertView, parent);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		SearchBean bean = mResultList.get(groupPosition).getChild(childPosition);
		performClick(bean);
		return true;
	}

	/**
	 * The user goes in the USER extra, with detail stored as postName, and this screen finishes
	 * right after starting the detail screen.
	 */
	private void performClick(SearchBean bean) {
		Intent intent = new Intent(ContactsSearchActivity.this, PersonalDetailActivity.class);
		UserInfos user = new UserInfos();
		user.setUserid(bean.id);
		user.setUsername(bean.name);
		user.setPortrait(bean.protrait);
		user.setPostName(bean.detail);
		intent.putExtra("USER", user);
		startActivityForResult(intent, Constants.SEARCH_REQUESTCODE);
		finish();
	}
}
