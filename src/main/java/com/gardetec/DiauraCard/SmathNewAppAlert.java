/*
 * Shows a three-button dialog that promotes an app, and keeps the user's choice in the default
 * shared preferences. onDrawNewAppAlert reads a "no longer required" flag and a call counter. The
 * first counted call only stores the counter, and later calls show the dialog. onClick is
 * registered for all three buttons and either sets the flag or resets the counter. Both preference
 * helpers use the activity passed to the constructor.
 */
package com.gardetec.DiauraCard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class SmathNewAppAlert implements View.OnTouchListener,DialogInterface.OnClickListener
{
	public static final String SMATH_NEW_APP_ALERT_URL = "https://play.google.com/store/apps/details?id=com.gardetec.DiauraCard";
	public static final String SMATH_NEW_APP_ALERT_CALL_COUNT_KEY = "SMATH_NEW_APP_ALERT_CALL_COUNT_KEY_2";
	public static final String SMATH_NEW_APP_ALERT_NO_REQUIRE = "SMATH_NEW_APP_ALERT_NO_REQUIRE_2";
	
	private Activity context;
	private float screenRateWidth=0.0f;
	private float screenRateHeight=0.0f;
	
	public SmathNewAppAlert(Context c)
	{
		// The cast throws ClassCastException if c is not an Activity. The activity is needed for
		// the window manager, the dialog builder, startActivity and the preferences.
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
        case DialogInterface.BUTTON_POSITIVE://ダウンロードする
        	// A flag of 1 stops onDrawNewAppAlert from ever showing the dialog again. The store
        	// page is opened right after.
        	setIntToUserDefault(SMATH_NEW_APP_ALERT_NO_REQUIRE,1);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SMATH_NEW_APP_ALERT_URL));
            context.startActivity(i);
        	break;
        case DialogInterface.BUTTON_NEGATIVE://いらない
        	// Declining sets the same flag as accepting, so the dialog is never offered again.
        	setIntToUserDefault(SMATH_NEW_APP_ALERT_NO_REQUIRE,1);
        	break;
        case DialogInterface.BUTTON_NEUTRAL://あとで
        	// Resetting the counter to 0 means the next onDrawNewAppAlert call only counts, and
        	// the call after that shows the dialog again.
        	setIntToUserDefault(SMATH_NEW_APP_ALERT_CALL_COUNT_KEY,0);
        	break;
        default:
            break; 
		}	
	}
	public void onDrawNewAppAlert(String appName,String appDesc)
	{
		//すでにダウンロード済みか...
		int isNotRequire = getIntFromUserDefaultWithInitValue(SMATH_NEW_APP_ALERT_NO_REQUIRE,0);
		if(isNotRequire == 0)//いらないを一度も押していない
		{
			//コール回数をインクリメント
			int launchCount = getIntFromUserDefaultWithInitValue(SMATH_NEW_APP_ALERT_CALL_COUNT_KEY,0);
			// Trace: stored 0 gives 1, which is saved with no dialog. Stored 1 gives 2, which
			// shows the dialog without saving, so the stored value stays 1. Every later call shows
			// the dialog until a button changes the preferences.
			launchCount++;
			
			if(launchCount<2)//1回目は対象外
			{
				setIntToUserDefault(SMATH_NEW_APP_ALERT_CALL_COUNT_KEY,launchCount);
			}
			else
			{
		        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		        
		        // 各種設定を行う
		        alertDialogBuilder.setTitle(appName);
		        alertDialogBuilder.setMessage(appDesc);
		        // All three buttons route to this object's onClick, which tells them apart by the
		        // which argument.
		        alertDialogBuilder.setPositiveButton("GETする!!", this);
		        alertDialogBuilder.setNegativeButton("いらない", this);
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

	public int getIntFromUserDefaultWithInitValue(String key , int initValue)
	{
		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		 // initValue is returned when the key has no stored int.
		 return sp.getInt(key, initValue);
	}
	public void setIntToUserDefault(String key , int value)
	{
	         SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
	         SharedPreferences.Editor edit = sp.edit();
	         edit.putInt(key,value);
	         // commit writes synchronously, so the value is stored before the caller continues.
	         edit.commit();
	}
	
}
