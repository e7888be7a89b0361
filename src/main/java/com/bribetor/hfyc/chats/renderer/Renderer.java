/*
 * Abstract base for chart renderers, keeping the ViewPortHandler given at construction for
 * subclasses to use.
 */
package com.bribetor.hfyc.chats.renderer;

public abstract class Renderer {

	/** viewport for boundaries calculations */
	protected ViewPortHandler mViewPortHandler;

	public Renderer(ViewPortHandler viewPortHandler) {
		this.mViewPortHandler = viewPortHandler;
	}
}
