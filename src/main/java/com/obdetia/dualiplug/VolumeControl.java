/*
 * Screen that shows and changes a volume level kept in the shared Comm singleton and sends each
 * change through CommunicationManager. onCreate registers the screen as Comm.vol_scr, wires the
 * buttons and seek bar, then calls Start, which requests the current volume and blocks input with
 * a progress dialog. setVol_ctrl and setMute_ctrl refresh the widgets from Comm, and
 * killProgressDlg closes the dialog and reopens input by clearing touch_flag. Two timers close the
 * screen: a 5-second idle timer restarted on each interaction, and a 10-second timer started with
 * every progress dialog.
 */
package com.obdetia.dualiplug;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

public class VolumeControl extends BaseActivity {

	Button vol_cancel, vol_count;
	ImageButton vol_down, vol_up;
	SeekBar vol_ctrl;

	/**
	 * mTimer is the 5-second idle timer that SetTimer re-arms; mTimer2 is the 10-second fallback
	 * that SetTimer2 starts each time a progress dialog opens.
	 */
	private Timer mTimer, mTimer2;
	private TimerTask mTaskTimer, mTaskTimer2;
	Dialog mProgress;

	/**
	 * Set when a command is sent and cleared only in killProgressDlg, so while one request is
	 * pending further taps, long presses and drag releases are ignored.
	 */
	public Boolean touch_flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volume_screen);

		Comm.getInstance().vol_scr = this;

		vol_cancel = (Button) findViewById(R.id.volcancel);
		vol_ctrl = (SeekBar) findViewById(R.id.VolumnSeekBar);
		vol_down = (ImageButton) findViewById(R.id.volume_button_down);
		vol_up = (ImageButton) findViewById(R.id.volume_button_up);
		// The progress is set before the change listener is attached, so this call sends nothing
		// and does not touch the timers.
		vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
		vol_count = (Button) findViewById(R.id.volcnt);

		vol_ctrl.setThumbOffset(4);

		// The mute icon is shown when the level is 0 or the mute flag is set, the same rule
		// setVol_ctrl and setMute_ctrl use.
		if (Comm.getInstance().Volume_Value != 0 && Comm.getInstance().Volume_Mute == false)
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		else
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);

		vol_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				killProgressDlg();
				VolumeControl.this.finish();

			}
		});

		vol_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (touch_flag)
					return;
				touch_flag = true;
				// The level is lowered by one and clamped at 0; at 0 it becomes -1, is reset to 0,
				// and set_Volume is still sent with 0.
				Comm.getInstance().Volume_Value--;
				if (Comm.getInstance().Volume_Value < 0)
					Comm.getInstance().Volume_Value = 0;
				String str = String.format("%d", Comm.getInstance().Volume_Value);
				vol_count.setText(str);
				// Changing the progress here also fires onProgressChanged, which writes the same
				// value back to Comm and restarts the idle timer again.
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

				mTimer.cancel();
				SetTimer();
				CommunicationManager.getInstance(VolumeControl.this).set_Volume((byte) 0,
						Comm.getInstance().Volume_Value);
				showProgressDlg();

			}
		});
		vol_down.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (touch_flag)
					return true;
				touch_flag = true;

				mTimer.cancel();
				SetTimer();
				// The mute flag is flipped locally before mute() is sent, so the icon rule sees
				// the new state when setMute_ctrl runs.
				if (Comm.getInstance().Volume_Mute == false)
					Comm.getInstance().Volume_Mute = true;
				else
					Comm.getInstance().Volume_Mute = false;
				CommunicationManager.getInstance(VolumeControl.this).mute();
				showProgressDlg();

				// Returning true consumes the long press, so the click listener does not also
				// lower the volume.
				return true;

			}
		});

		vol_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (touch_flag)
					return;
				touch_flag = true;
				Comm.getInstance().Volume_Value++;
				// Clamped at 46 independently of the seek bar maximum that setVol_ctrl takes from
				// Volume_Max; at 46 a tap sends 46 again.
				if (Comm.getInstance().Volume_Value > 46)
					Comm.getInstance().Volume_Value = 46;
				String str = String.format("%d", Comm.getInstance().Volume_Value);
				vol_count.setText(str);
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				mTimer.cancel();
				SetTimer();
				CommunicationManager.getInstance(VolumeControl.this).set_Volume((byte) 0,
						Comm.getInstance().Volume_Value);
				showProgressDlg();

			}
		});

		vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				// Start
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// Stop
				if (touch_flag)
					return;
				touch_flag = true;
				mTimer.cancel();
				SetTimer();

				CommunicationManager.getInstance(VolumeControl.this).set_Volume((byte) 0,
						Comm.getInstance().Volume_Value);
				showProgressDlg();

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Only the icon follows the bar here; the mute flag in Comm is left unchanged.
				if (progress < 1)
					vol_down.setBackgroundResource(R.drawable.volumn_mute1);
				else
					vol_down.setBackgroundResource(R.drawable.volumn_down1);

				// Runs for programmatic setProgress calls as well as drags, so every change
				// restarts the idle timer and overwrites Volume_Value with the bar position.
				mTimer.cancel();
				SetTimer();
				Comm.getInstance().Volume_Value = progress;
				String str = String.format("%d", Comm.getInstance().Volume_Value);
				vol_count.setText(str);
			}

		});

		Start();
	}

	/**
	 * Asks for the current volume and shows the blocking dialog until a reply leads to
	 * killProgressDlg or the 10-second timer closes the screen.
	 */
	public void Start() {
		CommunicationManager.getInstance(VolumeControl.this).main_volume_info_req();

		showProgressDlg();

	}

	public void showProgressDlg() {
		// Each call builds a new non-cancelable dialog and a new 10-second timer, replacing the
		// previous mProgress and mTimer2 references.
		mProgress = new Dialog(this, R.style.PrgDlg);
		mProgress.setCancelable(false);
		mProgress.addContentView(new ProgressBar(this), new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		mProgress.show();

		SetTimer2();

	}

	public void killProgressDlg() {
		// Does nothing before any dialog exists; otherwise stops the fallback timer, hides the
		// dialog and allows input again.
		if (mProgress != null) {
			mTimer2.cancel();
			mProgress.dismiss();
			touch_flag = false;
		}
	}

	public void setVol_ctrl() {
		SetTimer();
		String str = String.format("%d", Comm.getInstance().Volume_Value);
		vol_count.setText(str);
		// The maximum is set before the progress so a level above the layout's default maximum is
		// not clamped to it.
		vol_ctrl.setMax(Comm.getInstance().Volume_Max);
		vol_ctrl.setProgress(Comm.getInstance().Volume_Value);

		if (Comm.getInstance().Volume_Value == 0 || Comm.getInstance().Volume_Mute == true)
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		else
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
	}

	public void setMute_ctrl() {
		if (Comm.getInstance().Volume_Mute == true || Comm.getInstance().Volume_Value == 0)
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		else
			vol_down.setBackgroundResource(R.drawable.volumn_down1);

	}

	/**
	 * After 10 seconds the dialog is dismissed and the screen finished; the Timer runs on its own
	 * thread, so the work is posted to the main looper.
	 */
	public void SetTimer2() {
		mTaskTimer2 = new TimerTask() {
			@Override
			public void run() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {

						mProgress.dismiss();
						VolumeControl.this.finish();

					}
				});
			}
		};
		mTimer2 = new Timer();
		mTimer2.schedule(mTaskTimer2, 10000);
	}

	/**
	 * Cancels any running idle timer and schedules a new one, so the screen finishes 5 seconds
	 * after the last call.
	 */
	public void SetTimer() {
		if (mTimer != null)
			mTimer.cancel();
		mTaskTimer = new TimerTask() {
			@Override
			public void run() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {

						killProgressDlg();
						VolumeControl.this.finish();

					}
				});
			}
		};
		mTimer = new Timer();
		mTimer.schedule(mTaskTimer, 5000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops both timers, unregisters the screen and re-enables input on the other registered
		// screens.
		if (mTimer != null)
			mTimer.cancel();
		if (mTimer2 != null)
			mTimer2.cancel();
		Comm.getInstance().vol_scr = null;
		if (Comm.getInstance().pop_RadioChannel != null)
			Comm.getInstance().pop_RadioChannel.touch_flag = false;
		if (Comm.getInstance().btMode != null)
			Comm.getInstance().btMode.touch_flag = false;
		if (Comm.getInstance().ipod_scr != null)
			Comm.getInstance().ipod_scr.touch_flag = false;
		if (Comm.getInstance().music_scr != null)
			Comm.getInstance().music_scr.touch_flag = false;
		if (Comm.getInstance().aux_scr != null)
			Comm.getInstance().aux_scr.touch_flag = false;

	}

}
