/*
 * Lets the user set up a fake incoming call with a name and number that are typed in, picked from
 * contacts, or loaded from a saved template chosen by index. The call can also carry an optional
 * square-cropped photo, a delay taken from the spinner, and the stored theme. onCreate fills the
 * fields and cancels any pending call alarm, and the contact picker and image crop both return
 * through onActivityResult, which writes into the same fields. OnCreatePrankCall validates the
 * input and saves new entries as templates. scheduleCall then packs name, phone, theme and image
 * into a broadcast for MyCallReceiver, which AlarmManager fires after delayMillis. selectedIndex
 * -1 marks a new call; any other value indexes callList, which onCreate must load before
 * scheduleCall reads it.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class DirectCallActivity extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * Saved call templates loaded in onCreate; selectedIndex points into this list.
	 */
	private List<CallTemplate> callList;
	EditText nameInput, phoneInput;
	ImageView photoImage, cameraImage, themeImage;
	Spinner delaySpinner;
	TextView testText;
	Bitmap  previewBitmap;
	TextView deviceNameText;


	/**
	 * Drawable id resolved in onCreate for type-1 templates; scheduleCall sends it instead of a
	 * bitmap.
	 */
	Integer imageResId;
	/**
	 * Theme number read from ThemePrefs, matched as 1 to 5 in updateThemePreview and forwarded to
	 * the receiver as "theme".
	 */
	int themeIndex = 1;

	/**
	 * Delay in milliseconds set by onItemSelected; it stays 5000 until the spinner reports a
	 * choice.
	 */
	Integer delayMillis = 5000;
	String imagePath = "";
	String name = "";
	String phone = "";

	/**
	 * -1 means a new call; any other value is the index in callList of the template being reused.
	 */
	int selectedIndex = -1;

	/**
	 * Stretches the bitmap to exactly w by h without keeping its aspect ratio: a 500x1000 image
	 * gets factors 0.5 and 0.25 and comes out 250x250. Height is the first size parameter, before
	 * width.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap,int h, int w) {
		if (bitmap == null) return null; // a file that could not be decoded
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();

		// resize the bitmap
		matrix.postScale((float) w / width, (float) h / height);

		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(
				bitmap, 0, 0, width, height, matrix, false);

		return resizedBitmap;
	}

	private AdView adView;

	/**
	 * On success it keeps the cropped file path for scheduleCall and shows the image; a cancelled
	 * crop changes nothing, and Crop.RESULT_ERROR only shows the error text.
	 */
	private void handleCropResult(int resultCode, Intent result) throws FileNotFoundException {
		if (resultCode == RESULT_OK) {
			imagePath = Crop.getOutput(result).getPath();
			previewBitmap = BitmapFactory.decodeFile(imagePath);
			photoImage.setImageURI(Crop.getOutput(result));
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void startCrop(Uri uri) {
		// Every crop writes to the same cache file, so a new crop replaces the previous one.
		Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
		Crop.of(uri, destinationUri).asSquare().start(this);
	}

	private void updateThemePreview() {
		// Values outside 1 to 5 match no case and leave the preview views as they were.
		themeIndex = ThemePrefs.getTheme(this);

		switch (themeIndex) {
			case 1:
				deviceNameText.setText("Android 4");
				themeImage.setImageResource(R.drawable.theme_preview_1);
				break;
			case 2:
				deviceNameText.setText("Lolipop");
				themeImage.setImageResource(R.drawable.theme_preview_2);
				break;
			case 3:
				deviceNameText.setText("LG");
				themeImage.setImageResource(R.drawable.theme_preview_3);
				break;
			case 4:
				deviceNameText.setText("HTC");
				themeImage.setImageResource(R.drawable.theme_preview_4);
				break;
			case 5:
				deviceNameText.setText("Android 6");
				themeImage.setImageResource(R.drawable.theme_preview_5);
				break;
		}
	}

	public void OnChooseContactClick(View view) {
		pickContact();
	}

	public void OnChooseImageClick(View view) {
		// Images can only be chosen for a new call; saved templates keep their own image, and
		// onCreate hides the camera icon for them.
		if (this.selectedIndex == -1)
			Crop.pickImage(this);
	}

	public void OnChooseThemeClick(View view) {
		Intent callTheme = new Intent(DirectCallActivity.this, SelectThemeActivity.class);
		// These are the same keys onCreate reads, so the typed name, number and template index
		// travel with the theme screen.
		callTheme.putExtra("name", nameInput.getText().toString());
		callTheme.putExtra("phone", phoneInput.getText().toString());
		callTheme.putExtra("selected", selectedIndex);

		startActivity(callTheme);
		finish();
	}

	public void OnCreatePrankCall(View view) {
		if (nameInput.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "Name is empty!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			name = nameInput.getText().toString();
		}

		if (phoneInput.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "Phone number is empty!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			phone = phoneInput.getText().toString();
		}

		// Only new calls become templates, stored with type 0, which marks a file-path image;
		// reused templates are not saved again.
		if (selectedIndex == -1) {
			ContactDatabase contactDB = new ContactDatabase(this);
			contactDB.saveCall(new CallTemplate(name, phone, imagePath, 0));
		}

		// Reads name, phone, themeIndex and the image fields set above, so it must come after the
		// validation.
		scheduleCall(this, delayMillis);

		finish();

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_fake_call);

		nameInput = ((EditText) findViewById(R.id.edtName));
		phoneInput = ((EditText) findViewById(R.id.edtPhoneNumber));
		photoImage = ((ImageView) findViewById(R.id.imgImage));
		cameraImage = ((ImageView) findViewById(R.id.imgCamera));
		themeImage = ((ImageView) findViewById(R.id.imgCurrentTheme));
		delaySpinner = ((Spinner) findViewById(R.id.spinner1));
		deviceNameText = ((TextView) findViewById(R.id.deviceName));

		Bundle data = getIntent().getExtras();
		if (data != null) {
			// Bundle.getInt returns 0 for a missing key, so extras without "selected" pick the
			// first template.
			this.selectedIndex = data.getInt("selected");
			this.name = data.getString("name");
			this.phone = data.getString("phone");
		}

		nameInput.setText(name);
		phoneInput.setText(phone);

		callList = new ContactDatabase(this).loadCalls();

		// A template's name and number override anything passed in through extras.
		if (this.selectedIndex != -1) {
			this.name = this.callList.get(this.selectedIndex).getName();
			nameInput.setText(name);
			this.phone = this.callList.get(this.selectedIndex).getNumber();
			phoneInput.setText(phone);
			// Type 1 stores a drawable name resolved through getIdentifier; other types store a
			// file path, which must exist before it is decoded.
			if (this.callList.get(this.selectedIndex).getType() == 1) {
				this.imageResId = getResources().getIdentifier(
						this.callList.get(this.selectedIndex).getImage(), "drawable",
						getPackageName());
				photoImage.setImageResource(this.imageResId);
			} else if ((this.callList.get(this.selectedIndex).getImage() != null)
					&& (!( this.callList.get(this.selectedIndex).getImage().toLowerCase().equals("")))
					&& (new File(this.callList.get(this.selectedIndex).getImage()).exists())) {
				previewBitmap = DirectCallActivity.scaleBitmap(BitmapFactory
						.decodeFile( this.callList.get( this.selectedIndex).getImage()), 250, 250);

				// decodeFile returns null for an unreadable file and scaleBitmap passes that null
				// through, so the blank image is shown instead.
				if (null == previewBitmap) {
					photoImage.setImageResource(R.drawable.img_blank);
				} else {
					photoImage.setImageBitmap(previewBitmap);
				}
			} else {
				previewBitmap = DirectCallActivity.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_blank),250,250);
				photoImage.setImageBitmap(previewBitmap);
			}
			this.cameraImage.setVisibility(View.GONE);
		}

		delaySpinner.setOnItemSelectedListener(this);
		testText = ((TextView) findViewById(R.id.txtTest));
		// Clears any call alarm still pending, so only the one scheduled from this screen will
		// fire.
		cancelAlarm(getApplicationContext());

		updateThemePreview();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
							   long id) {
		// Maps spinner position to milliseconds. Position 0 and any position past 8 fall to the
		// default of 5000, and position 4 gives 300000, which is five minutes.
		switch (pos) {
		default:

			this.delayMillis = 5000;
			System.out.print("5sec");
			break;
		case 1:

			this.delayMillis = 10000;
			System.out.print("10");
			break;
		case 2:
			this.delayMillis = 30000;
			System.out.print("30");
			break;
		case 3:
			this.delayMillis = 60000;
			System.out.print("1");
			break;
		case 4:

			this.delayMillis = 300000;
			System.out.print("5");
			break;
		case 5:
			this.delayMillis = 900000;
			System.out.print("15");
			break;
		case 6:

			this.delayMillis = 1800000;
			System.out.print("30");
			break;
		case 7:
			this.delayMillis = 2700000;
			System.out.print("45");
			break;
		case 8:
			this.delayMillis = 3600000;
			System.out.print("1h");
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
		// 100 is the request code used by pickContact; on grant it opens the same contact picker
		// as the path that needs no permission.
		case 100:
			if ((grantResults.length > 0)
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				startActivityForResult(
						new Intent(Intent.ACTION_PICK,
								ContactsContract.Contacts.CONTENT_URI), 1);
			} else {
				Toast.makeText(this, "No Permissions ", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void pickContact() {
		// Below Android M the permission is granted at install, so only newer versions check it at
		// run time.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				&& (ContextCompat.checkSelfPermission( this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_CONTACTS)) {
				new AlertDialog.Builder(this)
						.setTitle("Contacts access needed")
						.setPositiveButton(android.R.string.ok, null)
						.setMessage("please confirm Contacts access")
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							@TargetApi(Build.VERSION_CODES.M)
							public void onDismiss(DialogInterface dialog) {
								requestPermissions(
										new String[]{ Manifest.permission.READ_CONTACTS },
										100);
							}
						})
						.show();
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.READ_CONTACTS },
						100);
			}
		} else {
			startActivityForResult(
					new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI), 1);
		}
	}

	/**
	 * PendingIntent matching ignores extras, so this cancels any alarm broadcasting to
	 * MyCallReceiver with request code 0, including the one set by scheduleCall.
	 */
	public static void cancelAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager)context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, MyCallReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.cancel(pendingIntent);
	}

	public void scheduleCall(Context context,
							 int delayMillis) {
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, MyCallReceiver.class);
		intent.putExtra("name", this.name);
		intent.putExtra("is_fake_sms", false);
		intent.putExtra("phone", this.phone);
		intent.putExtra("theme", this.themeIndex);
		// For a new call the image always travels as a bitmap. It is the blank drawable if nothing
		// was cropped, otherwise the cropped file decoded again, and either way it is scaled to
		// 250x250.
		if (this.selectedIndex == -1) {
			if (previewBitmap == null) {
				previewBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_blank);
			} else {
				previewBitmap = BitmapFactory.decodeFile(this.imagePath);
			}

			previewBitmap = scaleBitmap(previewBitmap, 250, 250);
			intent.putExtra("image", previewBitmap);
			intent.putExtra("isBitmap", true);
		} else {
			// Type-1 templates send the drawable id with isBitmap false, so the receiver knows to
			// load a resource.
			if (this.callList.get(this.selectedIndex).getType() == 1) {
				intent.putExtra("image", this.imageResId);
				intent.putExtra("isBitmap", false);
			} else {
				// onCreate already set a 250x250 bitmap for non-resource templates. It is null
				// only when the file failed to decode, and then the blank image is used at
				// 200x200.
				if (previewBitmap == null)
					previewBitmap = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_blank), 200, 200);
				intent.putExtra("image",previewBitmap);
				intent.putExtra("isBitmap", true);
			}
		}

		// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 so the new
		// extras are used. RTC_WAKEUP fires at wall-clock time now plus the delay, waking the
		// device if it is asleep; for example, 5000 gives five seconds.
		alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis,
				PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked image goes on to cropping, and the crop result comes back later under
		// Crop.REQUEST_CROP.
		if ((requestCode == Crop.REQUEST_PICK) && (resultCode == RESULT_OK)) {
			startCrop(data.getData());
		}

		switch (requestCode) {
			// Request code 1 is the contact picker started by pickContact and by
			// onRequestPermissionsResult.
			case 1:

				if (resultCode == RESULT_OK) {
					Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
					while (cursor.moveToNext()) {
						String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

						nameInput.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
						// HAS_PHONE_NUMBER is read as text, hence the parse; the loop leaves the
						// last of the contact's numbers in the field.
						if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
							Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{contactId}, null);
							while (phones.moveToNext()) {
								phoneInput.setText(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
							}
							phones.close();
						}
					}
					break;
				} else {
					// A non-OK result here still goes to handleCropResult, which acts only on
					// Crop.RESULT_ERROR.
					try {
						handleCropResult(resultCode, data);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}

				break;
			case Crop.REQUEST_CROP:
				try {
					handleCropResult(resultCode, data);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
		}
	}
}
