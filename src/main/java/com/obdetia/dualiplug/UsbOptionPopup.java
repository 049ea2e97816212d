/*
 * Shows the shared popup layout with Audio, Video and Photo options. All four buttons, the cancel
 * button included, do the same thing: they return through onBackPressed without sending a choice
 * or touching Comm.
 */
package com.obdetia.dualiplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class UsbOptionPopup extends BaseActivity {
	Button option1btn;
	Button option2btn;
	Button option3btn;
	Button cancelButton;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_screen);
		
		option1btn = (Button) findViewById(R.id.popup_button_option1);
		option2btn = (Button) findViewById(R.id.popup_button_option2);
		option3btn = (Button) findViewById(R.id.popup_button_option3);
		
		cancelButton = (Button) findViewById(R.id.popup_button_cancel);
		
		// These labels replace the layout's defaults; unlike RandomOption and RepeatOption, no
		// screen registered in Comm is consulted.
		option1btn.setText("Audio");
		option2btn.setText("Video");
		option3btn.setText("Photo");
		
		// Nothing is recorded for the choice; the button behaves exactly like cancel.
		option1btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
        });
		option2btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
        });
		option3btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
        });
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
        });
	}
}
