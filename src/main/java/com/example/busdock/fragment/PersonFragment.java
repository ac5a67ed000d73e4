/*
 * Shows the user's profile page: a round avatar plus rows that each open another screen. Tapping
 * the avatar opens a bottom dialog for choosing the album or the camera, and both paths go through
 * a 200x200 square crop. onActivityResult routes results by request code: a picked image or a
 * taken photo goes to crop(), and a crop result is saved. The cropped bitmap is written to
 * mCurrentPhotoFile, shown, then stored as Base64 PNG text under "image_header" in the "myheader"
 * preferences. onCreateView decodes that text on the next start.
 */
package com.example.busdock.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.example.busdock.AboutUsActivity;
import com.example.busdock.MyCarActivity;
import com.example.busdock.MyOrderMainActivity;
import com.example.busdock.MyProfileActivity;
import com.example.busdock.R;
import com.example.busdock.RealNameActivity;
import com.example.busdock.SettingActivity;
import com.example.busdock.SuggestActivity;
import com.example.busdock.application.MyApplication;
import com.example.busdock.view.RoundImageView;
import com.example.http.util.ImageUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class PersonFragment extends Fragment implements OnClickListener{
	
	private RelativeLayout myprofileLayout;
	private RelativeLayout myorderlayout;
	private RelativeLayout realnamelayout;
	private RelativeLayout mycarlayout;
	private RelativeLayout settinglayout;
	private RelativeLayout helplayout;
	private RelativeLayout aboutlayout;
	private RoundImageView image_header;
	
	
	private MyApplication mApplication;
	
	/**调用系统相机**/
	public static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Request codes with distinct values, so that onActivityResult can tell an album pick, a
	 * camera shot and a crop result apart.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int CAMERA_CROP_DATA = 3022;
	/**
	 * Set by initPic; it is the camera's output target and later the file the cropped bitmap is
	 * written to, so both the album and camera paths call initPic first.
	 */
	private File mCurrentPhotoFile;//照相机拍照得到的图片
	private String mFileName;
	private Bitmap bitmap;
	private File file;
	private View mAvatarView = null;//获取图像对话框视图

	/**
	 * Assigned only by initPhotoDir when the image directory string is non-empty; otherwise it
	 * keeps its previous value, null at first.
	 */
	private File PHOTO_DIR = null;
			
	SharedPreferences sp;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Private preference file that holds the avatar as one Base64 string.
		sp=getActivity().getSharedPreferences("myheader", getActivity().MODE_PRIVATE);
		/*设置界面内容*/
		View view=inflater.inflate(R.layout.personfragment, container, false);
		/*绑定控件*/
		myprofileLayout=(RelativeLayout) view.findViewById(R.id.myprofilelayout);
		myorderlayout=(RelativeLayout) view.findViewById(R.id.myorderlayout);
		realnamelayout=(RelativeLayout) view.findViewById(R.id.realnamelayout);
		mycarlayout=(RelativeLayout) view.findViewById(R.id.mycarlayout);
		settinglayout=(RelativeLayout) view.findViewById(R.id.settinglayout);
		helplayout=(RelativeLayout) view.findViewById(R.id.helplayout);
		aboutlayout=(RelativeLayout) view.findViewById(R.id.aboutlayout);
		/*设置监听*/
		myprofileLayout.setOnClickListener(this);
		myorderlayout.setOnClickListener(this);
		realnamelayout.setOnClickListener(this);
		mycarlayout.setOnClickListener(this);
		settinglayout.setOnClickListener(this);
		helplayout.setOnClickListener(this);
		aboutlayout.setOnClickListener(this);
		image_header=(RoundImageView) view.findViewById(R.id.image_me_header);
		image_header.setOnClickListener(this);
		mApplication=(MyApplication) getActivity().getApplication();
		initPhotoDir();
		//转换头像
		ByteArrayOutputStream newbyteArrayOutputStream = new ByteArrayOutputStream();
		
		// The bundled default avatar is encoded the same way as a saved one (PNG, then Base64), so
		// the decode below handles either source along one path. PNG is lossless, so the quality
		// value 80 has no effect.
		Bitmap newbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_header);
		newbitmap.compress(Bitmap.CompressFormat.PNG, 80, newbyteArrayOutputStream);
		byte[] newbyteArray = newbyteArrayOutputStream.toByteArray();
		String newimageString=new String(Base64.encode(newbyteArray,Base64.DEFAULT));
		
		// Returns the saved avatar if one has been committed, otherwise the encoded default.
		String imageString=sp.getString("image_header", newimageString);
		
		byte[] byteArray=Base64.decode(imageString, Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(byteArray);
		Bitmap bitmap=BitmapFactory.decodeStream(byteArrayInputStream);
		image_header.setImageBitmap(bitmap);
		return view;
	} 

	@Override
	public void onClick(View v) {
		// Every handled id sets the application flag to 1 first. The avatar then opens the picker
		// dialog; each row starts its matching activity; any other id does nothing.
		switch (v.getId()) {
		case R.id.image_me_header:// 头像
			mApplication.setFlag(1);
			getPic();
			break;
		case R.id.myprofilelayout:
			Intent intent = new Intent(getActivity(),MyProfileActivity.class);
			mApplication.setFlag(1);
			startActivity(intent);
			break;
		case R.id.myorderlayout:
			Intent intent2 = new Intent(getActivity(),MyOrderMainActivity.class);
			mApplication.setFlag(1);
			startActivity(intent2);
			break;
		case R.id.realnamelayout:
			Intent intent3 = new Intent(getActivity(),RealNameActivity.class);
			mApplication.setFlag(1);
			startActivity(intent3);
			break;
		case R.id.mycarlayout:
			Intent intent4 = new Intent(getActivity(),MyCarActivity.class);
			mApplication.setFlag(1);
			startActivity(intent4);
			break;
		case R.id.settinglayout:
			Intent intent5 = new Intent(getActivity(),SettingActivity.class);
			mApplication.setFlag(1);
			startActivity(intent5);
			break;
		case R.id.helplayout:
			Intent intent6 = new Intent(getActivity(),SuggestActivity.class);
			mApplication.setFlag(1);
			startActivity(intent6);
			break;
			
		case R.id.aboutlayout:
			Intent intent7 = new Intent(getActivity(),AboutUsActivity.class);
			mApplication.setFlag(1);
			startActivity(intent7);
			break;
		default:
			break;
		}
	}
	
