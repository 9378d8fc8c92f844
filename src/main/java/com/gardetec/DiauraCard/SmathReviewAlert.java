/*
 * Asks the user to review the app through a three-button dialog. It uses the same counting scheme
 * as the new-app alert, but stores its flag and counter through SmathUtil's static preference
 * helpers under its own keys. onDrawReviewAlert skips the first counted call and shows the dialog
 * on later calls until a button is pressed. onClick then sets the flag, with the positive button
 * also opening the store page, or resets the counter so the cycle starts over.
 */
package com.gardetec.DiauraCard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class SmathReviewAlert implements View.OnTouchListener,DialogInterface.OnClickListener
{
	public static final String SMATH_REVIEW_MSG = "少女の為に\nアプリのレビューをしてみませんか？\nできれば多めの星で。。。\n";
	public static final String SMATH_REVIEW_ALERT_URL = "https://play.google.com/store/apps/details?id=com.gardetec.DiauraCard";
	public static final String SMATH_REVIEW_ALERT_CALL_COUNT_KEY = "SMATH_REVIEW_ALERT_CALL_COUNT_KEY";
	public static final String SMATH_REVIEW_ALERT_NO_REQUIRE = "SMATH_REVIEW_ALERT_NO_REQUIRE";
	
	private Activity context;
	private float screenRateWidth=0.0f;
	private float screenRateHeight=0.0f;
	
	public SmathReviewAlert(Context c)
	{
		// The cast throws ClassCastException if c is not an Activity. The activity is needed for
		// the dialog and startActivity.
		context = (Activity) c;
		WindowManager wm = context.getWindowManager();
		Display disp = wm.getDefaultDisplay();
		screenRateWidth = disp.getWidth()/320.0f;
		screenRateHeight = disp.getHeight()/480.0f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		switch(which)
		{
        case DialogInterface.BUTTON_POSITIVE://やるお
        	// Both the positive and negative buttons set the flag, so after either one the dialog
        	// is never shown again.
        	SmathUtil.setIntToUserDefault(SMATH_REVIEW_ALERT_NO_REQUIRE,1);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SMATH_REVIEW_ALERT_URL));
            context.startActivity(i);
        	break;
        case DialogInterface.BUTTON_NEGATIVE://しない
        	SmathUtil.setIntToUserDefault(SMATH_REVIEW_ALERT_NO_REQUIRE,1);
        	break;
        case DialogInterface.BUTTON_NEUTRAL://あとで
        	// A counter of 0 makes the next call only count, and the call after that shows the
        	// dialog again.
        	SmathUtil.setIntToUserDefault(SMATH_REVIEW_ALERT_CALL_COUNT_KEY,0);
        	break;
        default:
            break; 
		}	
	}
	public void onDrawReviewAlert()
	{
		//すでにレビュー済みか...
		int isNotRequire = SmathUtil.getIntFromUserDefaultWithInitValue(SMATH_REVIEW_ALERT_NO_REQUIRE,0);
		if(isNotRequire == 0)//しないを一度も押していない
		{
			//コール回数をインクリメント
			int launchCount = SmathUtil.getIntFromUserDefaultWithInitValue(SMATH_REVIEW_ALERT_CALL_COUNT_KEY,0);
			// Trace: stored 0 gives 1, which is saved with no dialog. Stored 1 gives 2, which
			// shows the dialog without saving, so every later call shows it until a button is
			// pressed.
			launchCount++;
			
			if(launchCount<2)//1回目は対象外
			{
				SmathUtil.setIntToUserDefault(SMATH_REVIEW_ALERT_CALL_COUNT_KEY,launchCount);
			}
			else
			{
		        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		        
		        // 各種設定を行う
		        alertDialogBuilder.setTitle("レビューしませんか？");
		        alertDialogBuilder.setMessage(SMATH_REVIEW_MSG);
		        // All three buttons route to this object's onClick, which switches on the which
		        // argument.
		        alertDialogBuilder.setPositiveButton("やるお!", this);
		        alertDialogBuilder.setNegativeButton("しない", this);
		        alertDialogBuilder.setNeutralButton("あとで", this);
		        
		        // ダイアログの作成と表示を行う
		        alertDialogBuilder.show();
			}
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) 
			{   
				default:
					break;
			}
		// Returning true consumes every touch event sent to this listener.
		return true;
	}

}
