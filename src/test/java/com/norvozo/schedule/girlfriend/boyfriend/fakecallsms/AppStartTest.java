/*
 * Checks the app's first screens: the splash screen's timed or skipped hand-off to the main menu,
 * the menu's one-time seeding of call templates and its buttons, and the confirmation shown on
 * back. Each test builds activities, clicks their views and reads the intents they start through
 * the activity shadows. Where a screen waits on a delay, the test advances the main looper by
 * hand.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensTheMenuAfterThreeSecondsOrAtOnceOnSkip() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Nothing may start before the delay runs out; the menu opens only after three seconds of
        // looper time.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AppOptionActivity menu = Device.open(AppOptionActivity.class, shadowOf(splash).getNextStartedActivity());
        assertTrue(menu.findViewById(R.id.btn_quick_call).isShown());

        SplashActivity skipped = Robolectric.setupActivity(SplashActivity.class);
        skipped.findViewById(R.id.skip_ad).performClick();
        // A skip opens the menu at once. Idling the same three seconds afterwards checks that the
        // delayed launch does not fire a second time.
        assertEquals(AppOptionActivity.class.getName(), started(skipped));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(skipped).getNextStartedActivity());

        SplashActivity left = Robolectric.setupActivity(SplashActivity.class);
        // Leaving the splash by back must cancel the pending launch, so no screen appears even
        // after the full delay.
        left.onBackPressed();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    /**
     * Reads and consumes the next started intent's target class name. If the activity started
     * nothing this throws, and the test fails.
     */
    private static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuSeedsTheBuiltInTemplatesOnceAndOpensEachScreen() {
        AppOptionActivity menu = Robolectric.setupActivity(AppOptionActivity.class);
        // A second launch of the menu must not add the built-in templates again, so the count
        // stays at five rather than ten.
        Robolectric.setupActivity(AppOptionActivity.class);
        List<CallTemplate> calls = new ContactDatabase(menu).loadCalls();
        assertEquals(5, calls.size());
        // loadCalls must return the five in a stable order: the test pins the first by name and
        // the last by image.
        assertEquals("Ex Girlfriend", calls.get(0).getName());
        assertEquals("img_blank", calls.get(4).getImage());

        menu.findViewById(R.id.btn_quick_call).performClick();
        assertEquals(DirectCallActivity.class.getName(), started(menu));
        menu.findViewById(R.id.btn_list_call).performClick();
        assertEquals(SavedCallsActivity.class.getName(), started(menu));
        menu.findViewById(R.id.btn_message).performClick();
        assertEquals(DirectFakeSMS.class.getName(), started(menu));

        menu.findViewById(R.id.btn_share).performClick();
        // The share button wraps a plain-text send intent in a chooser, and the shared text must
        // end with the app's package name.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(menu.getPackageName()));
    }

    @Test
    public void backAsksToConfirmThenExitsOrOpensTheStorePage() {
        AppOptionActivity menu = Robolectric.setupActivity(AppOptionActivity.class);
        menu.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm", dialog.getTitleView().getText().toString());
        // The neutral button opens the app's store page, addressed by package name, without
        // closing the menu.
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        Intent rate = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + menu.getPackageName(), rate.getDataString());

        // Back again shows a new dialog, and its positive button finishes the menu.
        menu.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(menu.isFinishing());
    }
}
