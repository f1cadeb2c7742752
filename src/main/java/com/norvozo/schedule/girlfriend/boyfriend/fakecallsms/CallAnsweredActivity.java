/*
 * Shows an answered-call screen with a running call timer. The theme extra chooses one of three
 * layouts, and the caller's name, number and picture are then filled in from extras. A background
 * thread wakes once per second and posts each tick to the UI thread, where the tick advances and
 * formats the mm:ss display. onDestroy interrupts the thread to stop it.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CallAnsweredActivity extends Activity {
	
	TextView timerText;
	ImageView callerImage;


	int theme =1;
	CallTimerThread timerThread = new CallTimerThread();
	/**
	 * Ends the fake call by bringing up the home screen in a new task and then finishing this
	 * activity, so the user lands on the launcher rather than the previous screen.
	 */
	@SuppressLint("WrongConstant")
	public void OnEndCallClick(View v)
	{
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		finish();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = this.getIntent().getExtras();

		if(extras != null)
		{

			// Values 1, 2 and 3 pick a layout; all three must contain the same view ids that are
			// looked up below.
			theme = extras.getInt("theme");
			switch(theme)
			{
				case 1:
					setContentView(R.layout.activity_answered_calll);
					break;
				case 2:
					setContentView(R.layout.activity_answered_call_lollipop);

					break;
				case 3:
					setContentView(R.layout.activity_answered_call_lg);

					break;
			}

			timerText = (TextView) findViewById(R.id.txtCallTimer);
			callerImage = (ImageView) findViewById(R.id.imgIncommingCall);


			TextView nameText = (TextView) findViewById(R.id.txtCallerName);
			TextView phoneText = (TextView) findViewById(R.id.txtCallerPhone);
			// When isBitmap is true, "image" is read as a Bitmap, with the blank drawable as
			// fallback when it is absent; otherwise "image" is a drawable resource id.
			Boolean isImageBitmap = extras.getBoolean("isBitmap");
			if(isImageBitmap)
			{
				Bitmap bitmap = extras.getParcelable("image"); 
				if(bitmap != null)
				callerImage.setImageBitmap(bitmap);
				else
				callerImage.setImageResource(R.drawable.img_blank);
			}
			else
			callerImage.setImageResource(extras.getInt("image")); 

			nameText.setText(extras.getString("name"));

			// Only layout 3 puts the word Mobile in front of the number.
			phoneText.setText( theme == 3 ? "Mobile " + extras.getString("phone") : extras.getString("phone"));

		}

		timerThread.start();
	}

	@Override
	protected void onDestroy() {
		timerThread.interrupt();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}




	@Override
	protected void onStop() {
		super.onStop();
	}

	class CallTimerThread extends Thread
    {

            int minutes = 0 , seconds = 0;
        public void run()
        {
            // sleep clears the interrupt flag when it throws, so the catch must return to end the
            // loop; the loop check alone would miss an interrupt that arrives during sleep.
            while(!this.isInterrupted())
            {
                try{
                    Thread.sleep(1000);

                    runOnUiThread(new TimerTickUpdater());
                      }
                catch(InterruptedException e){ return;    }
            }
        }

        /**
         * Runs on the UI thread, so only that thread changes minutes and seconds. Each tick adds
         * one second and rolls 60 seconds over into a minute, then pads any part below 10 with a
         * leading zero. After 75 ticks it shows 01:15; after 729 ticks it shows 12:09.
         */
        class TimerTickUpdater implements  Runnable
        {

            @Override
            public void run() {

                seconds++;

                if(seconds == 60)
                {
                    minutes++;
                    seconds = 0;
                }

                if(seconds <10 && minutes < 10)
                {
                    timerText.setText("0" + Integer.toString(minutes) +":0" + Integer.toString(seconds));
                }
                 else if(seconds>=10 && minutes< 10)
                {
                    timerText.setText("0" + Integer.toString(minutes) +":" + Integer.toString(seconds));
                }
              else  if(seconds<10 && minutes>=10)
                {
                    timerText.setText((Integer.toString(minutes)) +":0" + Integer.toString(seconds));
                }
                else
                {
                    timerText.setText((Integer.toString(minutes)) +":" + Integer.toString(seconds));
                }

            }
        }
    }
}
