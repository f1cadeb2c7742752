/*
 * Splash screen that opens AppOptionActivity either after a fixed 3 second delay posted on a
 * Handler or at once when the skip button is tapped. Skipping and pressing back both clear every
 * pending Handler message first, so the delayed launch cannot fire afterwards. Back also finishes
 * the splash without opening the options screen. Of the ad listener callbacks, only an ad error
 * produces visible output, a short toast.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

public class SplashActivity extends Activity implements AdListener {
    /**
     * Holds the delayed launch; removeCallbacksAndMessages(null) clears everything queued on it.
     */
    private final Handler handler = new Handler();
    private static final int overlayColor = Color.argb(60, 40, 40, 40);

    /**
     * Neither launch path finishes the splash, so it stays beneath AppOptionActivity in the back
     * stack.
     */
    private void launchAppOption() {
        Intent intent = new Intent(this, AppOptionActivity.class);
        startActivity(intent);
    }

    private void skipToAppOption() {
        // Cancel the delayed launch so the screen is not opened twice
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(this, AppOptionActivity.class);
        startActivity(intent);
    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Toast.makeText(this, "Ad error!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Open app options after 3 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchAppOption();
            }
        }, 3000);

        // Open app option
        Button skipAdButton = (Button)findViewById(R.id.skip_ad);
        skipAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToAppOption();
            }
        });
    }
}
