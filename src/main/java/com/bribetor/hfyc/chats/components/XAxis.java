package com.bribetor.hfyc.chats.components;

/**
 * X轴：在图表上方或下方画出每个x值的标签。
 */
public class XAxis extends AxisBase {

	public enum XAxisPosition {
		TOP, BOTTOM
	}

	/**
	 * By default the labels and the axis line go above the content area.
	 */
	private XAxisPosition mPosition = XAxisPosition.TOP;

	public void setPosition(XAxisPosition pos) {
		mPosition = pos;
	}

	public XAxisPosition getPosition() {
		return mPosition;
	}
}
