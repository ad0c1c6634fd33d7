/*
 * The ProviderTag registers this class as the view provider for ContactNotificationMessage.
 * newView creates a plain centred TextView, bindView puts the notice text into it, and
 * getContentSummary returns the same text as the message's summary.
 */
package io.rong.app.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.ContactNotificationMessage;

/**
 * Shows a contact notice (e.g. "Alice added you as a friend") as a centred grey line in the
 * conversation.
 */
@ProviderTag(messageContent = ContactNotificationMessage.class)
public class DeContactNotificationMessageProvider extends IContainerItemProvider.MessageProvider<ContactNotificationMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF757575);
        // Padding values are raw pixels, not dp.
        view.setPadding(0, 8, 0, 8);
        return view;
    }

    @Override
    public void bindView(View v, int position, ContactNotificationMessage content, Message message) {
        ((TextView) v).setText(content.getMessage());
    }

    @Override
    public Spannable getContentSummary(ContactNotificationMessage content) {
        // A null message gives an empty summary rather than null.
        return new SpannableString(content.getMessage() == null ? "" : content.getMessage());
    }
}
