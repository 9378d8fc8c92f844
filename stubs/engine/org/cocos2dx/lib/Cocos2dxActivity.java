// Stand-in for the Cocos2d-x engine's Java activity (the engine is not rebuilt here): only the
// members that the game's activity uses. Its view is the surface view from onCreateView().
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(onCreateView());
  }

  public abstract Cocos2dxGLSurfaceView onCreateView();
}
