/*
 * Tests the fake-call flow end to end: the create form's validation, and scheduling through the
 * alarm manager with the chosen theme and photo in the alarm's intent. It also covers the receiver
 * choosing a ringing screen for each theme, and the answered screens with their timers. Before
 * every test a playable ringtone is registered. The helpers here inject a call straight into the
 * receiver or swipe across a view, while Device answers pickers, fires alarms and tears screens
 * down.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import static com.norvozo.schedule.girlfriend.boyfriend.fakecallsms.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {

    @Before
    public void setUp() {
        // Registered before each test so the ringing screens have a playable default ringtone.
        giveARingtone();
    }

    private static int imageRes(Activity activity, int id) {
        // Resource id of the image view's drawable, as the drawable's shadow recorded it when it
        // was built from a resource.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void createCallChecksTheFormThenSchedulesAndSavesIt() {
        DirectCallActivity create = Robolectric.setupActivity(DirectCallActivity.class);
        // The form is checked name first, then phone. Each missing field shows its own toast,
        // nothing is scheduled and the form stays open.
        click(create, "Create call");
        assertEquals("Name is empty!", ShadowToast.getTextOfLatestToast());
        type(create, R.id.edtName, "Mum");
        click(create, "Create call");
        assertEquals("Phone number is empty!", ShadowToast.getTextOfLatestToast());
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(create.isFinishing());

        // With the phone filled the form passes. Spinner position 3 is a one-minute delay, so the
        // alarm must fire between 59 and 60 seconds from now; the lower bound leaves a second for
        // the test itself.
        type(create, R.id.edtPhoneNumber, "+44 1234");
        ((Spinner) create.findViewById(R.id.spinner1)).setSelection(3);
        ShadowLooper.idleMainLooper();
        click(create, "Create call");
        assertTrue(create.isFinishing());
        long delay = alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(delay > 59000 && delay <= 60000);
        // The alarm's intent carries the form's values. Theme 1 is used when none was chosen, and
        // with no photo picked the image still arrives as a bitmap 250 pixels wide.
        Intent call = nextAlarm();
        assertEquals("Mum", call.getStringExtra("name"));
        assertEquals("+44 1234", call.getStringExtra("phone"));
        assertEquals(1, call.getIntExtra("theme", 0));
        assertEquals(250, ((Bitmap) call.getParcelableExtra("image")).getWidth());
        // The call is also saved as the newest template, at index 0, with type 0.
        List<CallTemplate> saved = new ContactDatabase(create).loadCalls();
        assertEquals("Mum", saved.get(0).getName());
        assertEquals(0, saved.get(0).getType().intValue());
    }

    @Test
    public void chosenScreenThemeIsShownAndTheCallArrivesOnItAndIsAnswered() throws Exception {
        DirectCallActivity create = Robolectric.setupActivity(DirectCallActivity.class);
        type(create, R.id.edtName, "Boss");
        type(create, R.id.edtPhoneNumber, "555");
        create.findViewById(R.id.imgCurrentTheme).performClick();
        // The theme preview opens the picker. Choosing a theme starts a new create screen, which
        // must bring back the typed name and phone along with the theme's label and preview.
        SelectThemeActivity themes = open(SelectThemeActivity.class, shadowOf(create).getNextStartedActivity());
        click(themes, "LG");
        create = open(DirectCallActivity.class, shadowOf(themes).getNextStartedActivity());
        assertEquals("Boss", text(create, R.id.edtName));
        assertEquals("555", text(create, R.id.edtPhoneNumber));
        assertEquals("LG", text(create, R.id.deviceName));
        assertEquals(R.drawable.theme_preview_3, imageRes(create, R.id.imgCurrentTheme));
        click(create, "Create call");

        // Firing the alarm opens the theme's ringing screen, which shows the phone with a "Mobile
        // " prefix.
        IncomingCallActivity incoming = open(IncomingCallActivity.class, fireNextAlarm());
        assertEquals("Boss", text(incoming, R.id.txtCallerName));
        assertEquals("Mobile 555", text(incoming, R.id.txtCallerPhone));
        assertTrue(IncomingCallActivity.ringtone.isPlaying());
        // Answering stops the static ringtone and starts the answered screen with the same caller.
        click(incoming, "Answer");
        assertFalse(IncomingCallActivity.ringtone.isPlaying());
        CallAnsweredActivity answered = open(CallAnsweredActivity.class, shadowOf(incoming).getNextStartedActivity());
        assertEquals("Boss", text(answered, R.id.txtCallerName));
        assertEquals("Mobile 555", text(answered, R.id.txtCallerPhone));
        // Real time drives the call timer, which counts whole elapsed seconds, so after 2.5
        // seconds it shows 00:02.
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        assertEquals("00:02", text(answered, R.id.txtCallTimer));
        click(answered, "End call");
        // Ending the call starts the home screen rather than returning into the app. Once the
        // screen is torn down, its timer must stop.
        assertTrue(shadowOf(answered).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        endAndCheckTheTimerStops(answered, R.id.txtCallTimer);
    }

    @Test
    public void croppedPhotoShowsOnTheFormAndGoesWithTheCallAndTheTemplate() throws Exception {
        DirectCallActivity create = Robolectric.setupActivity(DirectCallActivity.class);
        // The cropped 40-pixel red square is shown on the form at its own size.
        String photo = pickRedPhoto(create);
        assertEquals(40, ((BitmapDrawable) ((ImageView) create.findViewById(R.id.imgImage)).getDrawable()).getIntrinsicWidth());
        type(create, R.id.edtName, "Ann");
        type(create, R.id.edtPhoneNumber, "1");
        click(create, "Create call");
        // The call's bitmap is 250 pixels wide, so pixel (125, 125) is its centre; red there shows
        // the picked photo was scaled into it.
        Bitmap image = nextAlarm().getParcelableExtra("image");
        assertEquals(Color.RED, image.getPixel(125, 125));
        // The saved template keeps the cropped file's path as its image.
        assertEquals(photo, new ContactDatabase(create).loadCalls().get(0).getImage());

        SavedCallsActivity saved = Robolectric.setupActivity(SavedCallsActivity.class);
        ListView list = (ListView) saved.findViewById(R.id.calls_list);
        shadowOf(list).populateItems();
        // Opening that template from the saved list refills the form from the stored path, so a
        // second call again carries a red image.
        shadowOf(list).performItemClick(0);
        create = open(DirectCallActivity.class, shadowOf(saved).getNextStartedActivity());
        click(create, "Create call");
        image = nextAlarm().getParcelableExtra("image");
        assertEquals(Color.RED, image.getPixel(100, 100));
    }

    @Test
    public void contactIsPickedOnceReadingContactsIsAllowed() {
        DirectCallActivity create = Robolectric.setupActivity(DirectCallActivity.class);
        click(create, "Choose contact");
        // Without the contacts permission, the button requests it with code 100. The result is fed
        // back by hand, since no dialog answers it in the test.
        assertEquals(100, shadowOf(create).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(create).getNextStartedActivity().getAction());
        String[] contacts = {Manifest.permission.READ_CONTACTS};
        // A denial shows a toast and opens no picker.
        create.onRequestPermissionsResult(100, contacts, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("No Permissions ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).getNextStartedActivity());

        // Once the permission is granted, its result opens the picker, which is answered with the
        // provider's contact name and number.
        shadowOf(create.getApplication()).grantPermissions(contacts);
        create.onRequestPermissionsResult(100, contacts, new int[] {PackageManager.PERMISSION_GRANTED});
        pickAnna(create);
        assertEquals("Anna", text(create, R.id.edtName));
        assertEquals("+1 555 0100", text(create, R.id.edtPhoneNumber));

        // With the permission already held, the button goes straight to the picker, as pickAnna's
        // request-code check confirms.
        click(create, "Choose contact");
        pickAnna(create);
    }

    /** A call of the given theme with a built-in photo reaches MyCallReceiver; returns the screen it opens. */
    private static Intent arrive(int theme) {
        // The photo is passed as a drawable resource id with isBitmap false, the same form a
        // built-in template's call uses, instead of as a bitmap.
        context().sendBroadcast(new Intent(context(), MyCallReceiver.class).putExtra("name", "Gf")
                .putExtra("phone", "12").putExtra("theme", theme).putExtra("isBitmap", false)
                .putExtra("image", R.drawable.gf_image));
        // Drains the looper so the broadcast is delivered and the receiver has started its screen
        // before that screen is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(context()).getNextStartedActivity();
    }

    private static void swipe(View view, float fromX, float toX) {
        // Sends one gesture along y = 50: down at fromX, a move halfway, and up at toX, 50 ms
        // apart. For 10 to 300 the move lands at 155, making a swipe to the right.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void eachThemeHasItsScreenThatAnswersOnARightSwipeAndDeclinesOnALeftOne() {
        // Themes 1 to 3 share one ringing screen, while themes 4 and 5 each have their own; open
        // asserts the class for 2 and 3.
        assertEquals(IncomingCallActivity.class.getName(), arrive(1).getComponent().getClassName());
        assertEquals(IncommingActivityHTC.class.getName(), arrive(4).getComponent().getClassName());
        assertEquals(IncommingActivitySamsungS6.class.getName(), arrive(5).getComponent().getClassName());

        // No create screen is open when the call comes: answering must not need one.
        IncomingCallActivity lg = open(IncomingCallActivity.class, arrive(3));
        click(lg, "Answer");
        assertEquals(CallAnsweredActivity.class.getName(), shadowOf(lg).getNextStartedActivity().getComponent().getClassName());

        // A built-in photo reaches both the ringing screen and the answered screen as the same
        // drawable resource.
        IncomingCallActivity incoming = open(IncomingCallActivity.class, arrive(2));
        assertEquals("12", text(incoming, R.id.txtCallerPhone));
        assertEquals(R.drawable.gf_image, imageRes(incoming, R.id.imgIncommingCall));
        // A swipe from left to right on the answer area answers the call: the ringtone stops and
        // the answered screen starts.
        swipe(incoming.findViewById(R.id.layAnswerButtons), 10, 300);
        assertFalse(IncomingCallActivity.ringtone.isPlaying());
        CallAnsweredActivity answered = open(CallAnsweredActivity.class, shadowOf(incoming).getNextStartedActivity());
        assertEquals(R.drawable.gf_image, imageRes(answered, R.id.imgIncommingCall));

        incoming = open(IncomingCallActivity.class, arrive(1));
        // A swipe from right to left declines: the screen finishes, the ringtone stops and nothing
        // else opens.
        swipe(incoming.findViewById(R.id.layAnswerButtons), 300, 10);
        assertTrue(incoming.isFinishing());
        assertFalse(IncomingCallActivity.ringtone.isPlaying());
        assertNull(shadowOf(incoming).getNextStartedActivity());
    }

    @Test
    public void backOnARingingScreenStopsItsRingtoneAndProximitySensor() {
        IncomingCallActivity incoming = open(IncomingCallActivity.class, arrive(1));
        // After back and teardown, the ringtone is stopped and no sensor listener remains
        // registered for the screen. The other two ringing screens must stop their own ringtones
        // the same way.
        back(incoming);
        assertFalse(IncomingCallActivity.ringtone.isPlaying());
        assertFalse(shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).hasListener(incoming));
        back(open(IncommingActivityHTC.class, arrive(4)));
        assertFalse(IncommingActivityHTC.ringtone.isPlaying());
        back(open(IncommingActivitySamsungS6.class, arrive(5)));
        assertFalse(IncommingActivitySamsungS6.ringtone.isPlaying());
    }

    @Test
    public void htcAnswersWithATimerAndClosesOnDeclineOrEndCall() throws Exception {
        IncommingActivityHTC htc = open(IncommingActivityHTC.class, arrive(4));
        assertEquals("Gf", text(htc, R.id.nameTV));
        assertTrue(IncommingActivityHTC.ringtone.isPlaying());
        // The theme 4 screen answers in place: its answer button hides, the end-call button shows,
        // and a timer starts that reads 00:01 after 1.5 seconds.
        htc.findViewById(R.id.wait_answer).performClick();
        assertFalse(IncommingActivityHTC.ringtone.isPlaying());
        assertEquals(View.GONE, htc.findViewById(R.id.wait_answer).getVisibility());
        assertEquals(View.VISIBLE, htc.findViewById(R.id.end_call).getVisibility());
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals("00:01", text(htc, R.id.time));
        // The end-call button must finish the screen, as end asserts, and stop the timer.
        htc.findViewById(R.id.end_call).performClick();
        endAndCheckTheTimerStops(htc, R.id.time);

        htc = open(IncommingActivityHTC.class, arrive(4));
        // Declining before answering finishes the screen and stops the ringtone.
        htc.findViewById(R.id.wait_endcall).performClick();
        assertTrue(htc.isFinishing());
        assertFalse(IncommingActivityHTC.ringtone.isPlaying());
    }

    @Test
    public void s6ShowsTheAnsweredLayoutOnReceiveAndClosesOnRejectOrEndCall() throws Exception {
        IncommingActivitySamsungS6 s6 = open(IncommingActivitySamsungS6.class, arrive(5));
        assertEquals("12", text(s6, R.id.numberTV));
        // Receiving on the theme 5 screen swaps the ringing layout for the in-call one and sets
        // the upper area's weight to exactly 404.
        s6.findViewById(R.id.receive).performClick();
        assertFalse(IncommingActivitySamsungS6.ringtone.isPlaying());
        assertEquals(View.GONE, s6.findViewById(R.id.receive_layout).getVisibility());
        assertEquals(View.VISIBLE, s6.findViewById(R.id.endcall_layout).getVisibility());
        assertEquals(404f, ((LinearLayout.LayoutParams) s6.findViewById(R.id.up_layout).getLayoutParams()).weight, 0);
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals("00:01", text(s6, R.id.time));
        // As on the theme 4 screen, its end-call button must finish the screen and stop the timer.
        s6.findViewById(R.id.end_call).performClick();
        endAndCheckTheTimerStops(s6, R.id.time);

        s6 = open(IncommingActivitySamsungS6.class, arrive(5));
        // Rejecting finishes the screen and silences the ringtone.
        s6.findViewById(R.id.reject).performClick();
        assertTrue(s6.isFinishing());
        assertFalse(IncommingActivitySamsungS6.ringtone.isPlaying());
    }

    @Test
    public void savedCallsListNewestFirstOpenAsAFilledFormAndOnlyCustomOnesAreDeleted() throws Exception {
        // Launching the menu seeds the five built-in templates.
        Robolectric.setupActivity(AppOptionActivity.class);
        File notAnImage = new File(context().getFilesDir(), "anna.jpg");
        // A custom template whose image file holds text instead of an image checks the fallback
        // used when a photo cannot be decoded.
        Files.write(notAnImage.toPath(), "text".getBytes());
        new ContactDatabase(context()).saveCall(new CallTemplate("Anna", "7", notAnImage.getPath(), 0));
        SavedCallsActivity saved = Robolectric.setupActivity(SavedCallsActivity.class);
        ListView list = (ListView) saved.findViewById(R.id.calls_list);
        shadowOf(list).populateItems();
        // The list holds the five built-in templates plus the custom one. The custom one is the
        // newest, so it is shown first.
        assertEquals(6, list.getCount());
        assertEquals("Anna", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.item)).getText().toString());

        // Row 5 is a built-in template, and deleting it is refused with a toast.
        list.getChildAt(5).findViewById(R.id.delete_button).performClick();
        assertEquals("System template can't be removed", ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(0);
        DirectCallActivity anna = open(DirectCallActivity.class, shadowOf(saved).getNextStartedActivity());
        // The undecodable photo falls back to the blank image resource on the form.
        assertEquals(R.drawable.img_blank, imageRes(anna, R.id.imgImage));
        // Deleting the custom row asks for confirmation. Once confirmed, both the database and the
        // list's adapter are back to five.
        list.getChildAt(0).findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, new ContactDatabase(context()).loadCalls().size());
        assertEquals(5, list.getAdapter().getCount());

        // After the deletion, row 1 is a built-in template whose photo is a drawable resource.
        shadowOf(list).performItemClick(1);
        DirectCallActivity create = open(DirectCallActivity.class, shadowOf(saved).getNextStartedActivity());
        assertEquals("Boss", text(create, R.id.edtName));
        assertEquals(R.drawable.boss_image, imageRes(create, R.id.imgImage));
        click(create, "Create call");
        Intent call = nextAlarm();
        // The call passes that resource id with isBitmap false instead of a bitmap. Creating from
        // a built-in template saves no new row, so the count stays at five.
        assertEquals(R.drawable.boss_image, call.getIntExtra("image", 0));
        assertFalse(call.getBooleanExtra("isBitmap", true));
        assertEquals(5, new ContactDatabase(context()).loadCalls().size());
    }
}
