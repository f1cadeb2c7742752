/*
 * Lists the saved fake-call templates loaded from ContactDatabase. Tapping an entry opens
 * DirectCallActivity with the entry's list position under "selected" and closes this screen.
 * Delete requests from TemplateAdapter are refused for the last four entries. Other entries are
 * confirmed in a dialog, then removed from the store and from the shown list.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

public class SavedCallsActivity extends AppCompatActivity implements
		TemplateAdapter.DeleteRequestListener {

	ListView callsList;
	List<CallTemplate> templates;
	TemplateAdapter listAdapter;
	ContactDatabase templateStore;

	class CallItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			Intent directCall = new Intent(SavedCallsActivity.this,
					DirectCallActivity.class);
			// Only the index is passed, not the template itself.
			directCall.putExtra("selected", position);
			startActivity(directCall);
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_suggested_calll);

		templateStore = new ContactDatabase(this);
		// Loaded once here; deletions below remove entries from this same list.
		templates = templateStore.loadCalls();

		listAdapter = new TemplateAdapter(this, templates);

		callsList = (ListView) findViewById(R.id.calls_list);
		callsList.setAdapter(listAdapter);

		callsList.setOnItemClickListener(new CallItemClickListener());
		
	}

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onItemDelete(final int position) {
		// The last four entries are built-in templates
		if ((position >= (templates.size() - 4))) {
			Toast.makeText(SavedCallsActivity.this,
					"System template can't be removed", Toast.LENGTH_SHORT)
					.show();
		} else {
			new AlertDialog.Builder(this)
					.setTitle("Delete call template")
					.setMessage(
							"Are you sure to delete this fake call tempalte?")
					.setIcon(R.drawable.delete)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// The store is updated first; then the entry at the same
									// position is removed from the list and the adapter is told to
									// redraw.
									templateStore.deleteCall(templates
											.get(position));
									templates.remove(position);
									listAdapter.notifyDataSetChanged();
								}

							}).setNegativeButton("No", null).show();
		}
	}
}
