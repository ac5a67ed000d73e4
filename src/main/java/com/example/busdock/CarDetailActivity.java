/*
 * Collects a vehicle's plate, seats, purchase date, operating scope and six photos, and submits
 * them to a server. Tapping a photo slot stores its index in position and opens a source dialog;
 * album or camera results go through crop, and the cropped bitmap is saved to mCurrentPhotoFile,
 * uploaded at once, and the returned info string stored in objAll under that slot's key. request
 * validates the form in a fixed order, adds the text fields to the same objAll and posts it,
 * opening MyCarActivity on success. position, mCurrentPhotoFile and objAll are shared by the
 * dialog, crop and result callbacks, so the slot must be set before getPic runs.
 */
package com.example.busdock;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbDateUtil;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
import com.example.busdock.util.InitTitleBar;
import com.example.busdock.util.Log2;
import com.example.http.util.HttpClientUtil;
import com.example.http.util.HttpGetDataUtil;
import com.example.http.util.HttpUtil;
import com.example.http.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CarDetailActivity extends AbActivity implements View.OnClickListener {
	// 行驶证正面照
	@AbIocView(id = R.id.driveLicenseFront)
	private ImageView driveLicenseFront;
	// 行驶证背面照
	@AbIocView(id = R.id.driveLicenseBack)
	private ImageView driveLicenseBack;
	// 营业证正面照
	@AbIocView(id = R.id.businessLicenseFront)
	private ImageView businessLicenseFront;
	// 营业证背面照
	@AbIocView(id = R.id.businessLicenseBack)
	private ImageView businessLicenseBack;
	// 车辆拍照正面照
	@AbIocView(id = R.id.carPhotoFront)
	private ImageView carPhotoFront;
	// 车辆拍照背面照
	@AbIocView(id = R.id.carPhotoBack)
	private ImageView carPhotoBack;
	// 车牌号
	@AbIocView(id = R.id.licensePlateNum)
	private EditText licensePlateNum;
	// 座位
	@AbIocView(id = R.id.seatNum)
	private EditText seatNum;
	// 购车时间
	@AbIocView(id = R.id.buyCarTime)
	private TextView buyCarTime;
	// 确定按钮
	@AbIocView(id = R.id.btn_ok)
	private Button btn_ok;
	// 营运范围item
	@AbIocView(id = R.id.tv_businessScope)
	private TextView tv_businessScope;
	// 营运范围view
	@AbIocView(id = R.id.lay_businessScope)
	private View lay_businessScope;
	// 营运范围图片
	@AbIocView(id = R.id.iv_businessScope)
	private ImageView iv_businessScope;
	// 购车时间view
	@AbIocView(id = R.id.lay_buyCarTime)
	private View lay_buyCarTime;
	// 购车日期选择视图
	private View view = null;
	/**
	 * Stays null when the image download directory is empty; initPic still passes it as the
	 * parent, and a null parent makes File use the bare file name.
	 */
	private File PHOTO_DIR = null;
	/**
	 * Set by initPic before each album or camera request; it receives the camera's full image and
	 * later the cropped bitmap for the current slot.
	 */
	private File mCurrentPhotoFile;
	private String mFileName;
	private PopupWindow popup; // 窗口
	/**
	 * Accumulates the upload keys and, at submit, the form fields; it is the body posted to
	 * /car/add. Created once per activity, so picking a slot again overwrites that slot's key.
	 */
	private JSONObject objAll;
	/**
	 * Slot for the next cropped image: 1 drive licence front, 2 back, 3 business licence front, 4
	 * back, 5 car front, 6 car back.
	 */
	private int position = 1;
	/**
	 * The three request codes let onActivityResult tell album picks, crop results and camera
	 * captures apart.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;// 相册
	public static final int CAMERA_CROP_DATA = 3022;
	public static final int CAMERA_WITH_DATA = 3023;// 照相机
	private Button albumButton;
	private Button camButton;
	private Button cancelButton;
	private View mAvatarView = null;
	/**
	 * Entries of the scope popup; index 0 maps to 市内 and any other index to 省际.
	 */
	private String[] scope = { "市内", "省际" };
	/**
	 * Only assigned in request when the scope text equals one of the two scope entries.
	 */
	private int flag;// 营运范围参数
	public String URL;
	private File file1, file2, file3, file4, file5, file6;
	/**
	 * String.matches needs the whole plate to fit: one CJK character, one uppercase letter, then
	 * five of uppercase, digit or underscore, seven characters in all.
	 */
	private String carnumRegex = "[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}";
	String tag = "CarDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		new HttpUtil();
		// Base address; addReturnPath appends /file/uploadimg and request appends /car/add.
		URL = "https://www.carservice.example";

		super.onCreate(savedInstanceState);
		// 加载布局文件
		setAbContentView(R.layout.activity_cardetail);
		InitTitleBar.setTitleBar(CarDetailActivity.this, "车辆详情", 20,
				R.drawable.back_n_2, -1);

		// 判断保存路径是否存在
		String photo_dir = AbFileUtil.getImageDownloadDir(this);
		// Without a download directory only a toast is shown; the screen still opens and PHOTO_DIR
		// stays null.
		if (AbStrUtil.isEmpty(photo_dir)) {
			AbToastUtil.showToast(this, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}

		// Every clickable view routes to onClick in this class, which branches on the view id.
		lay_buyCarTime.setOnClickListener(this);
		driveLicenseFront.setOnClickListener(this);
		driveLicenseBack.setOnClickListener(this);
		businessLicenseFront.setOnClickListener(this);
		businessLicenseBack.setOnClickListener(this);
		carPhotoFront.setOnClickListener(this);
		carPhotoBack.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		lay_businessScope.setOnClickListener(this);
		objAll = new JSONObject();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_buyCarTime:// 点击购车时间
			// A fresh date view is inflated on each tap, so wheel state is rebuilt from the
			// current text every time.
			view = mInflater.inflate(R.layout.choose_date, null);
			initWheelDate(view, buyCarTime);
			AbDialogUtil.showDialog(view, Gravity.BOTTOM);
			break;
		case R.id.lay_businessScope:// 点击营运范围
			// Acts as a toggle: a tap while the popup is showing only dismisses it.
			if (popup == null || !popup.isShowing()) {
				// 加载弹出窗口的布局
				View mview = getLayoutInflater().inflate(
						R.layout.businessscopelist, null, false);
				popup = new PopupWindow(mview, LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				// 获取焦点
				popup.setFocusable(true);
				// 设置允许在外点击消失
				popup.setBackgroundDrawable(new BitmapDrawable());
				// 点击外边可消失
				popup.setOutsideTouchable(true);
				// 设置软件的模式
				popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

				// 为窗口添加listview
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						R.layout.bussinessscopelist_item, scope);
				ListView bussinessScopeList = (ListView) mview
						.findViewById(R.id.bussinessScopeList);
				bussinessScopeList.setAdapter(adapter);
				bussinessScopeList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								// This position is the list index parameter and shadows the field,
								// so picking a scope leaves the photo slot unchanged.
								if (position == 0) {
									tv_businessScope.setText("市内");
								} else {
									tv_businessScope.setText("省际");
								}
								popup.dismiss();
							}
						});
				// The popup is anchored below the scope arrow image.
				popup.showAsDropDown(iv_businessScope);
			} else {
				popup.dismiss();
			}
			break;
		case R.id.driveLicenseFront:
			// The slot is recorded before the dialog opens because the crop result arrives later
			// and reads position to choose the view and upload key.
			position = 1;
			getPic();
			break;
		case R.id.driveLicenseBack:
			position = 2;
			getPic();
			break;
		case R.id.businessLicenseFront:
			position = 3;
			getPic();
			break;
		case R.id.businessLicenseBack:
			position = 4;
			getPic();
			break;
		case R.id.carPhotoFront:
			position = 5;
			getPic();
			break;
		case R.id.carPhotoBack:
			position = 6;
			getPic();
			break;
		case R.id.btn_ok:
			request();
			break;
		}
	}

	/*
	 * 购车日期选择
	 */
	@SuppressWarnings("deprecation")
	public void initWheelDate(View mDateView, TextView mText) {
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		// Calendar months are zero-based, so March gives 2 and becomes 3 here.
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDate = c.get(Calendar.DAY_OF_MONTH);

		String date = mText.getText().toString().trim();
		// A date already in the text becomes the wheels' start; empty or unparseable text leaves
		// today's date.
		if (!AbStrUtil.isEmpty(date)) {
			Date dateNew = AbDateUtil.getDateByFormat(date, "yyyy-MM-dd");
			if (dateNew != null) {
				// Date.getYear counts from 1900 and getMonth is zero-based, so a stored year of
				// 115 and month 2 give 2015 and 3.
				curYear = dateNew.getYear() + 1900;
				curMonth = dateNew.getMonth() + 1;
				curDate = dateNew.getDate();
			}
		}
		final AbWheelView mWheelViewY = (AbWheelView) mDateView
				.findViewById(R.id.wheelView1);
		final AbWheelView mWheelViewM = (AbWheelView) mDateView
				.findViewById(R.id.wheelView2);
		final AbWheelView mWheelViewD = (AbWheelView) mDateView
				.findViewById(R.id.wheelView3);
		Button okBtn = (Button) mDateView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) mDateView.findViewById(R.id.cancelBtn);
		mWheelViewY.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));
		mWheelViewM.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));
		mWheelViewD.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));
		// mText is handed to the picker, and both this method and request read its text as
		// yyyy-MM-dd.
		AbWheelUtil.initWheelDatePicker(CarDetailActivity.this, mText,
				mWheelViewY, mWheelViewM, mWheelViewD, okBtn, cancelBtn,
				curYear, curMonth, curDate, 1990, 210, false);
	}

	/**
	 * 弹出选择图片来源（相册/相机）的对话框
	 */
	private void getPic() {
		// Each call inflates a new dialog and rebinds the three buttons; the fields keep only the
		// latest views.
		mAvatarView = LayoutInflater.from(this).inflate(
				R.layout.choose_avatar, null);

		albumButton = (Button) mAvatarView.findViewById(R.id.choose_album);
		camButton = (Button) mAvatarView.findViewById(R.id.choose_cam);
		cancelButton = (Button) mAvatarView.findViewById(R.id.choose_cancel);
		// 相册
		albumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is removed first so it does not stay over the launched picker.
				AbDialogUtil.removeDialog(mAvatarView);

				try {
					// 生成照片文件
					initPic();
					Intent Img = new Intent(Intent.ACTION_GET_CONTENT, null);
					Img.setType("image/*");
					// The chosen image comes back as a content URI in the result intent and is
					// passed to crop.
					startActivityForResult(Img, PHOTO_PICKED_WITH_DATA);
				} catch (ActivityNotFoundException e) {
					AbToastUtil.showToast(CarDetailActivity.this, "没有找到照片");
				}
			}
		});
		// 相机
		camButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(mAvatarView);

				doPickPhotoAction();
			}
		});
		// 取消
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(mAvatarView);
			}
		});

		AbDialogUtil.showDialog(mAvatarView, Gravity.BOTTOM);
	}

	private void doPickPhotoAction() {
		// Only the camera path checks that external storage is mounted; the album path does not.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			AbToastUtil.showToast(CarDetailActivity.this, "没有可用的存储卡");

		}
	}

	/*
	 * 从相机获取
	 */
	protected void doTakePhoto() {
		try {
			initPic();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			// With EXTRA_OUTPUT the camera writes into the file instead of returning data, which
			// is why the CAMERA_WITH_DATA branch rebuilds the URI from mCurrentPhotoFile.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			AbToastUtil.showToast(CarDetailActivity.this, "未找到系统相机程序");
		}
	}

	private void initPic() {
		// 用当前时间给取得的图片命名
		mFileName = System.currentTimeMillis() + ".jpg";
		mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Flow: album pick and camera capture both lead to crop, and only the crop result saves,
		// uploads and shows the image.
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			// Only a null intent is skipped here; resultCode is not checked for album picks.
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
			break;
		case CAMERA_CROP_DATA:// 取得裁剪后的图片
			if (data != null) {
				// 放弃裁剪时返回的数据可能为空，需先判断
				Bitmap bitmap = data.getParcelableExtra("data");
				if (bitmap != null) {
					// Values outside 1 to 6 match no case, so the bitmap is neither saved nor
					// uploaded.
					switch (position) {
					case 1:
						// Writes the 200 by 200 crop to mCurrentPhotoFile, uploads it under the
						// slot key, then shows the preview whether or not the upload succeeded.
						file1 = ImageUtil.bitmap2File(bitmap,
								mCurrentPhotoFile);
						addReturnPath("runlicensea", file1);
						driveLicenseFront.setImageBitmap(bitmap);
						break;
					case 2:
						file2 = ImageUtil.bitmap2File(bitmap,
								mCurrentPhotoFile);
						addReturnPath("runlicenseb", file2);
						driveLicenseBack.setImageBitmap(bitmap);
						break;
					case 3:
						file3 = ImageUtil.bitmap2File(bitmap,
								mCurrentPhotoFile);
						addReturnPath("tradcarda", file3);
						businessLicenseFront.setImageBitmap(bitmap);
						break;
					case 4:
						file4 = ImageUtil.bitmap2File(bitmap,
								mCurrentPhotoFile);
						addReturnPath("tradcardb", file4);
						businessLicenseBack.setImageBitmap(bitmap);
						break;
					case 5:
						file5 = ImageUtil.bitmap2File(bitmap,
								mCurrentPhotoFile);
						addReturnPath("carimga", file5);
						carPhotoFront.setImageBitmap(bitmap);
						break;
					case 6:
						file6 = ImageUtil.bitmap2File(bitmap,
								mCurrentPhotoFile);
						addReturnPath("carimgb", file6);
						carPhotoBack.setImageBitmap(bitmap);
						break;

					}

				}
			}
			break;
		case CAMERA_WITH_DATA:
			// A cancelled capture leaves no photo, so only RESULT_OK opens the cropper.
			if (resultCode == RESULT_OK) {
				Uri uri = Uri.fromFile(mCurrentPhotoFile);
				crop(uri);
			}
			break;
		}

	}

	/**
	 * Uploads one saved photo; on status 0 the server's info string is stored under returnParams,
	 * while another status only logs, and a null response or no network only toasts, leaving the
	 * key absent so request refuses that slot.
	 */
	private void addReturnPath(String returnParams, File file) {
		JSONObject obj3;
		try {
			// 照片的原始资源地址
			String path = file.getCanonicalPath();
			boolean isConnection = HttpGetDataUtil
					.isConnectivity(CarDetailActivity.this);
			if (isConnection) {
				String url = URL + "/file/uploadimg";
				obj3 = HttpClientUtil.uploadFile(url, path,
						CarDetailActivity.this);
				Log2.e(CarDetailActivity.this, "obj3 = " + obj3);

				if (obj3 != null) {
					// getInt and getString throw JSONException if the response lacks status or
					// info; it is caught and printed and no key is stored.
					if (obj3.getInt("status") == 0) {
						AbToastUtil.showToast(CarDetailActivity.this, "添加成功");
						objAll.put(returnParams, obj3.getString("info"));

						Log2.e(CarDetailActivity.this,
								"OK=" + objAll.toString());

					} else {
						Log2.e(CarDetailActivity.this,
								"err=" + objAll.toString());

					}

				} else {
					AbToastUtil
							.showToast(CarDetailActivity.this, "服务器未连接");
				}

			} else {
				AbToastUtil.showToast(CarDetailActivity.this, "网络未连接");
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 裁剪照片
	 */
	private void crop(Uri uri) {
		// Asks an external crop activity for a square 200 by 200 JPEG; its result returns with
		// CAMERA_CROP_DATA.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的View可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("outputFormat", "JPEG");// 返回格式
		intent.putExtra("noFaceDetection", true); // 关闭人脸识别
		// return-data makes the crop activity put the bitmap in the data extra that
		// onActivityResult reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CAMERA_CROP_DATA);
	}

	/*
	 * 添加车辆信息
	 */
	public void request() {

		// Checks run in order and only the first failing field is shown; each photo needs both a
		// preview and the key of its upload, as a failed upload still sets the preview.
		if (AbStrUtil.isEmpty(licensePlateNum.getText().toString().trim())) {
			AbToastUtil.showToast(CarDetailActivity.this, "车牌号不能为空");

		} else if (!licensePlateNum.getText().toString().trim()
				.matches(carnumRegex)) {
			AbToastUtil.showToast(CarDetailActivity.this, "请输入正确形式的车牌号");

		} else if (AbStrUtil.isEmpty(seatNum.getText().toString().trim())) {
			AbToastUtil.showToast(CarDetailActivity.this, "座位数不能为空");

		} else if (AbStrUtil.isEmpty(buyCarTime.getText().toString().trim())) {
			AbToastUtil.showToast(CarDetailActivity.this, "购车日期不能为空");

		} else if (driveLicenseFront.getDrawable() == null || !objAll.has("runlicensea")) {
			AbToastUtil.showToast(CarDetailActivity.this, "行驶证正面照不能为空");

		} else if (driveLicenseBack.getDrawable() == null || !objAll.has("runlicenseb")) {
			AbToastUtil.showToast(CarDetailActivity.this, "行驶证反面照不能为空");

		} else if (businessLicenseFront.getDrawable() == null || !objAll.has("tradcarda")) {
			AbToastUtil.showToast(CarDetailActivity.this, "营业证正面照不能为空");

		} else if (businessLicenseBack.getDrawable() == null || !objAll.has("tradcardb")) {
			AbToastUtil.showToast(CarDetailActivity.this, "营业证反面照不能为空");

		} else if (carPhotoFront.getDrawable() == null || !objAll.has("carimga")) {
			AbToastUtil.showToast(CarDetailActivity.this, "车辆照片正面照不能为空");

		} else if (carPhotoBack.getDrawable() == null || !objAll.has("carimgb")) {
			AbToastUtil.showToast(CarDetailActivity.this, "车辆照片反面照不能为空");

		} else if (AbStrUtil.isEmpty(tv_businessScope.getText().toString()
				.trim())) {
			AbToastUtil.showToast(CarDetailActivity.this, "请选择营运范围");

		} else {
			try {

				// These keys go into the same objAll that holds the upload keys, so a repeated
				// submit overwrites them.
				objAll.put("carnumber", licensePlateNum.getText().toString()
						.trim());
				// Seats are sent as an int, so the text must parse as a decimal integer such as
				// 12.
				objAll.put("seating", Integer.parseInt(seatNum.getText()
						.toString().trim()));
				try {
					Log.e(tag,
							"time="
									+ new SimpleDateFormat("yyyy-MM-dd").parse(
											buyCarTime.getText().toString().trim())
											.getTime());
					// The yyyy-MM-dd text becomes epoch milliseconds of that day's local midnight;
					// on ParseException buydate is left out and the post still goes ahead.
					objAll.put(
							"buydate",
							new SimpleDateFormat("yyyy-MM-dd").parse(
									buyCarTime.getText().toString().trim())
									.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The server expects the scope as a number, 1 or 2, not as the displayed text.
				if (tv_businessScope.getText().toString().trim().equals("市内")) { // 参数为1代表市内
					flag = 1;
				} else if (tv_businessScope.getText().toString().trim().equals("省际")) { // 参数为2代表省际
					flag = 2;
				}
				objAll.put("tradrange", flag);

				Log2.e(CarDetailActivity.this, "objAll=" + objAll.toString());

				boolean isConnection = HttpGetDataUtil
						.isConnectivity(CarDetailActivity.this);

				// Offline, nothing is posted and objAll keeps all collected keys for a later
				// retry.
				if (!isConnection) {
					AbToastUtil
							.showToast(CarDetailActivity.this, "网络未连接无法添加车辆");
				} else {
					String url = URL + "/car/add";
					JSONObject obj2 = HttpClientUtil.post(url, objAll,
							CarDetailActivity.this);

					// Status 0 is success; the server's info text is shown in either case, and a
					// null response means no reply arrived.
					if (obj2 != null) {
						if (obj2.getInt("status") == 0) {
							Log2.e(CarDetailActivity.this, obj2.getString("info"));

							AbToastUtil.showToast(CarDetailActivity.this,
									obj2.getString("info"));

							Intent intent = new Intent(CarDetailActivity.this,
									MyCarActivity.class);
							// MyCarActivity is started without finishing this screen, so it stays
							// on the back stack.
							startActivity(intent);
						} else {
							AbToastUtil.showToast(CarDetailActivity.this,
									obj2.getString("info"));
						}
					} else {
						AbToastUtil.showToast(CarDetailActivity.this, "服务器断开连接");
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