/* 	 * 创建调用系统照相机待存储的临时文件
		 */
		
		public void initPic(){
			// The name comes from the current time in milliseconds, so each call normally gives a
			// new file; two calls in the same millisecond would produce the same name.
			mFileName = System.currentTimeMillis() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			}
		/**
		 * 
		 * 弹出获取图闲框
		 */
		public void getPic(){
			// A fresh dialog view is inflated on each call. Every button removes the dialog before
			// doing its own work.
			mAvatarView = LayoutInflater.from(getActivity()).inflate(R.layout.choose_avatar, null);
			Button albumButton = (Button)mAvatarView.findViewById(R.id.choose_album);
			Button camButton = (Button)mAvatarView.findViewById(R.id.choose_cam);
			Button cancelButton = (Button)mAvatarView.findViewById(R.id.choose_cancel);
			albumButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AbDialogUtil.removeDialog(getActivity());
					Intent intent;
					try {
						// Prepares mCurrentPhotoFile now, because the CAMERA_CROP_DATA branch
						// later writes the cropped bitmap into it.
						initPic();
						/*ACTION_GET_CONTENT:用来启动那些场景对话框*/
						intent = new Intent(Intent.ACTION_GET_CONTENT,null);
						intent.setType("image/*");
						startActivityForResult(intent,PHOTO_PICKED_WITH_DATA);
					} catch (ActivityNotFoundException e) {
						AbToastUtil.showToast(getActivity(),"没有找到照片");
					}
				}
			});
			camButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AbDialogUtil.removeDialog(getActivity());
					//照相获取图片
					doPickPhotoAction();

				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AbDialogUtil.removeDialog(getActivity());
				}
			});
			// The dialog is anchored to the bottom of the screen.
			AbDialogUtil.showDialog(mAvatarView,Gravity.BOTTOM);
		}
		
		/**
		 * 
		 * 	 * 拍照获取图片
		 */
		protected void doTakePhoto() {
			try
			{
			    // A new target file is created per shot, so a later photo does not overwrite an
			    // earlier one.
			    initPic();
			    //启动MediaStore获取照相应用，拍摄图像
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
				// With EXTRA_OUTPUT the camera writes the full photo to this file instead of
				// returning it. For that reason the CAMERA_WITH_DATA branch crops from the file,
				// not from the result intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentPhotoFile));
				startActivityForResult(intent,CAMERA_WITH_DATA);
			}
			catch(Exception e)
			{
				// Any failure to start the capture, not only a missing camera app, ends in this
				// toast.
				AbToastUtil.showToast(getActivity(),"未找到系统相机程序");
			}
		}
		/**
		 * 
		 * 	 * 结果的回调处理
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// resultCode is checked only for the camera; the album and crop branches rely on data
			// being non-null, which covers a cancel that returns no intent.
			switch (requestCode) {
			// 如果是直接从相册获取
			case PHOTO_PICKED_WITH_DATA:
				if (data != null) {
					Uri photoUri = data.getData();
					// 启动裁剪界面
					crop(photoUri);
				}
				break;
			case CAMERA_CROP_DATA:
				if(data!=null){
				//取得返回的裁剪后的数据
				bitmap = data.getParcelableExtra("data");
				if (bitmap != null) {

					
					//写入拍照文件
					file = ImageUtil.bitmap2File(bitmap,mCurrentPhotoFile);
					image_header.setImageBitmap(bitmap);
					//转换
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					// The same PNG-then-Base64 encoding that onCreateView decodes.
					bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
					byte[] byteArray = byteArrayOutputStream.toByteArray();
					String imageString=new String(Base64.encode(byteArray,Base64.DEFAULT));
					//保存头像
					SharedPreferences.Editor editor=sp.edit();
					editor.putString("image_header",imageString);
					// commit writes the preferences synchronously, so the new avatar is stored
					// before this method returns.
					editor.commit();
				}

			}
				break;
			// A cancelled capture leaves no photo, so only RESULT_OK goes on to crop().
			case CAMERA_WITH_DATA:
				// 照相机程序返回的,再次调用图片剪辑程序去修剪图片
				if (resultCode == Activity.RESULT_OK)
					crop(Uri.fromFile(mCurrentPhotoFile));

				break;
			}

		}

		private void crop(Uri uri) {
			// 裁剪图片意图
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("outputFormat", "JPEG");
			intent.putExtra("noFaceDetection", true); // no face detection
			intent.putExtra("return-data", true);
			// 开启裁剪：打开指定照片的截图，然后返回数据
			startActivityForResult(intent, CAMERA_CROP_DATA);
		}


		public void initPhotoDir(){
			String photo_dir2 = AbFileUtil.getImageDownloadDir(getActivity());
			// With no usable image directory, the user only sees a toast, and PHOTO_DIR is not
			// changed.
			if(AbStrUtil.isEmpty(photo_dir2)){
				AbToastUtil.showToast(getActivity(),"存储卡不存在");
			}else{
				PHOTO_DIR = new File(photo_dir2);
			}
		}
		/**
		 * 
		 * 从照相机获取图片
		 */
		private void doPickPhotoAction() {
			//判断是否有SD卡
			String status = Environment.getExternalStorageState();
			// The camera is started only when external storage is mounted; otherwise a toast is
			// shown and no intent is sent.
			if (status.equals(Environment.MEDIA_MOUNTED)) {//判断SD卡是否可用
				doTakePhoto();
			}else{
				AbToastUtil.showToast(getActivity(),"没有可用的存储卡");
			}
		}
}
