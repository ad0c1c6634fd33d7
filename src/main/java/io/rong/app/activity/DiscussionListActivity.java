/*
 * Filters the chat client's conversations down to discussions and fills mDiscussions and the
 * displayed titles in the same order, so a clicked row's position indexes directly into
 * mDiscussions. When a conversation has no title, its target id is shown instead.
 */
package io.rong.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.app.R;
import io.rong.app.ZXLTheme;
import io.rong.app.utils.Constants;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * My discussions, taken from the chat client's conversation list. A pick returns result
 * RESULT_ADD_DISCUSSION with zxl.discussionId and zxl.discussionName.
 */
public class DiscussionListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Parallel to the adapter's titles: index i in both lists is the same conversation.
	 */
	private List<Conversation> mDiscussions = new ArrayList<Conversation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.zxl_my_discussions);
		List<String> titles = new ArrayList<String>();
		List<Conversation> conversations = RongIM.getInstance().getRongIMClient().getConversationList();
		// A null conversation list leaves both lists empty, so an empty list is shown.
		if (conversations != null) {
			for (Conversation item : conversations) {
				if (item.getConversationType() == Conversation.ConversationType.DISCUSSION) {
					mDiscussions.add(item);
					titles.add(item.getConversationTitle() != null ? item.getConversationTitle() : item.getTargetId());
				}
			}
		}
		ListView listView = new ListView(this);
		listView.setBackgroundColor(ZXLTheme.background);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Conversation item = mDiscussions.get(position);
		Intent data = new Intent();
		data.putExtra("zxl.discussionId", item.getTargetId());
		// This name extra can be null, unlike the row text, which fell back to the target id.
		data.putExtra("zxl.discussionName", item.getConversationTitle());
		setResult(Constants.RESULT_ADD_DISCUSSION, data);
		finish();
	}
}
