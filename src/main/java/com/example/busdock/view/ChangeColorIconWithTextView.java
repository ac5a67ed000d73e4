/*
 * Bottom tab view that draws an icon above a text label and blends both from gray toward a
 * highlight color by a selection level from 0 to 1. The constructor reads the icon, color, text
 * and text size from XML attributes and measures the text once; onMeasure fits a square icon rect
 * above the text; onDraw draws the plain icon, then a tinted copy whose alpha follows the level,
 * then the label in gray and in the color with complementary alphas. setIconAlpha stores the level
 * and requests a redraw.
 */
package com.example.busdock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.example.busdock.R;

/**
 * 底部标签：图标加文字，按透明度在灰色与主题色之间渐变
 */
public class ChangeColorIconWithTextView extends View {
	private Bitmap mIconBitmap;// 图标
	private int mColor = 0xFFFF8E09;// 选中的颜色
	private String mText = "";// 文字
	private int mTextSize;// 文字大小
	private float mAlpha = 0f;// 选中程度 0~1

	private Rect mIconRect = new Rect();
	private Rect mTextBound = new Rect();
	private Paint mTextPaint;

	public ChangeColorIconWithTextView(Context context) {
		this(context, null);
	}

	public ChangeColorIconWithTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 12sp in pixels, kept as the text size when the XML gives none.
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				12, getResources().getDisplayMetrics());
		// 读取自定义属性
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorIconView);
		// The cast requires a bitmap drawable in the icon attribute; any other drawable type
		// throws ClassCastException.
		BitmapDrawable icon = (BitmapDrawable) a.getDrawable(R.styleable.ChangeColorIconView_icon);
		if (icon != null) {
			mIconBitmap = icon.getBitmap();
		}
		mColor = a.getColor(R.styleable.ChangeColorIconView_color, mColor);
		if (a.getString(R.styleable.ChangeColorIconView_text) != null) {
			mText = a.getString(R.styleable.ChangeColorIconView_text);
		}
		mTextSize = a.getDimensionPixelSize(R.styleable.ChangeColorIconView_text_size, mTextSize);
		a.recycle();

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(mTextSize);
		// Bounds are measured once here, so the label and its size are fixed after construction.
		mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 图标为正方形，放在文字上方居中
		int iconWidth = Math.min(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
				getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - mTextBound.height());
		iconWidth = Math.max(iconWidth, 0);
		int left = (getMeasuredWidth() - iconWidth) / 2;
		int top = (getMeasuredHeight() - mTextBound.height() - iconWidth) / 2;
		mIconRect.set(left, top, left + iconWidth, top + iconWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// ceil makes any nonzero level visible: 0.01 gives ceil(2.55) = 3.
		int alpha = (int) Math.ceil(255 * mAlpha);
		if (mIconBitmap != null && !mIconRect.isEmpty()) {
			// 原图标
			canvas.drawBitmap(mIconBitmap, null, mIconRect, null);
			// 按图标形状叠加主题色
			if (alpha > 0) {
				// tintIcon builds a new bitmap the size of the icon rect on every draw while the
				// level is above 0.
				canvas.drawBitmap(tintIcon(alpha), mIconRect.left, mIconRect.top, null);
			}
		}
		// 文字：灰色渐隐，主题色渐显
		int x = getMeasuredWidth() / 2 - mTextBound.width() / 2;
		// y is the text baseline, one text height below the icon.
		int y = mIconRect.bottom + mTextBound.height();
		mTextPaint.setColor(Color.GRAY);
		// The two passes use alphas summing to 255; level 0.5 gives 128 for the color and 127 for
		// gray.
		mTextPaint.setAlpha(255 - alpha);
		canvas.drawText(mText, x, y, mTextPaint);
		mTextPaint.setColor(mColor);
		mTextPaint.setAlpha(alpha);
		canvas.drawText(mText, x, y, mTextPaint);
	}

	/**
	 * 生成着色后的图标
	 */
	private Bitmap tintIcon(int alpha) {
		Bitmap bitmap = Bitmap.createBitmap(mIconRect.width(), mIconRect.height(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(mColor);
		paint.setAlpha(alpha);
		canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
		// 只保留图标不透明的部分
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Full alpha for the mask so it does not weaken the fill, which already carries the
		// level's alpha.
		paint.setAlpha(255);
		canvas.drawBitmap(mIconBitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
		return bitmap;
	}

	/**
	 * 设置选中程度，1 为完全选中，0 为未选中
	 */
	public void setIconAlpha(float alpha) {
		mAlpha = alpha;
		invalidate();
	}
}
