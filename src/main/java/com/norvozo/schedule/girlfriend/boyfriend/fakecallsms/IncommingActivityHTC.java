/*
 * Shows a simulated incoming-call screen built from the incalllayout_htc layout. It fills in the
 * caller name, number and photo from the intent extras, shows the network operator name from
 * TelephonyManager, and plays the default ringtone. Three click listeners drive the flow.
 * Declining stops the ringtone and closes the screen. Answering swaps the ringing controls for
 * in-call controls and starts a background thread that writes an mm:ss duration once per second.
 * Ending the call closes the screen. onDestroy stops the ringtone and interrupts the timer thread,
 * which ends its loop.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IncommingActivityHTC extends Activity {

	private RelativeLayout fullscreenLayout;
	private Chronometer timer;
	private ImageView muteButton, speakerButton;
	private Button waitAnswerButton, waitEndCallButton, boardButton,
			endCallButton, peopleButton;
	private TextView simNameView, incomingText;
	/**
	 * Public and static, so each onCreate replaces the shared ringtone; decline, answer and
	 * onDestroy each stop it.
	 */
	public static Ringtone ringtone;
	private ImageView photoView;
	private TextView nameView, numberView;
	String callerName = "";
	String callerPhone = "";
	Boolean isBitmap;
	Bitmap callerBitmap;
	private Integer imageResId;
	/**
	 * Created along with the activity but only started when the call is answered.
	 */
	private HtcCallTimerThread timerThread = new HtcCallTimerThread();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incalllayout_htc);

		// The extras are read below without a null check, so this screen expects to be launched
		// with name, phone, isBitmap and image extras.
		Bundle extras = getIntent().getExtras();

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		simNameView = (TextView) findViewById(R.id.sim_name);
		String networkoperator = tm.getNetworkOperatorName();
		simNameView.setText(networkoperator);
		incomingText = (TextView) findViewById(R.id.incoming_call_text);

		// On API 14 and above, both labels are set to 17sp.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			simNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			incomingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}

		photoView = (ImageView) findViewById(R.id.photoIV);
		nameView = (TextView) findViewById(R.id.nameTV);
		numberView = (TextView) findViewById(R.id.numberTV);
		timer = (Chronometer) findViewById(R.id.time);
		fullscreenLayout = (RelativeLayout) findViewById(R.id.incall_fullscreen_black);
		muteButton = (ImageView) findViewById(R.id.htc_mute);
		speakerButton = (ImageView) findViewById(R.id.htc_speaker);
		waitAnswerButton = (Button) findViewById(R.id.wait_answer);
		waitEndCallButton = (Button) findViewById(R.id.wait_endcall);
		boardButton = (Button) findViewById(R.id.board);
		endCallButton = (Button) findViewById(R.id.end_call);
		peopleButton = (Button) findViewById(R.id.people);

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

		waitEndCallButton.setOnClickListener(new DeclineClickListener());
		waitAnswerButton.setOnClickListener(new AnswerClickListener());
		endCallButton.setOnClickListener(new EndCallClickListener());
	}

	@Override
	protected void onDestroy() {
		ringtone.stop();
		timerThread.interrupt();
		super.onDestroy();
	}

	class DeclineClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			ringtone.stop();
			IncommingActivityHTC.this.finish();
		}

	}

	class AnswerClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Starts the timer, then switches the controls into the in-call state: the waiting
			// answer and end buttons are hidden, and the board, end call and people buttons plus
			// the timer are shown.
			timerThread.start();
			ringtone.stop();
			incomingText.setVisibility(View.GONE); // receiving , hide it
			muteButton.setImageResource(R.drawable.mute_rest);
			muteButton.setBackgroundResource(R.drawable.htc_but_backg);
			speakerButton.setImageResource(R.drawable.speaker_on_rest);
			speakerButton.setBackgroundResource(R.drawable.htc_but_backg);
			waitAnswerButton.setVisibility(View.GONE);
			waitEndCallButton.setVisibility(View.GONE);
			boardButton.setVisibility(View.VISIBLE);
			endCallButton.setVisibility(View.VISIBLE);
			peopleButton.setVisibility(View.VISIBLE);
			timer.setVisibility(View.VISIBLE);
		}

	}

	class EndCallClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Ending an answered call only closes the screen; the ringtone was already stopped on
			// answer, and onDestroy interrupts the timer thread.
			IncommingActivityHTC.this.finish();
		}

	}

	class HtcCallTimerThread extends Thread {

		/**
		 * These counters are only changed inside HtcTimerTick, which runs on the UI thread through
		 * runOnUiThread.
		 */
		int minutes = 0;
		int seconds = 0;

		public void run() {
			// The loop exits either when the interrupt flag is seen here or when an interrupt
			// arrives during sleep and raises InterruptedException.
			while (!isInterrupted()) {

				try {
					Thread.sleep(1000);
					// Each tick is posted to the UI thread because the timer view may only be
					// updated there.
					runOnUiThread(new HtcTimerTick());
				} catch (InterruptedException e) {
					break;
				}
			}
		}

		class HtcTimerTick implements Runnable {
			public void run() {
				// Seconds roll over into minutes at 60, so the display goes from 00:59 to 01:00.
				seconds += 1;
				if (seconds == 60) {
					minutes += 1;
					seconds = 0;
				}
				// Each branch zero-pads whichever part is below 10: 3 minutes 7 seconds shows
				// "03:07", 3 and 42 shows "03:42", 12 and 7 shows "12:07", and 12 and 42 shows
				// "12:42".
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
