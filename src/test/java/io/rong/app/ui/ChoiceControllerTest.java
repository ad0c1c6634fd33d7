/*
 * Drives ChoiceController directly: ids that differ only in case name one choice, a later add
 * replaces the earlier one, and listeners hear each add and remove. A friend event is offered to
 * route listeners in order until one returns true.
 */
package io.rong.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.rong.app.database.UserInfos;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ChoiceControllerTest {

    @Test
    public void choicesAreKeyedByIdIgnoringCaseAndEveryChangeIsReported() {
        ChoiceController controller = new ChoiceController();
        List<String> events = new ArrayList<>();
        ChoiceController.ChoiceChangeListener listener = new ChoiceController.ChoiceChangeListener() {
            public void onAddChoice(UserInfos bean) {
                events.add("+" + bean.getUsername());
            }

            public void onRemoveChioce(UserInfos bean) {
                events.add("-" + bean.getUsername());
            }
        };
        controller.addChangeListener(listener);
        // The same listener is added twice, yet the expected log has one entry per change, so a
        // repeat registration must not double the calls.
        controller.addChangeListener(listener);
        controller.addChoice(new UserInfos("u2@t1", "Bob", "", 0, null, null));
        // The id differs only in case, so the choice is replaced rather than added, and the
        // replacement is still reported as an add (+Bobby).
        controller.addChoice(new UserInfos("U2@T1", "Bobby", "", 0, null, null));
        assertTrue(controller.containsKey("u2@T1"));
        assertEquals(1, controller.getChoiceList().size());
        assertEquals("Bobby", controller.getChoiceList().get(0).getUsername());
        // Removing by a bean still named Bob logs -Bob, so listeners get the bean passed in, not
        // the stored Bobby.
        controller.removeChoice(new UserInfos("u2@t1", "Bob", "", 0, null, null));
        assertFalse(controller.containsKey("u2@t1"));
        assertEquals("[+Bob, +Bobby, -Bob]", events.toString());
    }

    @Test
    public void theFirstRouteListenerThatHandlesTheFriendEventWins() {
        ChoiceController controller = new ChoiceController();
        // With no route listeners registered, routing reports the event as unhandled.
        assertFalse(controller.routeFriendEvent());
        List<String> asked = new ArrayList<>();
        // add returns true, so && false records the call but reports unhandled; b then returns
        // true, and c is never asked.
        controller.addRouteListener(() -> asked.add("a") && false);
        controller.addRouteListener(() -> asked.add("b"));
        controller.addRouteListener(() -> asked.add("c"));
        assertTrue(controller.routeFriendEvent());
        assertEquals("[a, b]", asked.toString());
    }
}
