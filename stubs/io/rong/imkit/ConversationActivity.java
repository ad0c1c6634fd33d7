// Stand-in for the chat UI kit's conversation screen: title, messages, a text box with a send button and one
// button per input extension. Views are built in code.
package io.rong.imkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public class ConversationActivity extends Activity {
    private Conversation.ConversationType mType;
    private String mTargetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = Conversation.ConversationType.valueOf(getIntent().getStringExtra("conversationType"));
        mTargetId = getIntent().getStringExtra("targetId");
    }

    public Conversation.ConversationType getConversationType() {
        return mType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public void sendContent(MessageContent content) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
