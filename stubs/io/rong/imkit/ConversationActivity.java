// Stand-in for the chat UI kit's conversation screen: title, messages (a registered template renders its type, else
// the content's text), a text box and send button, one button per input extension. Views are built in code.
package io.rong.imkit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sea_monster.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

public class ConversationActivity extends Activity {
	private Conversation.ConversationType mType;
	private String mTargetId;
	private InputProvider.ExtendProvider[] mExtensions;
	private final List<Message> mMessages = new ArrayList<>();
	private final Runnable mRefresh = this::refresh;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = Conversation.ConversationType.valueOf(getIntent().getStringExtra("conversationType"));
		mTargetId = getIntent().getStringExtra("targetId");
		String title = getIntent().getStringExtra("title");
		setTitle(title == null || title.isEmpty() ? mTargetId : title);
		int pad = dp(8);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(this);
		titleView.setText(getTitle());
		titleView.setTextSize(18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setPadding(pad, pad, pad, pad);
		root.addView(titleView);
		ListView list = new ListView(this);
		list.setAdapter(mAdapter = new MessageAdapter());
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		mExtensions = RongIM.sExtensions.get(mType);
		if (mExtensions != null) {
			LinearLayout bar = new LinearLayout(this);
			for (InputProvider.ExtendProvider provider : mExtensions) {
				Button button = new Button(this);
				button.setText(provider.obtainPluginTitle(this));
				button.setOnClickListener(v -> {
					provider.setCurrentConversation(this);
					provider.onPluginClick(v);
				});
				bar.addView(button);
			}
			root.addView(bar);
		}
		LinearLayout input = new LinearLayout(this);
		EditText edit = new EditText(this);
		input.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("Send");
		send.setOnClickListener(v -> {
			String text = edit.getText().toString();
			if (text.trim().isEmpty()) return;
			edit.setText("");
			sendContent(TextMessage.obtain(text));
		});
		input.addView(send);
		root.addView(input);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		RongIMClient.getInstance().addWatcher(mRefresh);
		refresh();
	}

	@Override
	protected void onPause() {
		RongIMClient.getInstance().removeWatcher(mRefresh);
		super.onPause();
	}

	private void refresh() {
		mMessages.clear();
		// The whole history is reloaded each time a watcher fires. The kit's screen loads history
		// a page at a time as the list is scrolled up.
		mMessages.addAll(RongIMClient.getInstance().getLatestMessages(mType, mTargetId, Integer.MAX_VALUE));
		RongIMClient.getInstance().clearMessagesUnreadStatus(mType, mTargetId);
		mAdapter.notifyDataSetChanged();
	}

	/** Sends content to this conversation; a failure shows its error code. */
	public void sendContent(MessageContent content) {
		RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mType, content), null, null, new RongIMClient.SendMessageCallback() {
			@Override
			public void onSuccess(Integer messageId) {
			}

			@Override
			public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
				// A failed send is only shown as a toast here. The kit marks the failed message in
				// the list with a resend button instead.
				Toast.makeText(ConversationActivity.this, errorCode.name(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mExtensions != null) {
			for (InputProvider.ExtendProvider provider : mExtensions) provider.onActivityResult(requestCode, resultCode, data);
		}
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density);
	}

	private static String text(MessageContent c) {
		if (c instanceof TextMessage) return ((TextMessage) c).getContent();
		if (c instanceof InformationNotificationMessage) return ((InformationNotificationMessage) c).getMessage();
		if (c instanceof LocationMessage) return ((LocationMessage) c).getPoi();
		if (c instanceof ImageMessage) return String.valueOf(((ImageMessage) c).getLocalUri());
		return c.getClass().getSimpleName();
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressWarnings({"unchecked", "rawtypes"})
		public View getView(int position, View convertView, ViewGroup parent) {
			Message message = mMessages.get(position);
			MessageContent content = message.getContent();
			UserInfo sender = content.getUserInfo();
			if (sender == null && RongIM.getUserInfoProvider() != null) sender = RongIM.getUserInfoProvider().getUserInfo(message.getSenderUserId());
			final UserInfo user = sender != null ? sender : new UserInfo(message.getSenderUserId(), message.getSenderUserId(), null);
			LinearLayout row = new LinearLayout(ConversationActivity.this);
			row.setPadding(dp(8), dp(4), dp(8), dp(4));
			AsyncImageView portrait = new AsyncImageView(ConversationActivity.this);
			portrait.setDefaultDrawable(new ColorDrawable(0xFF90A4AE));
			if (user.getPortraitUri() != null) portrait.setResource(new Resource(user.getPortraitUri()));
			portrait.setOnClickListener(v -> {
				// The listener's boolean result is ignored here. In the kit, that result tells
				// whether the app handled the click itself.
				if (RongIM.sBehaviorListener != null) RongIM.sBehaviorListener.onUserPortraitClick(ConversationActivity.this, mType, user);
			});
			row.addView(portrait, new LinearLayout.LayoutParams(dp(40), dp(40)));
			LinearLayout column = new LinearLayout(ConversationActivity.this);
			column.setOrientation(LinearLayout.VERTICAL);
			column.setPadding(dp(8), 0, 0, 0);
			TextView name = new TextView(ConversationActivity.this);
			name.setText(user.getName());
			name.setTypeface(Typeface.DEFAULT_BOLD);
			column.addView(name);
			IContainerItemProvider.MessageProvider template = RongIM.sTemplates.get(content.getClass());
			if (template != null) {
				View view = template.newView(ConversationActivity.this, column);
				template.bindView(view, position, content, message);
				column.addView(view);
			} else {
				TextView body = new TextView(ConversationActivity.this);
				body.setText(text(content));
				column.addView(body);
			}
			row.addView(column);
			return row;
		}
	}
}
