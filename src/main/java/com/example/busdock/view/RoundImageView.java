/*
 * Image view that draws its bitmap as a center-cropped circle with up to two optional border
 * rings, each mBorderThickness wide. Border width and colors come from XML attributes; a color of
 * 0 skips that ring and reserves no space for it. A drawable that is not a BitmapDrawable, or a
 * view with zero width or height, falls back to normal ImageView drawing.
 */
package com.example.busdock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.busdock.R;

/**
 * 圆形图片，可带内外两圈边框（用于头像）
 */
public class RoundImageView extends ImageView {
	private int mBorderThickness = 0;// 边框宽度
	private int mBorderInsideColor = 0;// 内圈颜色，0 为不画
	private int mBorderOutsideColor = 0;// 外圈颜色，0 为不画
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		// Example: 100×100 view, thickness 4, both colors set: radius 50, rings 2, image radius
		// 42; the inner ring is stroked at 44 and the outer at 48, so they meet at 46 without
		// overlap.
		int rings = (mBorderInsideColor != 0 ? 1 : 0) + (mBorderOutsideColor != 0 ? 1 : 0);
		float inner = radius - rings * mBorderThickness;

		// 图片按比例铺满圆形
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// The larger scale makes the bitmap cover the circle's 2*inner square, cropping the longer
		// side, and the translate centers it; a 200×100 bitmap with inner 42 gets max(0.42, 0.84)
		// = 0.84 and is drawn 168×84.
		float scale = Math.max(2 * inner / bitmap.getWidth(), 2 * inner / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(matrix);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, inner, mPaint);
		// The paint is shared across draws, so the shader is cleared for the plain-color rings
		// below.
		mPaint.setShader(null);

		// 边框：内圈紧贴图片，外圈在最外面
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderThickness);
		if (mBorderInsideColor != 0) {
			mPaint.setColor(mBorderInsideColor);
			canvas.drawCircle(cx, cy, inner + mBorderThickness / 2f, mPaint);
		}
		if (mBorderOutsideColor != 0) {
			mPaint.setColor(mBorderOutsideColor);
			canvas.drawCircle(cx, cy, radius - mBorderThickness / 2f, mPaint);
		}
	}
}
