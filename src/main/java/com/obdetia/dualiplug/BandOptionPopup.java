/*
 * Shows a radio band picker whose buttons each pass a band index to the screen held in Comm's
 * pop_RadioChannel and then close the popup. onCreate registers this instance in Comm.band_optscr,
 * labels the buttons according to NS_WeatherBand_Flag and wires the listeners. onDestroy clears
 * that registration and resets pop_RadioChannel's touch_flag. The index a button sends follows its
 * label, not its position, so a band gets the same index in both layouts.
 */
package com.obdetia.dualiplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdetia.dualiplug.common.Comm;

// 라디오 밴드 options
public class BandOptionPopup extends BaseActivity {
	Button option1btn;
	Button option2btn;
	Button option3btn;
	Button option4btn;
	Button option5btn;
	Button option6btn;
	Button cancelButton;
	/**
	 * Offset subtracted from a button's position to get its band index: 1 in the layout without
	 * the weather band, where the first button is hidden and every label sits one button later,
	 * and 0 in the weather layout.
	 */
	public int weather_onoff = 1;
	/**
	 * Set by the first accepted tap, so further taps before the popup closes cannot send a second
	 * band; nothing in this class clears it.
	 */
	boolean touch_flag = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.band_screen);
	
		// Publishes this popup through the shared Comm singleton; onDestroy sets it back to null.
		Comm.getInstance().band_optscr = this;
		
		option1btn = (Button)findViewById(R.id.popup_button_option1);
		option2btn = (Button)findViewById(R.id.popup_button_option2);
		option3btn = (Button)findViewById(R.id.popup_button_option3);
		option4btn = (Button)findViewById(R.id.popup_button_option4);
		option5btn = (Button)findViewById(R.id.popup_button_option5);
		option6btn = (Button)findViewById(R.id.popup_button_option6);
		cancelButton = (Button)findViewById(R.id.popup_button_cancel);
		
		// Without the weather band only five bands are offered, so the first button is hidden and
		// FM1 starts on the second button.
		if(!Comm.getInstance().NS_WeatherBand_Flag) {	// 기존 방식
			option1btn.setVisibility(View.INVISIBLE);
			option2btn.setText("FM1");
			option3btn.setText("FM2");
			option4btn.setText("FM3");
			option5btn.setText("AM1");
			option6btn.setText("AM2");
			weather_onoff = 1;
		}
		else {
			option1btn.setVisibility(View.VISIBLE);
			option1btn.setText("FM1");
			option2btn.setText("FM2");
			option3btn.setText("FM3");
			option4btn.setText("AM1");
			option5btn.setText("AM2");
			option6btn.setText("WEATHER");
			weather_onoff = 0;
		}
		
		option1btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( touch_flag )
				{
					return;
				}
				touch_flag = true;
				Comm.getInstance().pop_RadioChannel.CallPopup(0);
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
				// Without the weather band this button reads FM1 and sends 1 - 1 = 0, the same
				// index the first button sends for FM1 in the weather layout; with it, the button
				// reads FM2 and sends 1 - 0 = 1.
				Comm.getInstance().pop_RadioChannel.CallPopup(1 - weather_onoff);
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
				Comm.getInstance().pop_RadioChannel.CallPopup(2 - weather_onoff);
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
				Comm.getInstance().pop_RadioChannel.CallPopup(3 - weather_onoff);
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
				Comm.getInstance().pop_RadioChannel.CallPopup(4 - weather_onoff);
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
				// Here AM2 sends 4, the same index option5 sends for AM2 in the weather layout;
				// WEATHER sends 7, outside the 0 to 4 range the other band buttons produce.
				if(!Comm.getInstance().NS_WeatherBand_Flag) {			// 기존 방식
					Comm.getInstance().pop_RadioChannel.CallPopup(4);
				}
				else {			// WEATHER
					Comm.getInstance().pop_RadioChannel.CallPopup(7);
				}
				onBackPressed();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The caller's touch_flag is reset only here, so it stays as it was for as long as this
		// popup is alive.
		Comm.getInstance().band_optscr = null;
		if ( Comm.getInstance().pop_RadioChannel != null )
		{
			Comm.getInstance().pop_RadioChannel.touch_flag = false;
		}
	}
}
