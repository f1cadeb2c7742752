package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Posts a "New message" notification that opens AnsweredSMSActivity with the caller name.
 */
public class MyCallService extends IntentService {
	private NotificationManager notificationManager;
	String callerName;

	public MyCallService() {
		super("MyCallService");
	}

	private void showNotification(String content) {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, AnsweredSMSActivity.class);
		intent.putExtra("name", callerName);
		// With request code 0 and FLAG_UPDATE_CURRENT, a newer name replaces the extras of the
		// pending one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setContentTitle("New Message").setSmallIcon(R.drawable.icon_sms_sender)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(content))
				.setContentText(content).setAutoCancel(true);
		notificationBuilder.setContentIntent(pendingIntent);
		// Uses the same id 1 as the receiver's SMS notification, so each replaces the other.
		notificationManager.notify(1, notificationBuilder.build());
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic. So,
	 * if this code takes a long time, it will hold up other requests to the
	 * same IntentService, but it will not hold up anything else. When all
	 * requests have been handled, the IntentService stops itself, so you
	 * should not call {@link #stopSelf}.
	 * 
	 * @param intent
	 *            The value passed to {@link android.content.Context#startService(Intent)}
	 *            .
	 */
	@Override
	public void onHandleIntent(Intent intent) {
		// Set before showNotification, which reads this field.
		callerName = intent.getStringExtra("name");
		String message = "New message";
		showNotification(message);
	}
}
