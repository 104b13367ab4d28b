package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos2d-x engine's GL view (the engine is not part of this project): a queued
 * event runs at once, on the calling thread, where the engine would run it on its GL thread.
 */
public class Cocos2dxGLSurfaceView {
	private static final Cocos2dxGLSurfaceView sInstance = new Cocos2dxGLSurfaceView();

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	public void queueEvent(Runnable event) {
		event.run();
	}
}
