package com.bribetor.hfyc.chats.components;

/**
 * 图例：每个数据集一项，画出其颜色的图形和名称。
 */
public class Legend extends ComponentBase {

	public enum LegendForm {
		SQUARE, LINE
	}

	public enum LegendPosition {
		/**
		 * The only position available; setPosition ignores its argument.
		 */
		BELOW_CHART_LEFT
	}

	/**
	 * SQUARE draws a filled square and LINE a 3dp stroke, each in the data set's color.
	 */
	private LegendForm mShape = LegendForm.SQUARE;

	public void setForm(LegendForm shape) {
		mShape = shape;
	}

	public LegendForm getForm() {
		return mShape;
	}

	/** 图例总在图表下方左侧 */
	public void setPosition(LegendPosition pos) {
	}
}
