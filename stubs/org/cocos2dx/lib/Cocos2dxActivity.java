/*
 * Stand-in for the Cocos2d-x engine's Java activity. The engine (libgame.so and its GL renderer) is
 * not part of this project: this activity only shows the view that onCreateView gives and runs
 * the game's GL-thread work at once.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	/**
	 * There is no GL thread without the engine, so the runnable runs on the calling thread.
	 */
	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
