/*
 * 代替 AndBase 库的 com.ab.view.wheel.AbWheelUtil（该库无处可下载），按本应用的调用写成。
 */
package com.ab.view.wheel;

import java.util.Calendar;
import java.util.Locale;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;

/**
 * 滚轮工具。
 */
public class AbWheelUtil {

	/**
	 * 年月日三个滚轮的日期选择：确定时把 yyyy-MM-dd 写入 text 并关闭对话框，取消时关闭对话框。
	 *
	 * @param defaultMonth 1-12
	 * @param startYear 第一年
	 * @param yearCount 年数
	 * @param initStart 不使用
	 */
	public static void initWheelDatePicker(Context context, final TextView text,
			final AbWheelView wheelViewY, final AbWheelView wheelViewM,
			final AbWheelView wheelViewD, Button okBtn, Button cancelBtn,
			int defaultYear, int defaultMonth, int defaultDay,
			final int startYear, int yearCount, boolean initStart) {
		wheelViewY.setAdapter(new AbNumericWheelAdapter(startYear, startYear + yearCount - 1));
		wheelViewY.setCyclic(false);
		wheelViewY.setCurrentItem(defaultYear - startYear);

		wheelViewM.setAdapter(new AbNumericWheelAdapter(1, 12));
		wheelViewM.setCyclic(true);
		wheelViewM.setCurrentItem(defaultMonth - 1);

		wheelViewD.setAdapter(new AbNumericWheelAdapter(1,
				daysOfMonth(defaultYear, defaultMonth)));
		wheelViewD.setCyclic(true);
		wheelViewD.setCurrentItem(defaultDay - 1);

		// 年或月变了，日的范围随之改变
		Runnable updateDays = new Runnable() {
			@Override
			public void run() {
				int day = wheelViewD.getCurrentItem();
				int days = daysOfMonth(startYear + wheelViewY.getCurrentItem(),
						wheelViewM.getCurrentItem() + 1);
				wheelViewD.setAdapter(new AbNumericWheelAdapter(1, days));
				wheelViewD.setCurrentItem(Math.min(day, days - 1));
			}
		};
		wheelViewY.mChangedListener = updateDays;
		wheelViewM.mChangedListener = updateDays;

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v);
				int year = startYear + wheelViewY.getCurrentItem();
				int month = wheelViewM.getCurrentItem() + 1;
				int day = wheelViewD.getCurrentItem() + 1;
				text.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v);
			}
		});
	}

	private static int daysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
