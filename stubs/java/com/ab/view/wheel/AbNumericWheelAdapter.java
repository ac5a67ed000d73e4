/*
 * 代替 AndBase 库的 com.ab.view.wheel.AbNumericWheelAdapter（该库无处可下载），按本应用的调用写成。
 */
package com.ab.view.wheel;

/**
 * 数字滚轮数据：min 到 max（含）。
 */
public class AbNumericWheelAdapter implements AbWheelAdapter {

	private final int minValue;

	private final int maxValue;

	public AbNumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.valueOf(minValue + index);
	}
}
