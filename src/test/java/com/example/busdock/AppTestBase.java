/*
 * Each test gets a freshly reset BackendServer before it runs. After it, the base class waits
 * until no app or library thread is busy and the main looper is idle, so a late result cannot land
 * in the next test. Tests start a screen from an Intent, act on it with click, setText, pull or
 * longPress, then call next to wait for the screen it opened and start that one. waitUntil is the
 * shared loop behind these steps: it idles the main looper, where worker threads post their
 * results, and polls until a condition holds. The helpers for lists, dialogs, popups, network
 * state and the album-then-crop image flow all act through Robolectric shadows on the main looper.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.fragment.AbSampleDialogFragment;
import com.ab.view.pullview.AbPullToRefreshView;
import com.example.entity.Order;
import com.example.server.BackendServer;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 测试的共同部分：启动并重置后端替身，等待后台线程的结果，跟随界面跳转；
 * 还有各测试共用的小工具：列表的行、拉动、长按，对话框、弹出窗口，选图与裁剪
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** 种子数据里的已认证司机 */
	public static final String DRIVER = "13800000001";
	/** 种子数据里的未认证司机 */
	public static final String NEW_DRIVER = "13800000002";
	/**
	 * Password that loginAs saves next to any mobile number; after reset the DRIVER account's
	 * stored password equals it, which the password tests check.
	 */
	public static final String PASSWORD = "123456";

	/**
	 * Runs before every test; reset follows start so that accounts, cars, bids and passwords
	 * changed by one test are back to the seed data for the next.
	 */
	@Before
	public void startServer() {
		BackendServer.start();
		BackendServer.reset();
	}

	/**
	 * 测试结束前等应用的后台线程（AbTask、AbHttpUtil、登录线程等）做完，并在主线程处理掉它们交回的结果，
	 * 免得这些结果落进下一个测试
	 */
	@After
	public void finishBackgroundWork() {
		// waitUntil 每次先空转主线程；线程交回结果后才离开应用的代码，所以查过线程再查主线程是否无事可做
		waitUntil(() -> !appThreadRunning() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** 除本线程外，还有线程正在执行应用或 AndBase 替身的代码（后端替身的线程不算） */
	private static boolean appThreadRunning() {
		// A thread counts as busy if any frame anywhere on its stack is app or library code, so a
		// worker that is currently deep inside BackendServer but was called from app code still
		// counts.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// The test thread is skipped because its own stack always holds com.example.busdock
			// frames.
			if (e.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : e.getValue()) {
				String cls = frame.getClassName();
				// && binds tighter than ||, so this reads as any com.ab. class, or a com.example.
				// class outside com.example.server.
				if (cls.startsWith("com.ab.") || cls.startsWith("com.example.") && !cls.startsWith("com.example.server.")) {
					return true;
				}
			}
		}
		return false;
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** 空转主线程直到条件成立（后台线程的结果都投递到主线程），最多 15 秒 */
	protected void waitUntil(BooleanSupplier done) {
		// Deadline 15 seconds ahead in nanoseconds; nanoTime does not jump with the wall clock.
		long end = System.nanoTime() + 15_000_000_000L;
		while (true) {
			// Idling before each check lets callbacks already posted by worker threads run, so a
			// condition made true by one of them is seen on this same pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				// Fails the test instead of hanging it when the condition never holds.
				throw new AssertionError("等待超时");
			}
			try {
				// Short pause between polls so worker threads and the server can make progress; an
				// interrupt also fails the test.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** 等到出现新的 Toast，返回其文字 */
	protected String waitToast() {
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		// Clearing the latest toast makes the next waitToast wait for a new one instead of
		// returning this text again.
		ShadowToast.reset();
		return text;
	}

	/** 由启动器的 Intent 启动应用，返回 Login */
	protected Login launch() {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// The cast assumes the launcher activity of the package is Login.
		return (Login) start(intent);
	}

	/** 按 Intent 里的组件启动 Activity 并走完 create/start/resume */
	@SuppressWarnings("unchecked")
	protected Activity start(Intent intent) {
		try {
			// The class is loaded by name from the component, so the intent must name an explicit
			// component; setup runs the activity through create, start, resume and makes it
			// visible.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** 等 from 打开下一个界面，并启动它 */
	protected Activity next(Activity from) {
		// peek waits without consuming; getNextStartedActivity then removes the intent, so a
		// second next on the same activity waits for a later start.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** 用保存的账号经启动界面登录（Login 自动登录），返回主界面 busDock */
	protected busDock loginAs(String mobile) {
		// Login reads these myShare keys and logs in by itself; commit writes synchronously, so
		// the values are in place before Login is created.
		context().getSharedPreferences("myShare", 0).edit().putString("mobile", mobile)
				.putString("password", PASSWORD).commit();
		return (busDock) next(launch());
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected void setText(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Idling after the click runs whatever the handler posted before the test inspects the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 从主界面的“我”标签点一行，启动它打开的界面 */
	protected Activity fromPersonTab(busDock main, int row) {
		// The tab is selected first so that the row id can be found in that tab's layout.
		click(main, R.id.id_indicator_four);
		click(main, row);
		return next(main);
	}

	/** 标题栏上的标题 */
	protected static String title(AbActivity a) {
		// Idles first so a title set by posted work is already shown.
		idle();
		return a.getTitleBar().getTitleTextButton().getText().toString();
	}

	/** 空转主线程，做完眼下该做的事 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 主线程的时钟前进 millis 毫秒，其间到期的事（排版的帧、定时消息）都做完 */
	protected static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** 换上这个网络（null 为没有网络），返回原来的 */
	protected static NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The old info is returned so the caller can put it back, as heldPullTapThenOfflinePullUp
		// does; passing null leaves no active network.
		NetworkInfo was = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return was;
	}

	/** 下拉的头部、上拉的底部都已收起 */
	protected static boolean settled(ListView list) {
		// The cast requires the ListView's direct parent to be an AbPullToRefreshView.
		AbPullToRefreshView pull = (AbPullToRefreshView) list.getParent();
		return pull.getHeaderView().getVisibility() == View.GONE && pull.getFooterView().getVisibility() == View.GONE;
	}

	/** 加载框还开着 */
	protected static boolean loading(FragmentActivity a) {
		idle();
		// Idles first so a load dialog shown or dismissed by posted work is counted correctly.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof AbLoadDialogFragment && !((AbLoadDialogFragment) f).isClosed()) {
				return true;
			}
		}
		return false;
	}

	/** 空车都转到别的账号名下再下拉：行清空，适配器也被告知（不然下次排版时抛 IllegalStateException） */
	protected void noEmptyCarsLeftThenPull(ListView list) {
		// Moving every empty car of account 1 to account 2 empties what the list loads without
		// deleting any server rows.
		for (BackendServer.EmptyCar e : BackendServer.emptyCars(1))
			e.acntid = 2;
		boolean[] told = { false };
		// The observer records a notifyDataSetChanged call; ListView throws IllegalStateException
		// at its next layout when the row count changes unannounced, so told[0] shows the adapter
		// reported the change.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		pull(list, 300);
		waitUntil(() -> list.getAdapter().getCount() == 0);
		assertTrue(told[0]);
	}

	/**
	 * 下拉的回复被扣住时点第一行：打开的是这一行的订单（终点在 to 里）；没网时上拉：提示，转圈收起，页码不动
	 */
	protected void heldPullTapThenOfflinePullUp(Activity my, ListView list, int to) throws InterruptedException {
		synchronized (BackendServer.class) {
			// The pull and the row tap both happen while the BackendServer.class monitor is held,
			// which the method's comment says holds back the refresh reply; the 300 ms sleep gives
			// the request time to go out first.
			pull(list, 300);
			Thread.sleep(300);
			clickRow(list, 0);
		}
		// The order passed as orderDetial must have the tapped row's destination, meaning the tap
		// used the rows then shown and not data from the pending refresh.
		assertEquals(row(list, 0, to), ((Order) shadowOf(my).getNextStartedActivity().getSerializableExtra("orderDetial")).getPosdest());
		waitUntil(() -> settled(list));
		// Goes offline before pulling up; the old network is kept in net and restored at the end.
		NetworkInfo net = network(null);
		pull(list, -300);
		assertEquals("无网络连接", waitToast());
		waitUntil(() -> settled(list));
		network(net);
	}

	/** 没有真正绘制，逐帧推进 ViewPager 的翻页动画 */
	protected static void settle(ViewPager pager) {
		// 30 frames of 16 ms advance about 480 ms of clock; computeScroll is called by hand
		// because nothing draws the pager to call it.
		for (int i = 0; i < 30; i++) {
			wait(16);
			pager.computeScroll();
		}
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 列表第 i 行里某个 TextView 的文字（由列表自己的适配器生成该行） */
	protected static String row(ListView list, int i, int id) {
		// A null convertView makes the adapter build a fresh row, so this works for rows that are
		// off screen or not yet laid out.
		return text(list.getAdapter().getView(i, null, list), id);
	}

	/** 点列表的第 i 行 */
	protected static void clickRow(ListView list, int i) {
		// Position i is passed as the row id too, so handlers that read the id also see i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** 点列表的第 i 行，启动 from 因此打开的界面 */
	protected Activity tap(Activity from, ListView list, int i) {
		clickRow(list, i);
		return next(from);
	}

	/** 长按第 i 行（先滚到它，让列表排好版） */
	protected static void longPress(ListView list, int i) {
		// setSelection and 50 ms of clock let the list lay out with row i among its children.
		list.setSelection(i);
		wait(50);
		// Children are indexed from the first visible row: with first visible 5 and i 7 the child
		// is index 2.
		list.getChildAt(i - list.getFirstVisiblePosition()).performLongClick();
		idle();
	}

	/** 在列表外的下拉刷新控件上拖动 dy：正为下拉（先滚到顶），负为上拉（先滚到底） */
	protected static void pull(ListView list, int dy) {
		// A pull down starts from the top row and a pull up from the last row.
		list.setSelection(dy < 0 ? list.getCount() - 1 : 0);
		idle();
		// Touches go to the parent refresh view rather than the list.
		View v = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		// Events share one timestamp; for dy 300 the y values are 400 down, 430 and 700 moving,
		// and 700 up, and for dy -300 they are 400, 370, 100, 100.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400 + dy / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
		idle();
	}

	/** 最近弹出的 PopupWindow */
	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** 这个界面最近打开、还没关的 AbDialogUtil 对话框的内容 */
	protected static View dialog(FragmentActivity a) {
		View view = null;
		// When several are open, the last one in fragment order wins; the assert fails the test if
		// none is open.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof AbSampleDialogFragment && !((AbSampleDialogFragment) f).isClosed()) {
				view = ((AbSampleDialogFragment) f).getContentView();
			}
		}
		assertNotNull(view);
		return view;
	}

	/** 正在显示的实名认证对话框，没有为 null */
	protected static Dialog realNameDialog() {
		idle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The real-name dialog is told apart by having a btn_yes view; the first showing match
			// is returned.
			if (d.isShowing() && d.findViewById(R.id.btn_yes) != null) {
				return d;
			}
		}
		return null;
	}

	/** 单色的方图 */
	protected static Bitmap bitmap(int size, int color) {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** 在选图对话框里选相册，相册交回一张图，再裁剪；返回裁剪交回的图 */
	protected static Bitmap albumAndCrop(FragmentActivity a, int color) {
		dialog(a).findViewById(R.id.choose_album).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The color number becomes the last path segment, for example Color.TRANSPARENT gives a
		// uri ending in /0, and crop checks that the crop request carries this same uri.
		Uri uri = Uri.parse("content://media/external/images/media/" + color);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		return crop(a, uri, color);
	}

	/** 系统裁剪交回 200×200 的 data，返回这张图 */
	protected static Bitmap crop(Activity a, Uri uri, int color) {
		// Must be called right after the pick result; the next started for-result intent has to be
		// the crop request on that uri.
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(uri, crop.intent.getData());
		Bitmap b = bitmap(200, color);
		// The image comes back in the data extra, and the same Bitmap object is returned so
		// callers can compare it with what an ImageView shows.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", b));
		return b;
	}

	/** ImageView 显示的图 */
	protected static Bitmap shown(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	/** 司机 1 给 101–111 都报了价（待接 13 条）；chosen 时客户也都选了他（确认 13 条） */
	protected static void bidAll(boolean chosen) {
		// Eleven needs, ids 101 through 111 inclusive, each get a bid from account 1.
		for (int id = 101; id <= 111; id++) {
			BackendServer.CarNeed n = BackendServer.carNeed(id);
			BackendServer.Bid b = new BackendServer.Bid();
			b.acntid = 1;
			n.bids.add(b);
			// Setting 0 when chosen is false also clears a choice left by an earlier call.
			n.chosen = chosen ? 1 : 0;
		}
	}
}
