package com.bribetor.hfyc.chats.components;

/**
 * 图例：每个数据集一项，画出其颜色的图形和名称。
 */
public class Legend extends ComponentBase {

	public enum LegendForm {
		SQUARE, LINE
	}

	public enum LegendPosition {
		BELOW_CHART_LEFT
	}

	private LegendForm mShape = LegendForm.SQUARE;

	private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;

	public void setForm(LegendForm shape) {
		mShape = shape;
	}

	public LegendForm getForm() {
		return mShape;
	}

	public void setPosition(LegendPosition pos) {
		mPosition = pos;
	}

	public LegendPosition getPosition() {
		return mPosition;
	}
}
