/*
 * Tests the fake SMS flow: the create form's checks and schedule, and the alarm that posts a
 * notification instead of opening a screen. It also covers the conversation screen the
 * notification opens and the notification MyCallService posts. The helpers fill a complete form
 * and read the first notification the manager's shadow lists, along with the intent its tap would
 * start. The tests then open that intent through Device.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import static com.norvozo.schedule.girlfriend.boyfriend.fakecallsms.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FakeSmsTest {

    private static DirectFakeSMS writeSms() {
        // Fills every field the send check requires, so a click on Send SMS schedules the message
        // at once.
        DirectFakeSMS create = Robolectric.setupActivity(DirectFakeSMS.class);
        type(create, R.id.edtName, "Kim");
        type(create, R.id.edtPhone, "42");
        type(create, R.id.edtMsg1, "hi");
        type(create, R.id.edtMsg2, "where are you?");
        type(create, R.id.edtMsg3, "call me");
        return create;
    }

    /** The intent that a tap on the notification starts. */
    private static Intent tap(Notification notification) {
        // The saved intent of the notification's content PendingIntent, read without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static Notification lastNotification() {
        NotificationManager manager = (NotificationManager) context().getSystemService(NotificationManager.class);
        // First of the notifications the shadow manager holds; if none was posted, get(0) throws
        // and the test fails.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void createSmsChecksTheFormThenSchedulesItWithContactAndPhoto() throws Exception {
        DirectFakeSMS create = Robolectric.setupActivity(DirectFakeSMS.class);
        // The form is checked name, then phone, then all three messages. The contact picker fills
        // name and phone, and the phone is then cleared to reach the second check.
        click(create, "Send SMS");
        assertEquals("Name is empty!", ShadowToast.getTextOfLatestToast());
        click(create, "Choose contact");
        pickAnna(create);
        type(create, R.id.edtPhone, "");
        click(create, "Send SMS");
        assertEquals("Phone is empty!", ShadowToast.getTextOfLatestToast());
        type(create, R.id.edtPhone, "+1 555 0100");
        type(create, R.id.edtMsg1, "hi");
        type(create, R.id.edtMsg3, "bye");
        click(create, "Send SMS");
        assertEquals("Write all messages!", ShadowToast.getTextOfLatestToast());
        // A failed check schedules nothing.
        assertNull(alarms().peekNextScheduledAlarm());

        pickRedPhoto(create);
        // Completing message 2 makes the form valid. Spinner position 8 is a one-hour delay, so
        // the alarm must fall within a second below 3,600,000 ms from now.
        type(create, R.id.edtMsg2, "so?");
        ((Spinner) create.findViewById(R.id.spinner1)).setSelection(8);
        ShadowLooper.idleMainLooper();
        click(create, "Send SMS");
        assertTrue(create.isFinishing());
        long delay = alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(delay > 3599000 && delay <= 3600000);
        // The alarm's intent is flagged as an SMS and carries the contact, the three messages and
        // the cropped photo, which is red at pixel (125, 125).
        Intent sms = nextAlarm();
        assertTrue(sms.getBooleanExtra("is_fake_sms", false));
        assertEquals("Anna", sms.getStringExtra("name"));
        assertEquals("+1 555 0100", sms.getStringExtra("phone"));
        assertEquals("hi", sms.getStringExtra("msg1"));
        assertEquals("so?", sms.getStringExtra("msg2"));
        assertEquals("bye", sms.getStringExtra("msg3"));
        assertEquals(Color.RED, ((Bitmap) sms.getParcelableExtra("bitmap")).getPixel(125, 125));
    }

    @Test
    public void smsArrivesAsANotificationWhoseTapOpensTheConversation() throws Exception {
        click(writeSms(), "Send SMS");
        // The SMS alarm starts no screen; instead, a notification is posted.
        assertNull(fireNextAlarm());
        Notification notification = lastNotification();
        assertEquals("Messaging", shadowOf(notification).getContentTitle().toString());
        assertEquals("New message", shadowOf(notification).getContentText().toString());
        // Tapping the notification opens the conversation with the sender, the first message and a
        // photo 250 pixels wide, even though no photo was picked.
        AnsweredSMSActivity chat = open(AnsweredSMSActivity.class, tap(notification));
        assertEquals("Kim", text(chat, R.id.txtName));
        assertEquals("42", text(chat, R.id.txtPhone));
        assertEquals("hi", text(chat, R.id.txtMsg1));
        assertEquals(250, ((BitmapDrawable) ((ImageView) chat.findViewById(R.id.imgMsg1)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void conversationShowsEachReplyAndTheNextMessageTenSecondsLater() throws Exception {
        click(writeSms(), "Send SMS");
        fireNextAlarm();
        AnsweredSMSActivity chat = open(AnsweredSMSActivity.class, tap(lastNotification()));
        // Gives the reply box focus before Send, as a user typing there would.
        shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.editText));
        click(chat, "Send");
        // An empty reply is refused with a toast, and the second bubble stays hidden.
        assertEquals("Message is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, chat.findViewById(R.id.layMsg2).getVisibility());

        String[] replies = {"in town", "ok", "bye"};
        int[] replyViews = {R.id.txtMsg2, R.id.txtMsg4, R.id.txtMsg6};
        int[] messageViews = {R.id.txtMsg3, R.id.txtMsg5};
        String[] messages = {"where are you?", "call me"};
        // Each reply shows in its own bubble and clears the box. The next scripted message is
        // still hidden 9 seconds later and shows at 10: "where are you?" follows the first reply,
        // and "call me" the second.
        for (int i = 0; i < 3; i++) {
            type(chat, R.id.editText, replies[i]);
            click(chat, "Send");
            assertEquals(replies[i], text(chat, replyViews[i]));
            assertEquals("", text(chat, R.id.editText));
            // No message follows the third reply, so the loop stops before idling.
            if (i == 2) break;
            ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
            assertFalse(chat.findViewById(messageViews[i]).isShown());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(chat.findViewById(messageViews[i]).isShown());
            assertEquals(messages[i], text(chat, messageViews[i]));
        }
        assertTrue(chat.findViewById(R.id.layMsg6).isShown());
    }

    @Test
    public void myCallServiceNotifiesANewMessageThatOpensTheSendersConversation() {
        // handleIntent runs the service's work at once on the test thread, posting a notification
        // for the given name.
        Robolectric.buildIntentService(MyCallService.class, new Intent().putExtra("name", "Kim")).handleIntent();
        Notification notification = lastNotification();
        assertEquals("New Message", shadowOf(notification).getContentTitle().toString());
        AnsweredSMSActivity chat = open(AnsweredSMSActivity.class, tap(notification));
        assertEquals("Kim", text(chat, R.id.txtName));
        // A second run for another name must produce a notification whose tap opens that sender's
        // conversation.
        Robolectric.buildIntentService(MyCallService.class, new Intent().putExtra("name", "Lee")).handleIntent();
        assertEquals("Lee", tap(lastNotification()).getStringExtra("name"));
    }
}
