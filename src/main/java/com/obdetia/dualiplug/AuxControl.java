/*
 * Runs the AUX-input screen: a volume bar with step buttons and a mute toggle, plus buttons that
 * open the power, speaker and camera screens, while the track controls stay disabled. The volume
 * state lives in the shared Comm singleton. The buttons and the bar write Comm.Volume_Value and
 * send it to the device through CommunicationManager, and setVol_ctrl and setMute_ctrl redraw the
 * bar and icon from Comm. The activity is reachable as Comm.aux_scr for its lifetime. On destroy
 * it refreshes the main menu, clears its AUX mode flag and sends a mode change.
 */
package com.obdetia.dualiplug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

public class AuxControl extends BaseActivity {
	SeekBar vol_ctrl;
	ImageButton vol_down, vol_up;
	/**
	 * While true, clicks on the camera, power and speaker buttons return at once. Power and
	 * speaker set it before opening their screens, no method in this class resets it, and it is
	 * public.
	 */
	public Boolean touch_flag = false;
	private Timer mTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aux_screen);
		Comm.getInstance().aux_scr = this;
		
		ImageButton control_play_btn = (ImageButton)findViewById(R.id.control_play);
		ImageButton control_prev_btn = (ImageButton)findViewById(R.id.control_prev_button);
		ImageButton control_next_btn = (ImageButton)findViewById(R.id.control_next_button);
		final ImageButton home_btn = (ImageButton)findViewById(R.id.home_button);
		final ImageButton power_btn = (ImageButton)findViewById(R.id.control_power_button);
		final ImageButton control_speaker_btn = (ImageButton)findViewById(R.id.control_speaker);
        ImageButton camera_btn = (ImageButton)findViewById(R.id.camera_button);

        // When the model number equals this string, the camera button is hidden; INVISIBLE keeps
        // its space so the other buttons do not move.
        if(Comm.getInstance().NS_MODEL_NO.equals("AXV5000SR"))
            camera_btn.setVisibility(View.INVISIBLE);

		vol_ctrl = (SeekBar)findViewById(R.id.VolumnSeekBar);
		vol_down = (ImageButton)findViewById(R.id.volume_button_down);
		vol_up = (ImageButton)findViewById(R.id.volume_button_up);
		vol_ctrl.setThumbOffset(2);
		vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

		// The down button shows the mute icon when the volume is zero or muted, and the step-down
		// icon otherwise.
		if(Comm.getInstance().Volume_Value != 0 && !Comm.getInstance().Volume_Mute)
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		else
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);

		vol_down.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decrements and then clamps, so a press at 0 goes to -1 and back to 0. The value
				// is still sent on every press, even when it did not change.
				Comm.getInstance().Volume_Value--;
				if(Comm.getInstance().Volume_Value < 0)
					Comm.getInstance().Volume_Value = 0;
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(AuxControl.this).set_Volume((byte)0, Comm.getInstance().Volume_Value);
			}
		});
		
		vol_down.setOnLongClickListener(new Button.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Flips the shared mute flag and then sends the mute command, which carries no
				// value. The icon is not redrawn here; setMute_ctrl does that.
				if(Comm.getInstance().Volume_Mute == false)
					Comm.getInstance().Volume_Mute = true;
				else
					Comm.getInstance().Volume_Mute = false;
				CommunicationManager.getInstance(AuxControl.this).mute();
				return true;
			}
		});
		
		vol_up.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Comm.getInstance().Volume_Value++;
				// The upper clamp is a fixed 46: at 46, another press stays at 46.
				if(Comm.getInstance().Volume_Value > 46)
					Comm.getInstance().Volume_Value = 46;
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(AuxControl.this).set_Volume((byte)0, Comm.getInstance().Volume_Value);
			}
		});
		
		vol_ctrl.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Also fires for the setProgress calls made by the step buttons, so the icon
				// follows them. It looks only at the value, not at the mute flag.
				if(progress < 1)
					vol_down.setBackgroundResource(R.drawable.volumn_mute1);
				else
					vol_down.setBackgroundResource(R.drawable.volumn_down1);				
				
				Comm.getInstance().Volume_Value = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Volume_Value follows every move of the bar, but the device gets one set_Volume
				// per drag, sent when the finger lifts.
				CommunicationManager.getInstance(AuxControl.this).set_Volume((byte)0, Comm.getInstance().Volume_Value);
			}
			
		});
		
		// Asks the device for its current volume. setVol_ctrl is the method that applies
		// Volume_Max and Volume_Value to the bar.
		CommunicationManager.getInstance(AuxControl.this).main_volume_info_req();
		control_play_btn.setEnabled(false);
		control_next_btn.setEnabled(false);
		control_prev_btn.setEnabled(false);
		
		camera_btn.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(touch_flag)	return;
                CommunicationManager.getInstance(AuxControl.this).openCameraView();
			}
		});
		
		home_btn.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();				
			}
		});

		power_btn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(touch_flag)	return;
				touch_flag = true;
                Intent intent = new Intent(v.getContext(), PowerOptionPopup.class);
                startActivity(intent);
			}
		});
		
		control_speaker_btn.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(touch_flag)	return;
				touch_flag = true;
				Intent intent = new Intent(v.getContext(), SpeakerSet.class);
                startActivity(intent);
			}
		});
	}
	
	public void SetTimer() {
		TimerTask mTaskTimer = new TimerTask() {

			@Override
			public void run() {
				// java.util.Timer runs its task on a background thread, so the finish call is
				// posted to the main looper.
				Handler handler = new Handler(Looper.getMainLooper());	
				handler.post(new Runnable() {
					public void run() {
						Comm.getInstance().wAni.finish();
					}
				});
			}		
		};
		mTimer = new Timer();
		// Fires once, 10 seconds after scheduling. Each call makes a new Timer, and KillTimer
		// cancels only the latest one.
		mTimer.schedule(mTaskTimer, 10000);
	}
	
	public void KillTimer() {
		mTimer.cancel();
	}
	
	public void showAniScr(View view) {
	    Intent intent = new Intent(view.getContext(), waitAnimation.class);
	    startActivity(intent);
	}
	
	public void display_volumectrl(){		
		Intent intent= new Intent(this, VolumeControl.class);
		startActivity(intent);
	}
	
	public void setMute_ctrl() {
		if(Comm.getInstance().Volume_Mute == true || Comm.getInstance().Volume_Value == 0)
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		else
			vol_down.setBackgroundResource(R.drawable.volumn_down1);			
	}

	public void setVol_ctrl() {
		// The max is set before the progress because SeekBar clamps progress to its current max.
		// For example, with an old max of 30, a value of 40 would first be cut to 30.
		vol_ctrl.setMax(Comm.getInstance().Volume_Max);
		vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
		if(Comm.getInstance().Volume_Value != 0 && !Comm.getInstance().Volume_Mute)
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		else
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this screen from Comm and clears the AUX flag before sending the mode change,
		// passing 6 and 0 as they stand.
		Comm.getInstance().mainActivity.ReloadMenuStatus(Comm.getInstance().NS_Current_Mode);
		Comm.getInstance().aux_scr = null;
		Comm.getInstance().NS_MODECHANGE_AUXIN = false;
		CommunicationManager.getInstance(this).modeChange(6, 0);
	}

}
