/*
 * Holds a native delegate pointer and writes a log line on construction and on onSuccess.
 */
package com.gardetec.DiauraCard;

import android.util.Log;

public class JavaSmathCallBack {

  private long mDelegate;
  
  public JavaSmathCallBack(long delegate){
    mDelegate = delegate;
    Log.d("JS_const", "JS_const");
  }
  
  public void onSuccess(){
    Log.d("JS_Onscuces", "JS_const");
  }
}
