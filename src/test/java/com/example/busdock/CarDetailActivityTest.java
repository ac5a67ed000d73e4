/*
 * Adds a car from My cars. The car gets a plate, a seat count, a date from the wheels, an
 * operating range from the popup, and six photos, each picked from the album and then cropped.
 * After submitting, the test checks the record stored in BackendServer and the new row in
 * MyCarActivity's list. The second test shows that a bad plate, a missing back photo, a cancelled
 * camera shot and a photo chosen offline all block the submit and leave account 1 with its three
 * cars.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ab.view.wheel.AbWheelView;
import com.example.server.BackendServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 添加车辆：车牌、座位、购车日期滚轮、营运范围弹框、六张照片，提交后车辆出现在我的车辆里
 */
public class CarDetailActivityTest extends AppTestBase {

	/**
	 * Order of the photo buttons; the refusal test fills only the first five and leaves
	 * carPhotoBack empty.
	 */
	private static final int[] PHOTOS = { R.id.driveLicenseFront, R.id.driveLicenseBack, R.id.businessLicenseFront,
			R.id.businessLicenseBack, R.id.carPhotoFront, R.id.carPhotoBack };

	@Test
	public void newCarIsAddedAndListedInMyCars() throws Exception {
		CarDetailActivity detail = openCarDetail();
		setText(detail, R.id.licensePlateNum, "苏A99999");
		setText(detail, R.id.seatNum, "39");
		chooseDate(detail, 2018, 5, 20);
		assertEquals("2018-05-20", text(detail, R.id.buyCarTime));
		click(detail, R.id.lay_businessScope);
		PopupWindow popup = popup();
		ListView scopes = (ListView) popup.getContentView().findViewById(R.id.bussinessScopeList);
		assertEquals("市内", scopes.getAdapter().getItem(0));
		// Picks position 1, the second range; the stored tradrange is expected to be 2, one above
		// the position.
		scopes.performItemClick(null, 1, 1);
		assertEquals("省际", text(detail, R.id.tv_businessScope));
		assertFalse(popup.isShowing());
		for (int id : PHOTOS) {
			click(detail, id);
			// Each photo goes through the pick dialog, the GET_CONTENT result and the crop, in
			// that order.
			albumAndCrop(detail, Color.TRANSPARENT);
		}

		click(detail, R.id.btn_ok);
		MyCarActivity cars = (MyCarActivity) next(detail);
		List<BackendServer.Car> mine = BackendServer.cars(1);
		// Account 1 has three seed cars, so the new one is the fourth, index 3.
		assertEquals(4, mine.size());
		BackendServer.Car car = mine.get(3);
		assertEquals("苏A99999", car.carnumber);
		assertEquals(39, car.seating);
		// Parsed in the default time zone, so buydate must be local midnight of the chosen day.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2018-05-20").getTime(), car.buydate);
		assertEquals(2, car.tradrange);
		for (String path : new String[] { car.runlicensea, car.runlicenseb, car.tradcarda, car.tradcardb, car.carimga,
				car.carimgb }) {
			// Every stored image path must name a file BackendServer received as an upload.
			assertNotNull(BackendServer.upload(path));
		}
		ListView list = (ListView) cars.findViewById(R.id.mListView);
		waitUntil(() -> list.getCount() == 4);
		// The list shows the new car as row 0 even though the server appends it last.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("苏A99999", text(row, R.id.licensePlate_item));
		assertEquals("39", text(row, R.id.seat_item));
		// Years in use is computed from the current clock, so the expectation stays right as the
		// year changes.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2018), text(row, R.id.ues_time));
	}

	@Test
	public void badPlateOrMissingPhotoIsRefused() {
		CarDetailActivity detail = openCarDetail();
		// A lowercase letter and only four digits make the plate invalid.
		setText(detail, R.id.licensePlateNum, "苏a9999");
		setText(detail, R.id.seatNum, "39");
		click(detail, R.id.btn_ok);
		assertTrue(ShadowToast.showedToast("请输入正确形式的车牌号"));
		setText(detail, R.id.licensePlateNum, "苏A99999");
		chooseDate(detail, 2018, 5, 20);
		for (int i = 0; i < 5; i++) {
			click(detail, PHOTOS[i]);
			albumAndCrop(detail, Color.TRANSPARENT);
		}
		click(detail, R.id.btn_ok);
		assertTrue(ShadowToast.showedToast("车辆照片反面照不能为空"));
		// 最后打开的仍是裁剪，没有回到我的车辆
		assertEquals("com.android.camera.action.CROP", shadowOf(detail).getNextStartedActivity().getAction());
		assertEquals(3, BackendServer.cars(1).size());
		// 打开相机又按了返回：不去裁剪
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(detail, R.id.carPhotoBack);
		dialog(detail).findViewById(R.id.choose_cam).performClick();
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// After the cancel, the capture intent is still the latest start, showing that no crop
		// followed.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(detail).peekNextStartedActivity().getAction());
		// 断网时选的反面照只有预览，没有上传：仍不能提交
		NetworkInfo net = network(null);
		click(detail, R.id.carPhotoBack);
		albumAndCrop(detail, Color.TRANSPARENT);
		assertTrue(ShadowToast.showedToast("网络未连接"));
		network(net);
		// The range is typed in directly so the only field still missing is the back photo.
		setText(detail, R.id.tv_businessScope, "市内");
		// Reset so that the toast checked next can only come from this click.
		ShadowToast.reset();
		click(detail, R.id.btn_ok);
		assertTrue(ShadowToast.showedToast("车辆照片反面照不能为空"));
		assertEquals(3, BackendServer.cars(1).size());
	}

	/** 由启动器登录已认证司机，进“我”→“我的车辆”→添加 */
	private CarDetailActivity openCarDetail() {
		MyCarActivity cars = (MyCarActivity) fromPersonTab(loginAs(DRIVER), R.id.mycarlayout);
		click(cars, R.id.mycar_layout);
		return (CarDetailActivity) next(cars);
	}

	/** 在滚轮上转到某日，点确定 */
	private void chooseDate(CarDetailActivity detail, int year, int month, int day) {
		click(detail, R.id.lay_buyCarTime);
		View date = dialog(detail);
		((AbWheelView) date.findViewById(R.id.wheelView1)).setCurrentItem(year - 1990);
		((AbWheelView) date.findViewById(R.id.wheelView2)).setCurrentItem(month - 1);
		((AbWheelView) date.findViewById(R.id.wheelView3)).setCurrentItem(day - 1);
		date.findViewById(R.id.okBtn).performClick();
	}
}
