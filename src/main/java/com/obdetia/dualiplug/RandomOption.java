/*
 * Presents a three-choice random-play popup for whichever player screen is registered in Comm,
 * music_scr or ipod_scr. onCreate picks the button labels from that screen type. Each choice
 * writes its label into that screen's option_btn_2 and calls its RandomPlay with 0, 1 or 2.
 * touch_flag lets only one choice run per popup. onDestroy clears touch_flag on the player screens
 * held by Comm.
 */
package com.obdetia.dualiplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdetia.dualiplug.common.Comm;

public class RandomOption extends BaseActivity {
	Button option1btn;
	Button option2btn;
	Button option3btn;
	Button cancelButton;
	
	Boolean touch_flag = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_screen);
		Comm.getInstance().rnd_optscr = this;
		
		option1btn = (Button) findViewById(R.id.popup_button_option1);
		option2btn = (Button) findViewById(R.id.popup_button_option2);
		option3btn = (Button) findViewById(R.id.popup_button_option3);
		
		cancelButton = (Button) findViewById(R.id.popup_button_cancel);
		
		// music_scr wins if both are set; if neither is set the layout's own texts stay. The iPod
		// wording differs only in the middle option, "Random Album" instead of "Random Folder".
		if(Comm.getInstance().music_scr != null) {
			option1btn.setText("Random Off");
			option2btn.setText("Random Folder");
			option3btn.setText("Random All");
			
		} else if(Comm.getInstance().ipod_scr != null) {
			option1btn.setText("Random Off");
			option2btn.setText("Random Album");
			option3btn.setText("Random All");
		}
		
		option1btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// After the first tap, later taps on any option do nothing for the life of this
				// popup.
				if(touch_flag) return;
				touch_flag = true;
				
				// The two screens are checked independently here, so if both are registered both
				// receive the same mode, unlike the label choice above.
				if(Comm.getInstance().music_scr != null) {
					Comm.getInstance().music_scr.option_btn_2.setText("Random Off");
					// Mode numbers follow button order: first button 0, second 1, third 2.
					Comm.getInstance().music_scr.RandomPlay(0);
				}
				
				if(Comm.getInstance().ipod_scr != null) {
					Comm.getInstance().ipod_scr.option_btn_2.setText("Random Off");
					Comm.getInstance().ipod_scr.RandomPlay(0);
				}
				
				// Returns through onBackPressed once the mode has been sent.
				onBackPressed();
			}
        });
		option2btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(touch_flag) return;
				touch_flag = true;
				
				if(Comm.getInstance().music_scr != null) {
					Comm.getInstance().music_scr.option_btn_2.setText("Random Folder");
					Comm.getInstance().music_scr.RandomPlay(1);
				}
				
				if(Comm.getInstance().ipod_scr != null) {
					Comm.getInstance().ipod_scr.option_btn_2.setText("Random Album");
					Comm.getInstance().ipod_scr.RandomPlay(1);
				}
				
				onBackPressed();
			}
        });
		option3btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(touch_flag) return;
				touch_flag = true;
				
				if(Comm.getInstance().music_scr != null) {
					Comm.getInstance().music_scr.option_btn_2.setText("Random All");
					Comm.getInstance().music_scr.RandomPlay(2);
				}
				
				if(Comm.getInstance().ipod_scr != null) {
					Comm.getInstance().ipod_scr.option_btn_2.setText("Random All");
					Comm.getInstance().ipod_scr.RandomPlay(2);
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
		
		// Resets touch_flag on each of these screens that is registered in Comm.
		if(Comm.getInstance().ipod_scr != null)
			Comm.getInstance().ipod_scr.touch_flag = false;
		
		if (Comm.getInstance().btMode != null)
			Comm.getInstance().btMode.touch_flag = false;
		
		if(Comm.getInstance().music_scr != null)
			Comm.getInstance().music_scr.touch_flag = false;
	}
}
