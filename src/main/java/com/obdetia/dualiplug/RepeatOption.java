/*
 * Presents the repeat-mode popup for the music_scr or ipod_scr screen registered in Comm, reusing
 * the layout of RandomOption. The music screen gets three modes, Repeat Track, Repeat Folder and
 * Repeat All, sent as RepeatPlay 0, 1 and 2. The iPod gets two modes, with the first button
 * hidden. A chosen mode's label is written to the screen's option_btn_1 before RepeatPlay is
 * called, and touch_flag allows one choice per popup. onDestroy clears touch_flag on both player
 * screens.
 */
package com.obdetia.dualiplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdetia.dualiplug.common.Comm;

public class RepeatOption extends BaseActivity {
	Button option1btn;
	Button option2btn;
	Button option3btn;
	Button cancelButton;
	
	Boolean touch_flag = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_screen);
		Comm.getInstance().rpt_optscr = this;
		
		option1btn = (Button) findViewById(R.id.popup_button_option1);
		option2btn = (Button) findViewById(R.id.popup_button_option2);
		option3btn = (Button) findViewById(R.id.popup_button_option3);
		
		cancelButton = (Button) findViewById(R.id.popup_button_cancel);
		
		// Set explicitly because the iPod branch below hides this button.
		option1btn.setVisibility(View.VISIBLE);
		if(Comm.getInstance().music_scr != null) {
			option1btn.setText("Repeat Track");
			option2btn.setText("Repeat Folder");
			option3btn.setText("Repeat All");
			
		} else if(Comm.getInstance().ipod_scr != null) {
			// INVISIBLE rather than GONE, so the hidden button keeps its space and the other two
			// stay in place.
			option1btn.setVisibility(View.INVISIBLE);
			option2btn.setText("Repeat Song");
			option3btn.setText("Repeat All");
		}
		
		option1btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(touch_flag) return;
				touch_flag = true;
				
				// Only the music screen is handled, since this button is hidden for the iPod.
				if(Comm.getInstance().music_scr != null) {
					Comm.getInstance().music_scr.option_btn_1.setText("Repeat Track");
					Comm.getInstance().music_scr.RepeatPlay(0);
				}
				onBackPressed();
			}
        });
		option2btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(touch_flag) return;
				touch_flag = true;
				
				if(Comm.getInstance().music_scr != null) {
					Comm.getInstance().music_scr.option_btn_1.setText("Repeat Folder");
					Comm.getInstance().music_scr.RepeatPlay(1);
				}
				
				// The iPod's song mode is sent as 0 while the same button sends 1 to the music
				// screen; tapping "Repeat Song" calls ipod_scr.RepeatPlay(0).
				if(Comm.getInstance().ipod_scr != null) {
					Comm.getInstance().ipod_scr.option_btn_1.setText("Repeat Song");
					Comm.getInstance().ipod_scr.RepeatPlay(0);
				}
				onBackPressed();
			}
        });
		option3btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(touch_flag) return;
				touch_flag = true;
				
				if(Comm.getInstance().music_scr != null) {
					Comm.getInstance().music_scr.option_btn_1.setText("Repeat All");
					Comm.getInstance().music_scr.RepeatPlay(2);
				}

				// Repeat All is 2 for both screens.
				if(Comm.getInstance().ipod_scr != null) {
					Comm.getInstance().ipod_scr.option_btn_1.setText("Repeat All");
					Comm.getInstance().ipod_scr.RepeatPlay(2);
				}
				onBackPressed();
			}
        });
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
        });
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		if(Comm.getInstance().ipod_scr != null)
			Comm.getInstance().ipod_scr.touch_flag = false;
		
		if(Comm.getInstance().music_scr != null)
			Comm.getInstance().music_scr.touch_flag = false;
	}
}
