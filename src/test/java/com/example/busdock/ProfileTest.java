/*
 * Covers the profile screens. AboutUsActivity's title is checked, and MyProfileActivity must show
 * the logged-in account and an avatar stored as Base64 PNG in the "myheader" preferences.
 * ModifyDataActivity, filled from a Person extra, must save, cancel, and refuse bad input with
 * toasts.
 */
package com.example.busdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.EditText;

import com.example.entity.Person;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * 关于我们、我的资料、修改资料
 */
public class ProfileTest extends AppTestBase {

	@Test
	public void aboutUsFromThePersonTab() {
		AboutUsActivity a = (AboutUsActivity) fromPersonTab(loginAs(DRIVER), R.id.aboutlayout);
		assertEquals("关于我们", title(a));
	}

	@Test
	public void myProfileShowsTheAccountAndTheSavedAvatar() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The avatar is a 7×5 bitmap, so the profile check can go by size: the screen must decode
		// exactly this image.
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The avatar is stored before login, so the profile screen finds it when it opens.
		context().getSharedPreferences("myheader", 0).edit()
				.putString("image_header", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).commit();
		MyProfileActivity p = (MyProfileActivity) fromPersonTab(loginAs(DRIVER), R.id.myprofilelayout);
		assertEquals("我的资料", title(p));
		assertEquals("王建国", text(p, R.id.edit_name));
		assertEquals(DRIVER, text(p, R.id.edit_phone));
		assertEquals("南京市玄武区中山路18号", text(p, R.id.edit_address));
		Bitmap avatar = shown(p, R.id.image_mp_header);
		assertEquals(7, avatar.getWidth());
		assertEquals(5, avatar.getHeight());
	}

	private ModifyDataActivity modify() {
		Intent intent = new Intent(context(), ModifyDataActivity.class);
		intent.putExtra("person", new Person("王建国", DRIVER, null, "南京市玄武区中山路18号"));
		return (ModifyDataActivity) start(intent);
	}

	@Test
	public void modifyDataFilledFromTheIntentSavesAndCancels() {
		ModifyDataActivity m = modify();
		assertEquals("王建国", text(m, R.id.edit_name));
		assertEquals(DRIVER, text(m, R.id.edit_phone));
		assertEquals("南京市玄武区中山路18号", text(m, R.id.edit_address));
		setText(m, R.id.edit_address, "南京市秦淮区");
		click(m, R.id.btn_ok);
		// A valid save shows the success toast and closes the screen.
		assertEquals("资料修改成功", waitToast());
		assertTrue(m.isFinishing());
		ModifyDataActivity m2 = modify();
		click(m2, R.id.btn_cancel);
		assertTrue(m2.isFinishing());
	}

	@Test
	public void badPhoneAndBlankFieldsAreRefused() {
		ModifyDataActivity m = modify();
		EditText phone = (EditText) m.findViewById(R.id.edit_phone);
		phone.requestFocus();
		// The phone is checked when the field loses focus. This number is refused, the field is
		// cleared, and its hint changes.
		phone.setText("12812345678");
		m.findViewById(R.id.edit_name).requestFocus();
		assertEquals("手机格式有误", waitToast());
		assertEquals("", phone.getText().toString());
		assertEquals("请重新填写", phone.getHint().toString());

		// A ten-digit number is also refused on save.
		setText(m, R.id.edit_phone, "1381234567");
		click(m, R.id.btn_ok);
		assertEquals("手机格式有误", waitToast());
		setText(m, R.id.edit_phone, DRIVER);
		// A name of a single space counts as empty.
		setText(m, R.id.edit_name, " ");
		click(m, R.id.btn_ok);
		assertEquals("车主姓名不能为空", waitToast());
		setText(m, R.id.edit_name, "王建国");
		setText(m, R.id.edit_address, "");
		click(m, R.id.btn_ok);
		assertEquals("联系地址不能为空", waitToast());
		// None of the refused saves closed the screen.
		assertFalse(m.isFinishing());
	}
}
