/*
 * Shows a simulated incoming-call screen for the caller name, number and picture carried in the
 * launching intent, plays the default ringtone, and lets the user answer or decline. The "theme"
 * extra picks one of three layouts, and theme 3 also puts "Mobile " before the number. Horizontal
 * flings on the answer-button strip and the two click handlers lead into the same answerCall and
 * declineCall paths. Answering passes the caller data on to CallAnsweredActivity. A
 * proximity-sensor listener, registered in onCreate and removed in onDestroy, adds window flags
 * that wake the screen over the lock screen.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IncomingCallActivity extends Activity implements
		SensorEventListener {

	private GestureDetector gestureDetector;
	View.OnTouchListener touchListener;
	LinearLayout answerButtons;
	/**
	 * Static reference to the most recently started instance, assigned in onStart.
	 */
	private static IncomingCallActivity instance;
	/**
	 * Public and static, so the ringtone started by the latest onCreate replaces any earlier one;
	 * answering, declining and onDestroy all stop it.
	 */
	public static Ringtone ringtone;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	/**
	 * Stays 1 when the intent has no extras; otherwise it is overwritten from the "theme" extra
	 * and passed on to the answered screen.
	 */
	int theme = 1;
	ImageView photoView;
	TextView nameView, phoneView;
	String callerName = "", callerPhone = "";
	Boolean isBitmap;
	Bitmap callerBitmap;
	Integer imageResId;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// Accept Call
	private void answerCall() {
		// Forwards the extras this screen received so the answered screen can show the same
		// caller; "image" holds either the bitmap or the drawable id, depending on isBitmap.
		Intent intent = new Intent(this, CallAnsweredActivity.class);
		intent.putExtra("name", callerName);
		intent.putExtra("phone", callerPhone);
		intent.putExtra("imageResId", imageResId);
		intent.putExtra("isBitmap", isBitmap);
		intent.putExtra("theme", theme);
		if (isBitmap) {
			intent.putExtra("image", callerBitmap);
		} else {
			// imageResId is only assigned in onCreate's non-bitmap branch, which is the case this
			// else branch mirrors.
			intent.putExtra("image", (int) imageResId);
		}
		startActivity(intent);
		this.finish();
		ringtone.stop();
		DirectCallActivity.cancelAlarm(getApplicationContext());
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		this.proximitySensor = this.sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// The listener stays registered for the life of the activity, until onDestroy unregisters
		// it.
		this.sensorManager.registerListener(this, this.proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			theme = extras.getInt("theme");
			switch (theme) {
			case 1:
				setContentView(R.layout.activity_incoming_call);
				break;
			case 2:
				setContentView(R.layout.activity_incoming_lollipop);
				break;
			case 3:
				setContentView(R.layout.activity_incoming_call_lg);
				break;
			}

			answerButtons = (LinearLayout) findViewById(R.id.layAnswerButtons);

			photoView = (ImageView) findViewById(R.id.imgIncommingCall);
			nameView = (TextView) findViewById(R.id.txtCallerName);
			phoneView = (TextView) findViewById(R.id.txtCallerPhone);
			callerName = extras.getString("name");
			nameView.setText(callerName);
			callerPhone = extras.getString("phone");
			if (theme == 3) {
				phoneView.setText("Mobile " + callerPhone);
			} else {
				phoneView.setText(callerPhone);
			}
			isBitmap = extras.getBoolean("isBitmap");
			// If the bitmap extra turns out to be null, a blank placeholder image is shown
			// instead.
			if (isBitmap) {
				callerBitmap = extras.getParcelable("image");
				if (callerBitmap != null) {
					photoView.setImageBitmap(callerBitmap);
				} else {
					photoView.setImageResource(R.drawable.img_blank);
				}

			} else {
				imageResId = extras.getInt("image");
				photoView.setImageResource(imageResId);
			}
		}

		this.gestureDetector = new GestureDetector(this,
				new SwipeGestureListener());

		// Routes every touch on the answer strip through the gesture detector so
		// SwipeGestureListener can classify it.
		this.touchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		answerButtons.setOnTouchListener(touchListener);

		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		// Falls back to the default notification sound when no default ringtone is set.
		if (notification == null) {
			notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}

		ringtone = RingtoneManager.getRingtone(getApplicationContext(),
				notification);
		ringtone.play();

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A reading equal to the sensor's maximum range means nothing is near it.
		if (event.values[0] == event.sensor.getMaximumRange()) {
			turnOnScreen();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		instance = this;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		sensorManager.unregisterListener(this);
		ringtone.stop();
		super.onDestroy();
	}

	class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// Flings that drift more than 250 px vertically are ignored. Otherwise a leftward
				// move of over 50 px declines and a rightward one answers, and both need a
				// horizontal speed over 200 px/s. For example, moving from x=300 to x=120 at 400
				// px/s travels 180 px left and declines.
				if (Math.abs(e1.getY() - e2.getY()) > 250) {
				} else {
					if (e1.getX() - e2.getX() > 50
							&& Math.abs(velocityX) > 200) {
						declineCall();
					} else if (e2.getX() - e1.getX() > 50
							&& Math.abs(velocityX) > 200) {
						answerCall();
					}

				}
			} catch (Exception e) {

			}
			// Returning false leaves the fling unconsumed; any exception raised while handling it
			// is swallowed by the catch above.
			return false;
		}
	}

	// Decline call
	private void declineCall() {
		this.finish();
		ringtone.stop();
	}

	/**
	 * Public click handlers taking a View, the signature used for handlers named in layout XML;
	 * each one reuses the same path as a fling.
	 */
	public void OnAnswerLGClick(View v) {
		answerCall();
	}

	public void OnDeclineLGClick(View v) {
		declineCall();
	}

	// Wake the screen and show over the lock screen once the proximity
	// sensor reports nothing nearby
	private void turnOnScreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}

}
