/*
 * Shows an equalizer preset picker that passes the chosen preset's index to the screen held in
 * Comm's speaker_scr and then closes. onCreate registers this instance in Comm.eqPop, labels seven
 * buttons and wires their listeners. onDestroy clears that registration and resets speaker_scr's
 * touch_flag. FLAT through ROCK send 1 through 6, while USER sends 0.
 */
package com.obdetia.dualiplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdetia.dualiplug.common.Comm;

public class EqualizerPopup extends BaseActivity {
	Button option1btn;
	Button option2btn;
	Button option3btn;
	Button option4btn;
	Button option5btn;
	Button option6btn;
	Button option7btn;
	Button cancelButton;
	/**
	 * Set by the first accepted preset tap so a repeated tap cannot forward a second preset;
	 * nothing in this class clears it.
	 */
	boolean touch_flag = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equalizer_screen);
		
		// Shared reference to this popup, cleared again in onDestroy.
		Comm.getInstance().eqPop = this;
		
		option1btn = (Button)findViewById(R.id.popup_button_option1);
		option2btn = (Button)findViewById(R.id.popup_button_option2);
		option3btn = (Button)findViewById(R.id.popup_button_option3);
		option4btn = (Button)findViewById(R.id.popup_button_option4);
		option5btn = (Button)findViewById(R.id.popup_button_option5);
		option6btn = (Button)findViewById(R.id.popup_button_option6);
		option7btn = (Button)findViewById(R.id.popup_button_option7);
		cancelButton = (Button)findViewById(R.id.popup_button_cancel);

		option1btn.setText("FLAT");
		option2btn.setText("POP");
		option3btn.setText("JAZZ");
		option4btn.setText("CLASSIC");
		option5btn.setText("BEAT");
		option6btn.setText("ROCK");
		option7btn.setText("USER");
		
		option1btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( touch_flag )
				{
					return;
				}
				touch_flag = true;
				// Each preset listener checks and sets the guard, forwards its index to
				// speaker_scr, then closes, so the caller receives the choice before this popup
				// goes away.
				Comm.getInstance().speaker_scr.callPopup(1);
				onBackPressed();
			}
		});
		 option2btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( touch_flag )
				{
					return;
				}
				touch_flag = true;
				Comm.getInstance().speaker_scr.callPopup(2);
				onBackPressed();
			}
		});
		 option3btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( touch_flag )
				{
					return;
				}
				touch_flag = true;
				Comm.getInstance().speaker_scr.callPopup(3);
				onBackPressed();
			}
		});
		 option4btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( touch_flag )
				{
					return;
				}
				touch_flag = true;
				Comm.getInstance().speaker_scr.callPopup(4);
				onBackPressed();
			}
		});
		 option5btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( touch_flag )
				{
					return;
				}
				touch_flag = true;
				Comm.getInstance().speaker_scr.callPopup(5);
				onBackPressed();
			}
		});
		 option6btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( touch_flag )
				{
					return;
				}
				touch_flag = true;
				Comm.getInstance().speaker_scr.callPopup(6);
				onBackPressed();
			}
		});
		 option7btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( touch_flag )
				{
					return;
				}
				touch_flag = true;
				// USER is the last button but sends index 0, ahead of the fixed presets 1 to 6.
				Comm.getInstance().speaker_scr.callPopup(0);
				onBackPressed();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel skips the guard and forwards nothing, only closing the popup.
				onBackPressed();
			}
		});
	
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		Comm.getInstance().eqPop = null;
		// The null check protects the reset when the speaker screen is no longer registered; the
		// caller's touch_flag is cleared only once this popup is destroyed.
		if ( Comm.getInstance().speaker_scr != null )
		{
			Comm.getInstance().speaker_scr.touch_flag = false;
		}
	}
}
