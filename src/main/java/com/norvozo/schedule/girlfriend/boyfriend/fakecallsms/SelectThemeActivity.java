/*
 * Screen where the user picks one of five incoming-call screen styles. Each button handler stores
 * a theme number from 1 to 5 through ThemePrefs and then leaves the same way the back key does.
 * That path reopens DirectCallActivity with the name, phone and selected values this screen
 * received, so that data survives the round trip. On creation the screen also starts loading a
 * full-screen interstitial ad, shows it as soon as it loads and releases it in onDestroy.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class SelectThemeActivity extends Activity {
    /**
     * Stays -1 only when the intent carries no extras; if extras exist but have no selected key,
     * getInt yields 0.
     */
    private int selectedTheme = -1;

    private String contactName = "";
    private String contactPhone = "";

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_theme);

        // Initialize facebook interstitial ad and show it once it has loaded
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Shows the ad as soon as loading completes, which can happen at any moment after
                // creation.
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A load failure is only reported in a long toast; picking a theme still works.
                Toast.makeText(SelectThemeActivity.this,
                        "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getString returns null for an absent key, which replaces the empty-string defaults.
            contactName = extras.getString("name");
            contactPhone = extras.getString("phone");
            selectedTheme = extras.getInt("selected");
        }
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null)
            interstitialAd.destroy();
        super.onDestroy();
    }

    public void OnSamsungS4NormalClick(View view){
        // Theme 1 is also what ThemePrefs.getTheme returns when nothing was stored.
        ThemePrefs.setTheme(this, 1);
        onBackPressed();
    }

    public void OnSamsungS4LollipopClick(View view){
        ThemePrefs.setTheme(this, 2);
        onBackPressed();
    }

    public void OnLGClick(View view){
        ThemePrefs.setTheme(this, 3);
        onBackPressed();
    }

    public void OnHTCClick(View view){
        ThemePrefs.setTheme(this, 4);
        onBackPressed();
    }

    public void OnS6Click(View view){
        ThemePrefs.setTheme(this, 5);
        onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Starts a new DirectCallActivity instead of returning to an earlier one, then finishes
        // this screen; the back key and every theme button end here.
        Intent intent = new Intent(SelectThemeActivity.this, DirectCallActivity.class);
        intent.putExtra("name", contactName);
        intent.putExtra("phone", contactPhone);
        intent.putExtra("selected", selectedTheme);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
