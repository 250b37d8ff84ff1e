/*
 * A GLSurfaceView renderer whose three callbacks are empty, so it makes no GL calls at all.
 */
package com.smart.view;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 音乐界面的 GLSurfaceView 渲染器。界面只声明了该类型的字段，没有绘制内容。
 */
public class MyRenderer implements GLSurfaceView.Renderer {

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}
}
