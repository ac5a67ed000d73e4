/*
 * Styles an AbActivity's title bar in one static call: the title text, an optional logo, the
 * colour, size and bold face of the title text button, and an optional right-side view inflated
 * from a layout id. Both setTitleBar overloads treat -1 as "none" for the logo and for the right
 * view. The five-argument form uses white text on an orange bar of height 96. The six-argument
 * form uses black text on a white title background with the caller's Typeface.
 */
package com.example.busdock.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.example.busdock.R;

public class InitTitleBar {
    public static Button btn;

    /**
     * @param ac
     * @param titleText 标题名称
     * @param textSize title字体大小
     * @param titleLogo title图片 ，参数为-1时表示无图片
     * @param rightView 右侧布局，参数为-1时表示无
     */
    public static void setTitleBar(AbActivity ac, String titleText,
                                   int textSize, int titleLogo, int rightView) {
        // 获取TitleBar对象
        AbTitleBar mAbTitleBar = ac.getTitleBar();
        mAbTitleBar.setTitleText(titleText);
        // titleLogo is a resource id, and -1 skips setLogo so any existing logo stays in place.
        if (titleLogo != -1) {
            mAbTitleBar.setLogo(titleLogo);
        }
        Button btn = mAbTitleBar.getTitleTextButton();
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(textSize);
        btn.getPaint().setFakeBoldText(true); // 字体加粗
        // 加载自定义的view
        if (rightView != -1) {
            // The title bar's existing right views are cleared before the new view is added.
            mAbTitleBar.clearRightView();
            // Inflating with a null root means the layout_ attributes on the layout's root element
            // are not applied from a parent.
            View rightViewAdd = ac.mInflater.inflate(rightView, null);
            mAbTitleBar.addRightView(rightViewAdd);
            // The left margin of 20 is set only when a right view is added, so without one the
            // title keeps its earlier margin.
            mAbTitleBar.setTitleTextMargin(20, 0, 0, 0);
        }
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);     //标题居中
        mAbTitleBar.setTitleBarBackgroundColor(Color.rgb(255,142,9));
        mAbTitleBar.setTitleBarHeight(96);
    }
    public static void startDestActivity(Activity mAc){
    }

    /**
     * Unlike the five-argument form, this form sets neither the bar's background colour nor its
     * height, so those keep whatever values the title bar already has.
     */
    public static void setTitleBar(AbActivity ac, String titleText,
                                   int textSize, int titleLogo, int rightView, Typeface type) {
        // 获取TitleBar对象
        AbTitleBar mAbTitleBar = ac.getTitleBar();
        mAbTitleBar.setTitleText(titleText);
        if (titleLogo != -1) {
            mAbTitleBar.setLogo(titleLogo);
        }
        mAbTitleBar
                .setTitleTextBackgroundResource(R.color.white);

        Button btn = mAbTitleBar.getTitleTextButton();
        btn.setTextColor(Color.BLACK);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.RIGHT);
        btn.setTextSize(textSize);
        btn.getPaint().setFakeBoldText(true); // 字体加粗
        // The caller's Typeface is applied after the fake-bold flag is set on the paint.
        btn.setTypeface(type);
        // 加载自定义的view
        if (rightView != -1) {
            mAbTitleBar.clearRightView();
            View rightViewAdd = ac.mInflater.inflate(rightView, null);
            mAbTitleBar.addRightView(rightViewAdd);
        }
    }

}
