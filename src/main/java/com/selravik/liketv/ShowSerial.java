/*
 * Serial entry screen started for result. OK with a non-blank serial stores it in the default
 * SharedPreferences and returns RESULT_SERIAL_OK, Cancel returns RESULT_EXIT, and both then finish
 * the activity.
 */
package com.selravik.liketv;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 序號輸入畫面
 *
 */
public class ShowSerial extends Activity implements View.OnClickListener {

	private EditText edit_serial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_serial);

		// layout 連結
		edit_serial = (EditText) findViewById(R.id.edit_serial);
		// Both buttons share this activity as listener; onClick tells them apart by view id.
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Trimming means input of only spaces counts as blank and is rejected.
			String serial = edit_serial.getText().toString().trim();
			if (serial.equals("")) {
				// 序號空白, 停留在此畫面
				Toast.makeText(this, getString(R.string.tvInputSecretCodeNull), Toast.LENGTH_SHORT).show();
				return;
			}
			// 儲存序號, 回到主畫面下載頻道列表
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString(GoldenSTBApplocation.PK_SERIAL, serial).commit();
			// commit writes before finish, so the caller can read the serial through
			// GoldenSTBApplocation as soon as this result arrives.
			setResult(GoldenSTBApplocation.RESULT_SERIAL_OK);
			break;
		case R.id.btn_cancel:
			setResult(GoldenSTBApplocation.RESULT_EXIT);
			break;
		}
		// Reached by both buttons; the blank case returned earlier, so that screen stays open.
		finish();
	}
}
