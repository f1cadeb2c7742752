/*
 * Simulates what the device offers the app and the steps a user takes, for the test classes to use
 * through static imports. Some helpers prepare the environment: a playable default ringtone and a
 * contacts provider the app can query. The others answer requests the screen under test made: they
 * read the next started intent or pending alarm from Robolectric shadows, assert its request code
 * or target, and then feed back a result or fire it. Alarm and intent helpers consume what they
 * read, so each call sees the next item, and the lifecycle helpers expect the activity to be
 * finishing already.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;

import java.io.FileOutputStream;
import java.util.ArrayList;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the device gives the app (a ringtone, contacts, a photo), and the steps a user takes. */
class Device {

    /**
     * The Robolectric application, used wherever a context outside any one activity is needed,
     * such as for the alarm manager and the application's list of started activities.
     */
    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static void giveARingtone() {
        // Registers the default ringtone URI as a sixty-second track so a shadow media player
        // given that URI can prepare and play it. The ring stream volume is then set to a nonzero
        // level, 5.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    /** The device's contacts: contact 7 is Anna, whose number is +1 555 0100. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The phone query is told apart from the contact lookup by its path. A first selection
            // argument other than "7" yields an empty cursor, meaning no number.
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("7".equals(args[0])) phones.addRow(new Object[] {"+1 555 0100"});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            // Any other URI is answered as a single-contact lookup. The row's id echoes the URI's
            // last segment, and HAS_PHONE_NUMBER is "1", which the phone query above then answers.
            contact.addRow(new Object[] {uri.getLastPathSegment(), "Anna", "1"});
            return contact;
        }

        /**
         * Read-only provider: type lookups and writes return null or zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Answers the contact picker that the activity opened with Anna. */
    static void pickAnna(Activity activity) {
        // Registers this provider under the contacts authority, so the activity's queries on
        // contact URIs reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The activity must have opened the picker with request code 1 on the contacts URI. The
        // answer is the contact URI ending in 7, which the provider above maps to a name and one
        // number.
        assertEquals(1, pick.requestCode);
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
    }

    /** Picks a photo with the image button and crops it to a red square; returns the cropped file's path. */
    static String pickRedPhoto(Activity activity) throws Exception {
        activity.findViewById(R.id.imgImage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // First step: the image button asks for a gallery pick under the crop library's pick code,
        // and any media URI is returned.
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        // The pick result must lead straight to a crop request, whose EXTRA_OUTPUT names the file
        // where the cropped image is expected.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop screen's work is done here: a 40 by 40 red PNG is written to that output path
        // before the result is delivered, because the activity reads the file when the result
        // arrives.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        return output.getPath();
    }

    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view in the window whose text contains the given string, ignoring case.
        // With no match, get(0) throws and the test fails.
        found.get(0).performClick();
    }

    /**
     * setText replaces the field's whole contents, so passing an empty string clears it.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Shadow of the system alarm manager. peekNextScheduledAlarm only reads the next alarm, while
     * getNextScheduledAlarm also removes it.
     */
    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** The intent that the next alarm delivers to MyCallReceiver; the alarm is taken off the list. */
    static Intent nextAlarm() {
        // The intent is read from the PendingIntent's shadow, without sending it.
        return shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
    }

    /** Delivers the next alarm and returns the intent of the screen the receiver opened. */
    static Intent fireNextAlarm() throws Exception {
        // Sends the alarm's PendingIntent, then drains the main looper so the receiver runs before
        // the started screens are read. Returns null when the receiver opened no screen.
        alarms().getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        return shadowOf(context()).getNextStartedActivity();
    }

    /** The system ends a finished screen: it pauses, stops and destroys it. */
    static void end(Activity activity) {
        assertTrue(activity.isFinishing());
        // Here finish() only marks the activity as finishing. The pause, stop and destroy
        // callbacks are therefore driven by hand, in the system's order, so their cleanup runs.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(activity);
        system.callActivityOnStop(activity);
        system.callActivityOnDestroy(activity);
    }

    /**
     * Back must finish the screen; end asserts this before driving its teardown.
     */
    static void back(Activity activity) {
        activity.onBackPressed();
        end(activity);
    }

    /** Ends the call screen; its timer then shows the same time a second later. */
    static void endAndCheckTheTimerStops(Activity screen, int timer) throws Exception {
        // Draining the looper after ending lets any already-queued tick run before the shown time
        // is read. The 1100 ms wait is longer than one second, the timer's smallest shown step, so
        // a timer still running would change the text.
        end(screen);
        ShadowLooper.idleMainLooper();
        String shown = text(screen, timer);
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper();
        assertEquals(shown, text(screen, timer));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected class, then builds the activity from it and
        // runs it through create, start and resume so its views are ready.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
