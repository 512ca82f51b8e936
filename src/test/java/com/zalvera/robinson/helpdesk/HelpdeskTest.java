/*
 * Opens the help desk from the game with two tags, then presses send again and again. Each press
 * shows an alert naming the first field still wrong, in the order subject, message, email and
 * topic. Once the form is complete, the activity finishes and the send ends in an error alert that
 * quotes the address.
 */
package com.zalvera.robinson.helpdesk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.zalvera.robinson.R;
import com.zalvera.robinson.RobinsonHarness;
import com.zalvera.robinson.robinson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.telvovex.integrations.CommonUtilites;

public class HelpdeskTest extends RobinsonHarness {
    @Test
    public void eachMissingFieldIsNamedThenTheTicketIsSent() throws Exception {
        robinson game = start();
        CommonUtilites.showHelpDesk(new String[] {"android", "robinson"});
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(HelpdeskActivity.class.getName(), open.getComponent().getClassName());
        // The tags are kept in a static field of HelpdeskActivity.
        assertArrayEquals(new String[] {"android", "robinson"}, HelpdeskActivity.tags);
        HelpdeskActivity desk = Robolectric.buildActivity(HelpdeskActivity.class, open).setup().get();

        assertEquals("Subject", sendAndReadAlert(desk));
        ((EditText) desk.findViewById(R.id.edit_subject)).setText("Lost progress");
        assertEquals("Message", sendAndReadAlert(desk));
        ((EditText) desk.findViewById(R.id.edit_message)).setText("My island is gone after the update.");
        ((EditText) desk.findViewById(R.id.edit_email)).setText("player@");
        // An address cut off after the at sign fails the email check even though the field is not
        // empty.
        assertEquals("Email", sendAndReadAlert(desk));
        ((EditText) desk.findViewById(R.id.edit_email)).setText("player@example.com");
        assertEquals("Topic", sendAndReadAlert(desk));

        desk.findViewById(R.id.helpdesc_subject_recovery).performClick();
        // Choosing a topic swaps its background to the red drawable.
        assertEquals(R.drawable.helpdesk_button_red,
                shadowOf(desk.findViewById(R.id.helpdesc_subject_recovery).getBackground()).getCreatedFromResId());
        desk.findViewById(R.id.helpdesc_subject_recovery).performClick();
        desk.findViewById(R.id.helpdesk_send).performClick();
        assertTrue(desk.isFinishing());

        // The help-desk server can't be reached from here: the send ends in the error alert.
        AlertDialog alert = null;
        // The failure alert arrives asynchronously. Each pass idles the looper and sleeps 10 ms,
        // for about ten seconds at most, until an alert titled Not sent appears.
        for (int i = 0; i < 1000 && alert == null; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && "Not sent".equals(String.valueOf(shadowOf(latest).getTitle()))) {
                alert = latest;
            }
            Thread.sleep(10);
        }
        assertTrue(shadowOf(alert).getMessage().toString().contains("player@example.com"));
        // The address is stored as the last email used even though the send failed.
        assertEquals("player@example.com", CommonUtilites.getAttribute("helpdesc_last_email_used", ""));
    }

    /**
     * Reads the newest alert, which is taken to be the one this click raised.
     */
    private static String sendAndReadAlert(HelpdeskActivity desk) {
        desk.findViewById(R.id.helpdesk_send).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }
}
