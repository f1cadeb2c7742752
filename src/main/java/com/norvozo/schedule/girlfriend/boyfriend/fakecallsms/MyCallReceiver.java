/*
 * Turns a received fake-call or fake-SMS broadcast into what the user sees. For an SMS it posts a
 * "New message" notification that opens AnsweredSMSActivity with the sender and three message
 * texts. For a call it picks one of three incoming-call activities by the "theme" extra and starts
 * it with the caller name, number, theme and picture.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

public class MyCallReceiver extends WakefulBroadcastReceiver {

	private void showFakeSms(Context context, Bitmap bitmap, String name,
			String phone, String msg1, String msg2, String msg3) {
		Intent intent = new Intent(context, AnsweredSMSActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("phone", phone);
		intent.putExtra("msg1", msg1);
		intent.putExtra("msg2", msg2);
		intent.putExtra("msg3", msg3);
		intent.putExtra("bitmap", bitmap);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
		// its extras with these.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.icon_sms_sender)
				.setContentTitle("Messaging").setContentText("New message");
		notificationBuilder.setContentIntent(pendingIntent);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder
				.setSound(RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Because the id is fixed at 1, each new fake message replaces the previous notification
		// instead of stacking.
		notificationManager.notify(1, notificationBuilder.build());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String name = intent.getStringExtra("name");
		String phone = intent.getStringExtra("phone");

		// A missing isBitmap extra means a bitmap picture, and a missing is_fake_sms extra means a
		// call.
		Boolean isBitmap = intent.getBooleanExtra("isBitmap", true);

		Boolean isFakeSms = intent.getBooleanExtra("is_fake_sms",
				false);

		Integer theme = intent.getIntExtra("theme", 1);
		if (isFakeSms) {
			Bitmap bitmap = intent.getParcelableExtra("bitmap");
			String msg1 = intent.getStringExtra("msg1");
			String msg2 = intent.getStringExtra("msg2");
			String msg3 = intent.getStringExtra("msg3");

			showFakeSms(context, bitmap, name, phone, msg1, msg2, msg3);
		} else {
			Intent i = new Intent();

			// Themes 4 and 5 each have their own activity; every other value, including the
			// default 1, goes to IncomingCallActivity, whose layouts cover themes 1 to 3.
			if (theme == 4) {
				i.setClassName(context.getPackageName(),
						"com.norvozo.schedule.girlfriend.boyfriend.fakecallsms.IncommingActivityHTC");
			} else if (theme == 5) { // SAMSUNG
				i.setClassName(context.getPackageName(),
						"com.norvozo.schedule.girlfriend.boyfriend.fakecallsms.IncommingActivitySamsungS6");
			} else {
				i.setClassName(context.getPackageName(),
						"com.norvozo.schedule.girlfriend.boyfriend.fakecallsms.IncomingCallActivity");
			}

			// A new task is required because the activity is started from a receiver's context,
			// not from an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("name", name);
			i.putExtra("phone", phone);
			i.putExtra("theme", theme);

			i.putExtra("isBitmap", isBitmap);
			if (isBitmap) {
				Parcelable image = intent.getParcelableExtra("image");
				i.putExtra("image", image);
			} else {
				// A missing resource id falls back to the blank placeholder drawable.
				int imageResId = intent.getIntExtra("image",
						R.drawable.img_blank);
				i.putExtra("image", imageResId);
			}
			context.startActivity(i);

		}
	}

}
