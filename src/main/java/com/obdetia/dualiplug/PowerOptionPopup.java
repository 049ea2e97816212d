/*
 * Shows a one-button confirmation popup whose Power Off button sends power_onoff(0) through the
 * CommunicationManager singleton, then blocks input behind a modal spinner. touch_flag stops
 * repeated taps from sending the command twice. The flag is cleared either by killProgressDlg or
 * by the timer armed in SetTimer, whichever runs first. The instance stays published in Comm while
 * it exists, and onDestroy resets touch_flag on the other screens registered there.
 */
package com.obdetia.dualiplug;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

public class PowerOptionPopup extends BaseActivity {
	Button power_btn;
	Button cancel_btn;
	public Boolean touch_flag = false;
	
	private Timer mTimer;
	private TimerTask mTaskTimer;
	Dialog mProgress;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_power);
		// Cleared back to null in onDestroy.
		Comm.getInstance().power_optscr = this;
		
		power_btn = (Button) findViewById(R.id.popup_button_power);
		cancel_btn = (Button) findViewById(R.id.popup_button_cancel);
		
		power_btn.setText("Power Off");
		
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		power_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag stays true until the spinner closes, so taps made while waiting send
				// nothing.
				if(touch_flag) return;
				touch_flag = true;
				
				CommunicationManager.getInstance(PowerOptionPopup.this).power_onoff(0);
				showProgressDlg();
			}
		});
	}
	
	// wait애니메이션 띄움
	public void showProgressDlg() {
		// Not cancelable, so the back key cannot dismiss the spinner; only killProgressDlg or the
		// timer closes it.
		mProgress = new Dialog(this, R.style.PrgDlg);
		mProgress.setCancelable(false);
		mProgress.addContentView(new ProgressBar(this),	new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		mProgress.show();
		SetTimer();
	}
	
	// wait애니메이션 삭제
	public void killProgressDlg() {
		if (mProgress != null) {
			// Stops the pending timeout so the fallback dismissal does not fire later.
			mTimer.cancel();
			mProgress.dismiss();
			touch_flag = false;
		}
	}
	
	public void SetTimer() {
		mTaskTimer = new TimerTask() {
			public void run() {
				// TimerTask.run executes on the Timer's own thread, so the dialog and flag work is
				// posted to the main looper, where views may be touched.
				new Handler(Looper.getMainLooper()).post(new Runnable(){
					public void run() {
						touch_flag = false;
						if(mProgress != null)
							mProgress.dismiss();
					}
                });
			}
		};
		// Cancelling any earlier Timer leaves only one timeout pending when the spinner is shown
		// again.
		if (mTimer != null)
			mTimer.cancel();
		mTimer = new Timer();
		// 2 * 5000 = 10000 ms, so the spinner closes itself after ten seconds if killProgressDlg
		// has not run by then.
		mTimer.schedule(mTaskTimer, 2 * 5000);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null)
			mTimer.cancel();
		Comm.getInstance().power_optscr = null;
		
		// Resets touch_flag on each of the five screens held by Comm that is still non-null.
		if(Comm.getInstance().pop_RadioChannel != null)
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
