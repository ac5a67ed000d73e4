/*
 * 代替 AndBase 库中滚轮的数据适配器接口（该库无处可下载），按本应用的调用写成。
 */
package com.ab.view.wheel;

/**
 * 滚轮的数据。
 */
public interface AbWheelAdapter {

	/** 项数 */
	int getItemsCount();

	/** 第 index 项的文字（index 从 0 起） */
	String getItem(int index);
}
