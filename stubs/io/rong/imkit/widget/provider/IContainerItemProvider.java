// Stand-in for the chat UI kit's item providers: MessageProvider is a template that renders one content type
// in the conversation screen (registered with RongIM.registerMessageTemplate).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {
	abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {
		public abstract View newView(Context context, ViewGroup group);

		public abstract void bindView(View v, int position, T content, Message message);

		public abstract Spannable getContentSummary(T content);
	}
}
