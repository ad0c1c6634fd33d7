// Stand-in for the chat SDK's base of notification messages (shown as notices, not as chat text).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public abstract class NotificationMessage extends MessageContent {
}
