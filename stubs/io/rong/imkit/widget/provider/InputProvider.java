// Stand-in for the chat UI kit's input providers: an ExtendProvider is one extra button under the conversation
// screen's text box (registered with RongIM.resetInputExtensionProvider).
package io.rong.imkit.widget.provider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongContext;
import io.rong.imlib.model.MessageContent;

public abstract class InputProvider {
	public abstract static class ExtendProvider {
		private ConversationActivity host;

		public ExtendProvider(RongContext context) {
		}

		public abstract CharSequence obtainPluginTitle(Context context);

		public abstract void onPluginClick(View view);

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		}

		/** The conversation screen whose button was clicked; what the provider sends goes there. */
		public void setCurrentConversation(ConversationActivity host) {
			this.host = host;
		}

		protected ConversationActivity getHost() {
			return host;
		}

		protected void startActivityForResult(Intent intent, int requestCode) {
			try {
				host.startActivityForResult(intent, requestCode);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(host, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

		protected void sendMessage(MessageContent content) {
			if (host != null) host.sendContent(content);
		}
	}
}
