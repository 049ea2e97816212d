/*
 * Shows a read-only info screen with the firmware version and model number read from the shared
 * Comm singleton, plus a fixed app version string. While it is open, it registers itself in
 * Comm.appInfo, and onDestroy clears that. Leaving through the home button or the back key
 * refreshes the main activity's menu for the current mode, then finishes.
 */
package com.obdetia.dualiplug;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

public class AboutApp extends BaseActivity {
	ImageButton about_home_btn;
	TextView f_ver, a_ver, model_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutapp);
		Comm.getInstance().appInfo = this;

		about_home_btn = (ImageButton)findViewById(R.id.About_home_button);
		about_home_btn.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        // A long press on the home button opens the camera view instead of going back.
        about_home_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                CommunicationManager.getInstance(AboutApp.this).openCameraView();
                return true;
            }
        });
		
		f_ver = (TextView)findViewById(R.id.firmversion);
        a_ver = (TextView)findViewById(R.id.appversion);
        model_no = (TextView)findViewById(R.id.ModelNo);

        f_ver.setTypeface(null, Typeface.ITALIC);
        a_ver.setTypeface(null, Typeface.ITALIC);
        model_no.setTypeface(null, Typeface.ITALIC);
		f_ver.setText("F/W ver. : "+Comm.getInstance().NS_FIRMWARE_VER);
		// This is a fixed literal, not read from the build, so it must be edited by hand whenever
		// the version changes.
		a_ver.setText("App ver. : 2.1.2 (49)");
		model_no.setText("Model No. : "+ Comm.getInstance().NS_MODEL_NO);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Comm.getInstance().mainActivity.ReloadMenuStatus(Comm.getInstance().NS_Current_Mode);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Comm.getInstance().appInfo = null;
	}
}
