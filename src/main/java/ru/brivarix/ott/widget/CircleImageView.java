package ru.brivarix.ott.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import ru.brivarix.ott.R;

/**
 * Round logo of the packet list: the bitmap is scaled to fill the view and drawn clipped to a
 * circle. Marks: a ring in the main colour for a subscribed packet, a grey veil for an archived
 * one and a small green dot at the lower right for a public one.
 */
public class CircleImageView extends AppCompatImageView {
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint veilPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private final float ringWidth;
	private boolean subscribed;
	private boolean archived;
	private boolean isPublic;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 2 dp in pixels: 4 px at density 2.0.
		ringWidth = 2 * context.getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(ringWidth);
		ringPaint.setColor(context.getResources().getColor(R.color.main_color));
		// Alpha 150 of 255, about 59 % cover over the logo.
		veilPaint.setColor(Color.argb(150, 34, 34, 34));
		dotPaint.setColor(Color.rgb(76, 175, 80));
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
		invalidate();
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
		invalidate();
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn before layout or when padding takes the whole view.
		if (width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2;
		float cy = getPaddingTop() + height / 2;
		float radius = Math.min(width, height) / 2;
		// The image sits inside the ring's width, so the ring never covers it.
		float imageRadius = radius - ringWidth;

		Drawable drawable = getDrawable();
		// Only a BitmapDrawable is drawn: super.onDraw is never called, so any other drawable
		// shows nothing.
		Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			// centre crop: the shorter side of the bitmap fills the circle's diameter
			float scale = 2 * imageRadius / Math.min(bitmap.getWidth(), bitmap.getHeight());
			// Example: a 100×60 bitmap with imageRadius 40 scales by 80/60 ≈ 1.33; the circle then
			// cuts off the 133 px width at the sides.
			shaderMatrix.setScale(scale, scale);
			// Centres the scaled bitmap on (cx, cy).
			shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(shaderMatrix);
			bitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, imageRadius, bitmapPaint);
		}
		// Drawing order: veil over the image, ring over the veil, dot last on top.
		if (archived) {
			canvas.drawCircle(cx, cy, imageRadius, veilPaint);
		}
		if (subscribed) {
			// A stroke is centred on its path, so radius − ringWidth/2 keeps the ring inside
			// radius and flush with the image's edge.
			canvas.drawCircle(cx, cy, radius - ringWidth / 2, ringPaint);
		}
		if (isPublic) {
			// Dot radius is a fifth of the circle's; its centre lies 0.7 × √2 ≈ 0.99 radius from
			// the middle, so it sits on the rim.
			float dot = radius / 5;
			canvas.drawCircle(cx + radius * 0.7f, cy + radius * 0.7f, dot, dotPaint);
		}
	}
}
