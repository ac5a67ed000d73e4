/*
 * Checks the two forms of InitTitleBar.setTitleBar through the title bars of activities: the bars
 * Login and OrderReceiveListActivity build at launch, and the Typeface form called directly on
 * AboutUsActivity. Both forms keep the orange background of rgb(255, 142, 9) and a bar height of
 * 96. They differ in title color, typeface and whether the title button gets a background of its
 * own. The helpers color and isInside read a view's solid background and test whether one view
 * lies inside another.
 */
package com.example.busdock.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ab.view.titlebar.AbTitleBar;
import com.example.busdock.AboutUsActivity;
import com.example.busdock.AppTestBase;
import com.example.busdock.Login;
import com.example.busdock.OrderReceiveListActivity;
import com.example.busdock.R;

import org.junit.Test;

/**
 * InitTitleBar.setTitleBar 的两种形式
 */
public class InitTitleBarTest extends AppTestBase {

	private static int color(View v) {
		// Works only for plain color backgrounds; any other drawable throws ClassCastException and
		// fails the test.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void titleBarWithAndWithoutLogoAndRightView() {
		// 登录：无 logo，无右侧布局
		Login login = launch();
		AbTitleBar bar = login.getTitleBar();
		Button title = bar.getTitleTextButton();
		assertEquals("登录", title.getText().toString());
		assertEquals(Color.WHITE, title.getCurrentTextColor());
		assertEquals(20f, title.getTextSize(), 0);
		assertEquals(Color.rgb(255, 142, 9), color(bar));
		assertEquals(96, bar.getLayoutParams().height);
		// Child 0 of the bar is the logo view; without a logo it stays in the bar but is GONE.
		assertEquals(View.GONE, bar.getChildAt(0).getVisibility());
		// 接单列表：logo 与右侧的座位筛选
		OrderReceiveListActivity list = (OrderReceiveListActivity) start(
				new Intent(context(), OrderReceiveListActivity.class));
		bar = list.getTitleBar();
		assertEquals("接单列表", bar.getTitleTextButton().getText().toString());
		View seat = list.findViewById(R.id.iv_seatNum);
		// The seat filter is found by id on the whole activity, so isInside is needed to prove it
		// was placed inside the bar as its right-side view.
		assertTrue(isInside(seat, bar));
		// With a logo the title button gets a left margin of 20.
		assertEquals(20, ((LinearLayout.LayoutParams) bar.getTitleTextButton().getLayoutParams()).leftMargin);
		View logo = bar.getChildAt(0);
		assertEquals(View.VISIBLE, logo.getVisibility());
		logo.performClick();
		// Clicking the logo finishes the activity, acting as a back button.
		assertTrue(list.isFinishing());
	}

	@Test
	public void typefaceFormKeepsTheBarAndTurnsTheTitleBlack() {
		AboutUsActivity about = (AboutUsActivity) start(new Intent(context(), AboutUsActivity.class));
		AbTitleBar bar = about.getTitleBar();
		// Applies the Typeface form on top of the bar AboutUsActivity already built, so the
		// asserts show what this call changes and what it keeps.
		InitTitleBar.setTitleBar(about, "关于我们", 18, R.drawable.back_n_2, -1, Typeface.SERIF);
		Button title = bar.getTitleTextButton();
		assertEquals("关于我们", title.getText().toString());
		assertEquals(Color.BLACK, title.getCurrentTextColor());
		assertSame(Typeface.SERIF, title.getTypeface());
		assertEquals(18f, title.getTextSize(), 0);
		// In this form the title button gets a white background of its own on the orange bar.
		assertEquals(Color.WHITE, color(title));
		assertEquals(Color.rgb(255, 142, 9), color(bar));
		assertEquals(96, bar.getLayoutParams().height);
	}

	private static boolean isInside(View v, ViewGroup group) {
		// Walks up through parents while they are Views; reaching a parent that is not a View ends
		// the chain and gives false.
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p == group) {
				return true;
			}
		}
		return false;
	}
}
