/*
 * Lets the user schedule a fake incoming text with a name and number (typed or taken from a
 * contact), three required messages, an optional square-cropped photo, and a delay from the
 * spinner. onCreate binds the views and cancels any pending alarm, and picker and crop results
 * return through onActivityResult into the fields. OnFakeSMSClick validates the input, then
 * scheduleFakeSms sends name, phone, the three messages and a 250x250 bitmap to MyCallReceiver
 * with is_fake_sms true. AlarmManager fires that broadcast after delayMillis. It uses the same
 * receiver and request code 0 as DirectCallActivity, so scheduling here replaces a pending fake
 * call, and the reverse.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;

public class DirectFakeSMS extends Activity implements AdapterView.OnItemSelectedListener {

	EditText nameInput, phoneInput, msg1Input, msg2Input, msg3Input;
	ImageView photoImage, cameraImage;
	Spinner delaySpinner;
	TextView testText;
	/**
	 * Stays null until a crop succeeds; scheduleFakeSms relies on that to choose the blank image.
	 */
	Bitmap previewBitmap = null;

	Integer delayMillis = 5000;
	String imagePath = "";
	String name;
	String phone;
	String msg1;
	String msg2;
	String msg3;

	/**
	 * Read from extras only to block image picking when it is not -1; no template is loaded here.
	 */
	int selectedIndex = -1;

	/**
	 * Stretches to exactly w by h, ignoring the aspect ratio: 400x200 becomes 250x250 through
	 * factors 0.625 and 1.25. Height is the first size parameter.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap,int h, int w) {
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

	/**
	 * Keeps the cropped path for scheduleFakeSms; a cancelled crop changes nothing, and an error
	 * only shows a toast.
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
		// Each crop overwrites the same cache file.
		Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
		Crop.of(uri, destinationUri).asSquare().start(this);
	}

	public void OnChooseContactClick(View view) {
		// Opens the contact picker directly; its result comes back in onActivityResult under
		// request code 1.
		startActivityForResult(
				new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI), 1);
	}

	public void OnChooseImageClick(View view) {
		if (this.selectedIndex == -1)
			Crop.pickImage(this);
	}

	public void OnFakeSMSClick(View view) {
		if (nameInput.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "Name is empty!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			name = nameInput.getText().toString();
		}

		if (phoneInput.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "Phone is empty!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			phone = phoneInput.getText().toString();
		}

		// All three messages are required, so one empty field stops scheduling.
		if ((msg1Input.getText().toString().equals(""))
				|| (msg2Input.getText().toString().equals(""))
				|| (msg3Input.getText().toString().equals(""))) {
			Toast.makeText(getApplicationContext(), "Write all messages!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			this.msg1 = msg1Input.getText().toString();
			this.msg2 = msg2Input.getText().toString();
			this.msg3 = msg3Input.getText().toString();
		}

		// Relies on the name, phone and three messages stored just above.
		scheduleFakeSms(this, delayMillis);

		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_fake_sms);
		nameInput = ((EditText) findViewById(R.id.edtName));
		phoneInput = ((EditText) findViewById(R.id.edtPhone));
		msg1Input = ((EditText) findViewById(R.id.edtMsg1));
		msg2Input = ((EditText) findViewById(R.id.edtMsg2));
		msg3Input = ((EditText) findViewById(R.id.edtMsg3));
		photoImage = ((ImageView) findViewById(R.id.imgImage));
		cameraImage = ((ImageView) findViewById(R.id.imgCamera));
		delaySpinner = ((Spinner) findViewById(R.id.spinner1));
		Bundle data = getIntent().getExtras();
		if (data != null) {
			// Bundle.getInt gives 0 when the key is missing.
			this.selectedIndex = data.getInt("selected");
		}

		delaySpinner.setOnItemSelectedListener(this);
		testText = ((TextView) findViewById(R.id.txtTest));
		// Clears any pending alarm so only the one set here will fire.
		cancelAlarm(getApplicationContext());
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Uses the same table as the call screen: position 0 and positions past 8 give 5000, and
		// position 5 gives 900000, which is fifteen minutes.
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
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Matching ignores extras, so this also cancels a fake call scheduled from DirectCallActivity.
	 */
	public void cancelAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager)context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, MyCallReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.cancel(pendingIntent);
	}

	public void scheduleFakeSms(Context context,int delayMillis ) {
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, MyCallReceiver.class);
		intent.putExtra("name", this.name);
		intent.putExtra("msg1", this.msg1);
		intent.putExtra("msg2", this.msg2);
		intent.putExtra("msg3", this.msg3);
		intent.putExtra("phone", this.phone);
		intent.putExtra("is_fake_sms", true);

		// With no crop the blank drawable is used; otherwise the cropped file is decoded again
		// from imagePath. Either way the result is scaled to 250x250.
		if (previewBitmap == null) {
			previewBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.img_blank);
		} else {
			previewBitmap = BitmapFactory.decodeFile(this.imagePath);
		}
		previewBitmap = scaleBitmap(previewBitmap, 250, 250);
		// The key here is "bitmap" and no isBitmap flag is sent, unlike call alarms.
		intent.putExtra("bitmap", previewBitmap);
		// FLAG_CANCEL_CURRENT discards any earlier pending intent for this receiver and code 0, so
		// these extras win; the alarm fires at now plus the delay and wakes the device.
		alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis,
				PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked image is sent to cropping, and the result returns under Crop.REQUEST_CROP.
		if ((requestCode == Crop.REQUEST_PICK) && (resultCode == RESULT_OK)) {
			startCrop(data.getData());
		}

		switch (requestCode) {
		case 1:

			if (resultCode == RESULT_OK) {
				Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
				while (cursor.moveToNext()) {
					String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

					nameInput.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
					// The flag is read as text and parsed; the inner loop leaves the contact's
					// last number in the field.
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
				// A non-OK result for code 1 is handed to handleCropResult, which only reacts to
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
