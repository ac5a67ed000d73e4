/*
 * Checks the main busDock screen: the real-name reminder for accounts that are not yet certified,
 * tab clicks and swipes that move the ViewPager and retitle the bar, and the first back press.
 * TABS and TITLES are parallel arrays indexed by page position. swipeLeft() performs a fake drag
 * and then lets the pager settle.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * 主界面 busDock：四个标签、滑动换页和标题、实名认证提醒、返回键
 */
public class busDockTest extends AppTestBase {

	/**
	 * Index i in TABS, in TITLES and in pager.getCurrentItem() all refer to the same page.
	 */
	private static final int[] TABS = { R.id.id_indicator_one, R.id.id_indicator_two,
			R.id.id_indicator_three, R.id.id_indicator_four };
	private static final String[] TITLES = { "首页", "空车列表", "接单列表", "我" };

	@Test
	public void tabsAndSwipingSwitchPagesAndTitles() {
		busDock main = loginAs(NEW_DRIVER);
		// 未认证：提醒实名认证，“去认证”打开 RealNameActivity
		realNameDialog().findViewById(R.id.btn_yes).performClick();
		assertEquals(RealNameActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(realNameDialog());

		ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
		assertEquals("首页", title(main));
		// Going from the last tab down to the first checks every tab, starting with a jump from
		// page 0 to page 3.
		for (int i = 3; i >= 0; i--) {
			click(main, TABS[i]);
			assertEquals(i, pager.getCurrentItem());
			assertEquals(TITLES[i], title(main));
		}
		// The loop above ends on page 0, so three left swipes step through pages 1, 2 and 3.
		for (int i = 1; i <= 3; i++) {
			swipeLeft(pager);
			assertEquals(i, pager.getCurrentItem());
			assertEquals(TITLES[i], title(main));
		}

		// 第一次按返回键只提示（第二次 System.exit，不在测试里按）
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Only the toast and the still-open screen are checked after this single press.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void onlyUncertifiedAccountsAreReminded() {
		loginAs(DRIVER);
		// DRIVER is certified, so no reminder dialog appears.
		assertNull(realNameDialog());
		// 审核中（2）也提醒；“取消”只关闭对话框
		busDock main = loginAs("13800000003");
		realNameDialog().findViewById(R.id.btn_no).performClick();
		assertNull(realNameDialog());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** 手指向左划过半页 */
	private static void swipeLeft(ViewPager pager) {
		pager.beginFakeDrag();
		for (int i = 0; i < 10; i++) {
			// Ten steps of one fifteenth of the width move two thirds of a page, past the halfway
			// point, so the pager snaps forward; on a 480-pixel pager each step is -32 pixels.
			pager.fakeDragBy(-pager.getWidth() / 15f);
		}
		pager.endFakeDrag();
		// settle() runs before the caller reads getCurrentItem.
		settle(pager);
	}
}
