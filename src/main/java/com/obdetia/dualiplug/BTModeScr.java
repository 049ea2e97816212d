/*
 * Runs the Bluetooth playback screen: title and artist/album text, play/pause, next and previous
 * with long-press seeking, a volume bar, and buttons for power, speaker and camera. Each media
 * command goes through CommunicationManager and then shows a spinner that cannot be cancelled.
 * touch_flag blocks further commands until killProgressDlg or the 5-second timer clears it. Volume
 * handling works on the shared Comm fields the same way the AUX screen does, and the public draw
 * methods refresh the UI from Comm. The activity is reachable as Comm.btMode; on destroy it
 * unregisters, resets its mode fields and sends a mode change.
 */
package com.obdetia.dualiplug;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

public class BTModeScr extends BaseActivity {
	SeekBar vol_ctrl;
	public ImageButton control_play_btn,control_next_btn,control_prev_btn;
	TextView music_title, music_artist;
	ImageButton vol_down, vol_up;
	/**
	 * Holds the most recent spinner dialog; each showProgressDlg call replaces it with a new one.
	 */
	Dialog mProgress;
	private TimerTask mTaskTimer;
	private Timer mTimer;
	/**
	 * True from the moment a command is sent until the spinner is cleared. While it is set, the
	 * media, power, speaker and camera handlers return without acting. Power and speaker set it
	 * without starting the spinner or its timer.
	 */
	public Boolean touch_flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetoothscr);

		Comm.getInstance().btMode = this;
		ImageButton home_btn = (ImageButton)findViewById(R.id.home_button);
		ImageButton power_btn = (ImageButton)findViewById(R.id.control_power_button);
		ImageButton control_speaker_btn = (ImageButton)findViewById(R.id.control_speaker);	
		
		
		control_play_btn = (ImageButton)findViewById(R.id.control_play);
		control_next_btn = (ImageButton)findViewById(R.id.control_next_button);
		control_prev_btn = (ImageButton)findViewById(R.id.control_prev_button);
		
		music_title = (TextView)findViewById(R.id.song_name);
		music_artist = (TextView)findViewById(R.id.album_artist_name);		

		vol_ctrl = (SeekBar)findViewById(R.id.VolumnSeekBar);
		vol_down = (ImageButton)findViewById(R.id.volume_button_down);
		vol_up = (ImageButton)findViewById(R.id.volume_button_up);
		vol_ctrl.setThumbOffset(2);
		vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

		if(Comm.getInstance().Volume_Value != 0 && !Comm.getInstance().Volume_Mute)
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		else
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);

		vol_down.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decrements and then clamps at 0, so a press at 0 still sends 0 to the device.
				Comm.getInstance().Volume_Value--;
				if(Comm.getInstance().Volume_Value < 0)
					Comm.getInstance().Volume_Value = 0;
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(BTModeScr.this).set_Volume((byte)0, Comm.getInstance().Volume_Value);
			}
		});
		
		vol_down.setOnLongClickListener(new Button.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if(Comm.getInstance().Volume_Mute == false)
					Comm.getInstance().Volume_Mute = true;
				else
					Comm.getInstance().Volume_Mute = false;
				CommunicationManager.getInstance(BTModeScr.this).mute();
				return true;
			}
		});
		
		vol_up.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Comm.getInstance().Volume_Value++;
				if(Comm.getInstance().Volume_Value > 46)
					Comm.getInstance().Volume_Value = 46;
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(BTModeScr.this).set_Volume((byte)0, Comm.getInstance().Volume_Value);
			}
		});
		
		vol_ctrl.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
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
				// Only one set_Volume is sent per drag, when the finger lifts, even though
				// Volume_Value tracks every move.
				CommunicationManager.getInstance(BTModeScr.this).set_Volume((byte)0, Comm.getInstance().Volume_Value);
			}
			
		});
		
		// Asks the device for its current volume; setVol_ctrl applies the result to the bar.
		CommunicationManager.getInstance(BTModeScr.this).main_volume_info_req();
		
		control_play_btn.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(touch_flag)	return;
				touch_flag = true;
				// The flag and icon flip as soon as the request is sent, without waiting for a
				// reply. PlayPauseDraw later redraws the icon from the flag.
				if(Comm.getInstance().NS_Music_Play_Flag == true) {
					CommunicationManager.getInstance(BTModeScr.this).media_pause_req();
					control_play_btn.setBackgroundResource(R.drawable.control_icon_play_normal);
					Comm.getInstance().NS_Music_Play_Flag = false;
				}
				else {
					CommunicationManager.getInstance(BTModeScr.this).media_play_req();
					control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
					Comm.getInstance().NS_Music_Play_Flag = true;
				}
				showProgressDlg();
			}
		});
		
		control_next_btn.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(touch_flag)	return;
				touch_flag = true;
				CommunicationManager.getInstance(BTModeScr.this).media_next_req();
				showProgressDlg();
			}
		});
		
		control_next_btn.setOnLongClickListener(new ImageButton.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if(touch_flag)	return true;
				touch_flag = true;
				// With option 2, the next button's long press sends fastend instead of
				// fast-forward; the prev button does the same with option 1. For example, with
				// option 1, next sends ff and prev sends fastend.
				if (Comm.getInstance().NS_Play_FFREW_Option != 2) {
                    CommunicationManager.getInstance(BTModeScr.this).media_ff_req();
                } else {
                    CommunicationManager.getInstance(BTModeScr.this).media_fastend_req();
                }
                showProgressDlg();
				return true;
			}
		});
		
		control_prev_btn.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View arg0) {								
				if(touch_flag)	return;
				touch_flag = true;
				CommunicationManager.getInstance(BTModeScr.this).media_prev_req();
				showProgressDlg();
			}
		});
		
		control_prev_btn.setOnLongClickListener(new ImageButton.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if(touch_flag)	return true;
				touch_flag = true;
				if (Comm.getInstance().NS_Play_FFREW_Option != 1) {
                    CommunicationManager.getInstance(BTModeScr.this).media_rew_req();
                } else {
                    CommunicationManager.getInstance(BTModeScr.this).media_fastend_req();
                }
                showProgressDlg();
				return true;
			}
		});
		
		home_btn.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

        home_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
				// Opens the camera view unless a command is pending. It does not set touch_flag,
				// so no spinner follows.
				if(touch_flag)	return true;
                CommunicationManager.getInstance(BTModeScr.this).openCameraView();
                return true;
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

        // The camera click checks touch_flag but does not set it, so it opens no spinner and can
        // be pressed repeatedly.
        ImageButton camera_btn = (ImageButton) findViewById(R.id.camera_button);
        camera_btn.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touch_flag) return;
                CommunicationManager.getInstance(BTModeScr.this).openCameraView();
            }
        });
        // Same model check as on the AUX screen: the camera button is hidden but keeps its space.
        if(Comm.getInstance().NS_MODEL_NO.equals("AXV5000SR"))
            camera_btn.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	public void ShowCurrentPlayInformation(){
		music_title.setText(Comm.getInstance().NS_Current_Media_Title);
		
		String artist, album;
		artist = Comm.getInstance().NS_Current_Media_Artist;
		album = Comm.getInstance().NS_Current_Media_Album;
		// String.format renders a null artist or album as "null", for example "null / Album".
		String artist_info = String.format("%s / %s", artist, album);
		music_artist.setText(artist_info);
	}
	
	public void PlayPauseDraw() {		
		if(Comm.getInstance().NS_Music_Play_Flag)
			control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
		else
			control_play_btn.setBackgroundResource(R.drawable.control_icon_play_normal);
	}
	
	public void showProgressDlg() {
		// A new dialog is built on each call, with a bare ProgressBar as content and back-key
		// cancel turned off, so only code can close it.
		mProgress = new Dialog(this, R.style.PrgDlg);
		mProgress.setCancelable(false);
		mProgress.addContentView(new ProgressBar(this), new ActionBar.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		mProgress.show();
		
		// Starts the fallback timer, which clears the spinner and touch_flag if killProgressDlg is
		// not called within 5 seconds.
		SetTimer();
	}
	
	public void killProgressDlg() {
		// Does nothing until a dialog has been shown. After that it also cancels the timer, so the
		// fallback does not fire after an early dismissal.
		if(mProgress != null){
			mTimer.cancel();
			mProgress.dismiss();
			touch_flag = false;
		}
	}
	
	public void SetTimer() {
		mTaskTimer = new TimerTask() {

			@Override
			public void run() {
				// The timer thread cannot touch views, so the dismissal and the flag reset are
				// posted to the main looper.
				Handler handler = new Handler(Looper.getMainLooper());	
				handler.post(new Runnable() {
					public void run() {
						if(mProgress != null)
							mProgress.dismiss();
						touch_flag = false;
					}
				});
			}		
		};
		mTimer = new Timer();
		// One-shot: fires once, 5000 ms after scheduling.
		mTimer.schedule(mTaskTimer, 5000);
	}
	
	public void setMute_ctrl() {
		// Shows the mute icon when muted or at zero, and the step-down icon otherwise.
		if(Comm.getInstance().Volume_Mute == true || Comm.getInstance().Volume_Value == 0)
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		else
			vol_down.setBackgroundResource(R.drawable.volumn_down1);			
	}

	public void setVol_ctrl() {
		// The max is set first because SeekBar clamps progress to its current max.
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
		// Dismissing here keeps a visible dialog from outliving the activity's window.
		if(mProgress != null){
			mProgress.dismiss();
			mProgress = null;
		}
		Comm.getInstance().btMode = null;
		Comm.getInstance().NS_MODECHANGE_BLUETOOTH = false;
		// 99 is neither 1 nor 2, so both long presses take the plain fast-forward and rewind paths
		// until the option is set again.
		Comm.getInstance().NS_Play_FFREW_Option = 99;
		CommunicationManager.getInstance(BTModeScr.this).modeChange(3, 0);
	}
}
