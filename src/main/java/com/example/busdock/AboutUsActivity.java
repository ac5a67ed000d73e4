/*
 * Shows a static about-us screen: loads the aboutus layout through the AbActivity base and sets a
 * titled bar with a back icon.
 */
package com.example.busdock;

import android.os.Bundle;

import com.ab.activity.AbActivity;
import com.example.busdock.util.InitTitleBar;

public class AboutUsActivity extends AbActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载布局文件
		setAbContentView(R.layout.aboutus);

		InitTitleBar.setTitleBar(AboutUsActivity.this, "关于我们", 20,
				R.drawable.back_n_2, -1);
	}
}
