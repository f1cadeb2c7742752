/*
 * Main menu screen: four image buttons open the sharing chooser and the other screens, and the
 * back key asks for confirmation before leaving. On creation it requests an interstitial ad and
 * shows it as soon as it loads. It also loads three Roboto typefaces from assets and resolves
 * theme colors for dialogs. The first time no CallDB1 database file exists, it writes five sample
 * call templates through ContactDatabase. createDialog depends on the colors and typefaces set in
 * onCreate, so dialogs should only be built after onCreate has run.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.Random;

public class AppOptionActivity extends Activity {
    /**
     * backgroundColor and textColor are filled in onCreate from the theme; a value of 0 means the
     * attribute could not be resolved.
     */
    public int backgroundColor, accentColor, textColor;
    public Typeface regularFont, boldFont, lightFont;
    ImageButton messageButton, quickCallButton, shareButton, listCallButton;
    InterstitialAd interstitialAd;
    private Random randomGenerator;


    /**
     * Looks up a theme attribute, following references because the last argument is true, and
     * returns its raw data word. It returns 0 when the attribute is absent or the lookup throws,
     * and callers treat 0 as unset.
     */
    private int resolveThemeColor(int colorAttr) {
        try {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getTheme();
            if (theme.resolveAttribute(colorAttr, typedValue, true)) {
                return typedValue.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
    * Simplified dialogs with customized color, typeface and icon.
    */
    public MaterialDialog createDialog(int icon, String title, int positiveButtonText, int neutralButtonText,
                                  String text, final DialogCallback onPositive, final DialogCallback onNeutral) {
        // A zero background means the theme lookup failed, so the builder keeps its own default
        // background.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        if (backgroundColor != 0) builder.backgroundColor(backgroundColor);
        builder.title(title);
        // -1 is the value for no icon.
        if (icon != -1) builder.iconRes(icon);
        builder.content(text);
        builder.positiveColor(accentColor);
        builder.contentColor(textColor);
        builder.neutralText(neutralButtonText);
        builder.positiveText(positiveButtonText);
        builder.cancelable(true);
        builder.typeface(boldFont, lightFont);
        // Each button callback runs the base implementation first and then the optional
        // DialogCallback; a null callback means the button does nothing extra.
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if (onPositive != null) onPositive.onClick();
            }

            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);
                if (onNeutral != null) onNeutral.onClick();
            }
        });
        return builder.build();
    }

    /**
     * Opens the system chooser with a plain-text share whose body carries a market search link
     * built from this app's package name.
     */
    public void shareApp() {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Lolzzz This app is awesome.");
        i.putExtra(android.content.Intent.EXTRA_TEXT, "Fake call and SMS  market://search?q=" + this.getPackageName());
        startActivity(Intent.createChooser(i, "Share via"));
    }


    /**
     * Only checks whether a file exists at the path the context assigns to dbName; it neither
     * opens nor creates a database.
     */
    public boolean databaseExists(ContextWrapper context, String dbName) {
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }


    /**
     * The positive button finishes this activity, and the neutral button opens the app's market
     * listing for rating. The dialog is cancelable, so tapping outside it or pressing back just
     * closes it.
     */
    public void showExitDialog() {

        createDialog(R.mipmap.ic_launcher, "Confirm", R.string.title_yes, R.string.title_rate_us, "Do you want to exit this application?",

                new DialogCallback() {
                    @Override
                    public void onClick() {
                        AppOptionActivity.this.finish();
                    }
                }, new DialogCallback() {
                    @Override
                    public void onClick() {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW);
                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        webIntent.setData(Uri.parse("market://details?id=" + appPackageName));
                        startActivity(webIntent);
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);

        // The listener shows the interstitial as soon as it finishes loading and reports load
        // failures in a long toast; its other callbacks are left empty.
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Toast.makeText(AppOptionActivity.this, "Error: " + adError.getErrorMessage(),
                        Toast.LENGTH_LONG).show();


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

        // Loading runs asynchronously; the listener above reacts when it completes.
        interstitialAd.loadAd();

        randomGenerator = new Random();
        // Load fonts from assets
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        quickCallButton = (ImageButton) findViewById(R.id.btn_quick_call);
        listCallButton = (ImageButton) findViewById(R.id.btn_list_call);
        messageButton = (ImageButton) findViewById(R.id.btn_message);
        shareButton = (ImageButton) findViewById(R.id.btn_share);


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppOptionActivity.this, DirectFakeSMS.class);
                startActivity(intent);
            }
        });
        listCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppOptionActivity.this, SavedCallsActivity.class);
                startActivity(intent);
            }
        });
        quickCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppOptionActivity.this, DirectCallActivity.class);
                startActivity(intent);
            }
        });

        ContactDatabase db = new ContactDatabase(this);
        // Resolved in onCreate, before the back key can open a dialog that reads these fields.
        backgroundColor = resolveThemeColor(android.R.attr.windowBackground);
        textColor = resolveThemeColor(android.R.attr.textColor);
        // Creating Contacts
        if(databaseExists(this.getApplication(), "CallDB1" ) == false) {
            db.saveCall(new CallTemplate("UNKNOWN", "+00 ABC 226 4439", "img_blank", 1));
            db.saveCall(new CallTemplate("Girlfriend", "+01231564541", "gf_image", 1));
            db.saveCall(new CallTemplate("Food Order", "+131 13 113 121", "delivry_image", 1));
            db.saveCall(new CallTemplate("Boss", "+001 121 331 21212", "boss_image", 1));
            db.saveCall(new CallTemplate("Ex Girlfriend", "+001 121 331 21212", "gf_image_2", 1));
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
