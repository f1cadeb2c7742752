/*
 * Shows another simulated incoming-call screen, built from the activity_incomming_gs6 layout.
 * onCreate fills in the caller name, number and picture from the intent extras, shows the ringing
 * controls and plays the default ringtone. The activity handles its own clicks. The receive button
 * calls answerCall, which reshapes the layout into the in-call state; the click then stops the
 * ringtone and starts a thread that writes an mm:ss duration into the timer every second. Reject
 * and end-call stop the ringtone and close the screen. onDestroy stops the ringtone and interrupts
 * the timer thread.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IncommingActivitySamsungS6 extends Activity implements
		android.view.View.OnClickListener {

	private RelativeLayout fullscreenLayout, upLayout, downLayout,
			receiveLayout;
	private LinearLayout endCallLayout;
	private Chronometer timer, answerTimer;
	private ImageView receiveButton, rejectButton, endCallButton, speakerButton;
	private TextView handleView, incomingText, holdView;
	/**
	 * Public and static, so each onCreate replaces the shared ringtone; onClick and onDestroy stop
	 * it.
	 */
	public static Ringtone ringtone;
	/**
	 * isRinging and isAnswered flip together in answerCall, from ringing to answered.
	 */
	boolean isRinging = true;
	String callerName = "";
	public boolean isAnswered = false;
	String callerPhone = "";
	Boolean isBitmap;
	Bitmap callerBitmap;
	private ImageView photoView;
	private TextView nameView, numberView;
	private Integer imageResId;// contact photo
	/**
	 * Created along with the activity and only started by the receive click.
	 */
	private SamsungCallTimerThread timerThread = new SamsungCallTimerThread();

	public void answerCall() {
		// The new weights give the upper part 404 and the lower part 826 of 1230 shares, about 33%
		// and 67% of the height divided among weighted children.
		upLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 404));
		downLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 826));
		incomingText.setVisibility(View.GONE); // receiving , hide it
		receiveLayout.setVisibility(View.GONE); // answer , hide this layout
		timer.setVisibility(View.VISIBLE);
		holdView.setVisibility(View.VISIBLE);
		endCallLayout.setVisibility(View.VISIBLE); // display end layout
		isAnswered = true;
		isRinging = false;
		// showing answered time
		answerTimer = new Chronometer(getApplicationContext());
		answerTimer.setBase(SystemClock.elapsedRealtime());
		answerTimer.start();
		// After answering, the volume keys adjust the voice-call stream instead of the ringer.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

	}

	@Override
	public void onClick(View v) {
		// Clicks on other views registered with this listener, such as the speaker button, match
		// no case and do nothing.
		switch (v.getId()) {
		case R.id.receive:
			// The receive click switches the layout, stops the ringtone and then starts the timer
			// thread, whose first tick comes about one second later.
			answerCall();
			ringtone.stop();
			timerThread.start();
			break;
		case R.id.reject:
			ringtone.stop();
			finish();
			break;
		case R.id.end_call:
			ringtone.stop();
			finish();
			break;
		}	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incomming_gs6);

		Bundle extras = getIntent().getExtras();

		upLayout = (RelativeLayout) findViewById(R.id.up_layout);
		downLayout = (RelativeLayout) findViewById(R.id.down_layout);

		incomingText = (TextView) findViewById(R.id.incomingTV);
		holdView = (TextView) findViewById(R.id.hold);
		holdView.setText("HOLD");

		photoView = (ImageView) findViewById(R.id.photoIV);
		nameView = (TextView) findViewById(R.id.nameTV);
		numberView = (TextView) findViewById(R.id.numberTV);
		timer = (Chronometer) findViewById(R.id.time);
		receiveLayout = (RelativeLayout) findViewById(R.id.receive_layout);
		// The screen starts in the ringing state: receive controls shown here, end-call layout
		// hidden further down.
		receiveLayout.setVisibility(View.VISIBLE);

		receiveButton = (ImageView) findViewById(R.id.receive);
		receiveButton.setOnClickListener(this);
		rejectButton = (ImageView) findViewById(R.id.reject);
		rejectButton.setOnClickListener(this);

		handleView = (TextView) findViewById(R.id.handle);
		handleView.setText("REJECT CALL WITH MESSAGE");
		endCallLayout = (LinearLayout) findViewById(R.id.endcall_layout);
		endCallLayout.setVisibility(View.GONE);
		endCallButton = (ImageView) findViewById(R.id.end_call);
		endCallButton.setOnClickListener(this);
		fullscreenLayout = (RelativeLayout) findViewById(R.id.incall_fullscreen_black);
		speakerButton = (ImageView) findViewById(R.id.speaker);
		speakerButton.setOnClickListener(this);

		isRinging = true;

		// The extras are read without a null check, so this screen expects name, phone, isBitmap
		// and image extras from whatever launches it.
		callerName = extras.getString("name");
		nameView.setText(callerName);

		callerPhone = extras.getString("phone");
		numberView.setText(callerPhone);
		isBitmap = extras.getBoolean("isBitmap");
		// A null bitmap extra falls back to the blank placeholder; in the other branch "image" is
		// read as a drawable resource id.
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

		// Get default ringtone URI
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		// Uses the default notification sound when no default ringtone is set.
		if (notification == null) {
			notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		// Get notification to play default ringtone
		ringtone = RingtoneManager.getRingtone(getApplicationContext(),
				notification);
		ringtone.play();

	}

	@Override
	protected void onDestroy() {
		ringtone.stop();
		timerThread.interrupt();
		super.onDestroy();
	}

	/**
	 * Updates the call duration shown in the timer once per second.
	 */
	class SamsungCallTimerThread extends Thread {

		int minutes = 0;
		int seconds = 0;

		/**
		 * The loop stops when the interrupt flag is seen here or when an interrupt during sleep
		 * raises InterruptedException.
		 */
		public void run() {
			while (!isInterrupted()) {

				try {
					Thread.sleep(1000);
					runOnUiThread(new SamsungTimerTick());
				} catch (InterruptedException e) {
					break;
				}
			}
		}

		class SamsungTimerTick implements Runnable {
			public void run() {
				// Seconds roll over into minutes at 60. Minutes never wrap, so 99:59 is followed
				// by 100:00.
				seconds += 1;
				if (seconds == 60) {
					minutes += 1;
					seconds = 0;
				}
				// Each branch zero-pads whichever part is below 10; for example, 4 minutes 9
				// seconds shows "04:09" and 15 minutes 30 seconds shows "15:30".
				if (seconds < 10 && minutes < 10) {
					timer.setText("0" + Integer.toString(minutes) + ":0"
							+ Integer.toString(seconds));
				} else if (seconds >= 10 && minutes < 10) {
					timer.setText("0" + Integer.toString(minutes) + ":"
							+ Integer.toString(seconds));
				} else if (seconds < 10 && minutes >= 10) {
					timer.setText(Integer.toString(minutes) + ":0"
							+ Integer.toString(seconds));
				} else {
					timer.setText(Integer.toString(minutes) + ":"
							+ Integer.toString(seconds));
				}
			}
		}
	}

}
