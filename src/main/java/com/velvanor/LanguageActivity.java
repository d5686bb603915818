/*
 * Lets the user pick the app's language and switches the locale at once. onCreate applies the
 * current language and registers with SysApplication so that exit can finish this screen. It also
 * wires back and home to bring the other-settings and main screens forward. When a finger lifts
 * off a language button, the button's tag is saved through Database, stored in
 * TPMSMainActivity.Language and reapplied to this screen's resources. onResume and onStop record
 * this screen in TPMSMainActivity's shared index fields.
 */
package com.velvanor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

// Language choice: TW, US or JP, saved in the database and applied at once.
public class LanguageActivity extends Activity {
	public static final String TAG = "Language";
	public static LanguageActivity currentActobj;
	private Database mDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActobj = this;
		TPMSMainActivity.getLanguage(TPMSMainActivity.Language, currentActobj.getResources());
		setContentView(R.layout.activity_language);
		// Zero turns window animations off for this screen.
		getWindow().setWindowAnimations(0);
		SysApplication.getInstance().addActivity(this);
		mDB = new Database(currentActobj);

		findViewById(R.id.btnBack).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Back and home act on finger down; returning true consumes every event, so no
				// click fires as well.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d(TAG, "btnBack ACTION_DOWN");
					Intent intent = new Intent(currentActobj, TPMSOtherSettingActivity.class);
					// REORDER_TO_FRONT brings an existing instance forward instead of stacking a
					// new one, and the exit test relies on getting that same screen back.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					currentActobj.startActivity(intent);
				}
				return true;
			}
		});
		findViewById(R.id.btnHome).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d(TAG, "btnHome ACTION_DOWN");
					Intent intent = new Intent(currentActobj, TPMSMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					currentActobj.startActivity(intent);
				}
				return true;
			}
		});
		findViewById(R.id.btnTW).setOnTouchListener(mLanguageListener);
		findViewById(R.id.btnUS).setOnTouchListener(mLanguageListener);
		findViewById(R.id.btnJP).setOnTouchListener(mLanguageListener);
	}

	// each language button carries its language code as its tag
	private View.OnTouchListener mLanguageListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Unlike back and home, this acts on finger up.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				String language = v.getTag().toString();
				Log.d(TAG, "language " + language);
				mDB.setLanguage(language);
				TPMSMainActivity.Language = language;
				TPMSMainActivity.getLanguage(language, getResources());
			}
			return true;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		TPMSMainActivity.ActIdx = TPMSMainActivity.ActLanguage;
		TPMSMainActivity.mCheckNotification = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		TPMSMainActivity.ActivityIndex = TPMSMainActivity.ActLanguage;
	}
}
