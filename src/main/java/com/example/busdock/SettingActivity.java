/*
 * Settings screen with three rows routed through btnClick: change password opens
 * ChangePswActivity, while clear cache and log out each show a confirmation dialog built from an
 * inflated layout. Confirming clear cache empties the image download directory and the app cache
 * directory through the recursive deleteContents, keeping the directories themselves. Confirming
 * log out removes the saved password and login flag from the myShare preferences and restarts
 * Login in a fresh task. The cancel button of either dialog only removes the dialog.
 */
package com.example.busdock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.example.busdock.util.InitTitleBar;

import java.io.File;

/**
 * 设置界面：修改密码、清除缓存、退出登录
 */
public class SettingActivity extends AbActivity {

	//修改密码
	@AbIocView(id = R.id.changepwdlayout, click = "btnClick")
	private RelativeLayout changepwdlayout;

	//清除缓存
	@AbIocView(id = R.id.cleanlayout, click = "btnClick")
	private RelativeLayout cleanlayout;

	//退出登录
	@AbIocView(id = R.id.exitlayout, click = "btnClick")
	private RelativeLayout exitlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.setting);
		//设置标题
		InitTitleBar.setTitleBar(this, "设置", 20, R.drawable.back_n_2, -1);
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.changepwdlayout:
			startActivity(new Intent(SettingActivity.this, ChangePswActivity.class));
			break;
		case R.id.cleanlayout:
			showCleanDialog();
			break;
		case R.id.exitlayout:
			showExitDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 清除缓存对话框
	 */
	private void showCleanDialog() {
		View mView = mInflater.inflate(R.layout.cleandialog, null);
		AbDialogUtil.showDialog(mView);
		Button btn_yesclean = (Button) mView.findViewById(R.id.btn_yesclean);
		Button btn_noclean = (Button) mView.findViewById(R.id.btn_noclean);
		btn_yesclean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 图片目录（头像、证件、车辆照片的拍照和裁剪文件）和应用缓存目录，只删里面的文件，目录保留
				String imageDir = AbFileUtil.getImageDownloadDir(SettingActivity.this);
				// When the image directory comes back empty, only the app cache directory is
				// cleared.
				if (!AbStrUtil.isEmpty(imageDir)) {
					deleteContents(new File(imageDir));
				}
				deleteContents(getCacheDir());
				AbDialogUtil.removeDialog(SettingActivity.this);
				AbToastUtil.showToast(SettingActivity.this, "缓存已清除");
			}
		});
		btn_noclean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(SettingActivity.this);
			}
		});
	}

	/**
	 * 删除目录里的所有文件和子目录
	 */
	private void deleteContents(File dir) {
		// listFiles gives null for a path that is missing or not a directory, which also ends the
		// recursion.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// A subdirectory is emptied first because File.delete cannot remove a directory that
			// still has entries; delete's result is not checked, so an entry that cannot be
			// removed is passed over.
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}

	/**
	 * 退出登录对话框
	 */
	private void showExitDialog() {
		View mView = mInflater.inflate(R.layout.exitdialog, null);
		AbDialogUtil.showDialog(mView);
		View layout_exit = mView.findViewById(R.id.layout_exit);
		View layout_close = mView.findViewById(R.id.layout_close);
		layout_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删掉保存的密码和登录标志，登录界面就不会自动登录；手机号留着
				SharedPreferences.Editor editor = getSharedPreferences("myShare", MODE_PRIVATE).edit();
				editor.remove("password");
				editor.remove("loginFlag");
				// commit writes synchronously, so both keys are gone before Login starts and reads
				// the preferences.
				editor.commit();
				AbDialogUtil.removeDialog(SettingActivity.this);
				// 清空任务栈，回到登录界面
				Intent intent = new Intent(SettingActivity.this, Login.class);
				// NEW_TASK with CLEAR_TASK drops every activity in the current task, so Back from
				// Login cannot return to the logged-in screens.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
		layout_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(SettingActivity.this);
			}
		});
	}
}
