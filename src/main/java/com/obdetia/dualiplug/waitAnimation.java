/*
 * Activity that shows the wait_animation layout, registers itself as Comm.wAni and finishes itself
 * 5 seconds after creation; onDestroy cancels the timer and clears the registration.
 */
package com.obdetia.dualiplug;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obdetia.dualiplug.common.Comm;

import java.util.Timer;
import java.util.TimerTask;

public class waitAnimation extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_animation);
		
		Comm.getInstance().wAni=this;
		
		SetTimer2();
	}
	
	private Timer mTimer2;
	private TimerTask mTaskTimer2;
	
	
	
	public void SetTimer2() {
		mTaskTimer2 = new TimerTask() {
			@Override
			public void run() {
				// The Timer fires on a background thread, so finishing is posted to the main
				// looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// Finishes only while Comm.wAni is still set, which onDestroy clears.
						if (Comm.getInstance().wAni != null) {
							waitAnimation.this.finish();
						}
					}
				});
			}
		};
		mTimer2 = new Timer();
		mTimer2.schedule(mTaskTimer2, 5000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer2 != null)
			mTimer2.cancel();
		Comm.getInstance().wAni=null;
	}
}
