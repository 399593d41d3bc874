/*
 * Draws a sign-in progress strip: a home image and a "signed in" hint at the left, then dayCount
 * day icons starting 54 dp in. The first signedCount icons use the signed image, and all are
 * joined by short lines and labelled "1 day", "2 days" and so on. onLayout builds the paints,
 * loads the three images and works out itemGap from the measured width. onDraw uses all of these,
 * so drawing relies on a layout pass having run first.
 */
package um.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.unblock.proxy.unlimitedvpn.R;

import um.util.DensityUtil;

public class SignView extends View {
	
	private Context context;
	private int lineColor;
	private int dayCount;
	private int signedCount;
	private int itemGap;
	public static final int gapPx = DensityUtil.dpToPx(4);//unit:px
	private Paint bitmapPaint;
	private Paint linePaint;
	private Paint dayPaint;
	private Paint hintPaint;
	private Bitmap signedBitmap;
	private Bitmap unsignedBitmap;
	private Bitmap homeBitmap;

	public SignView(Context context, int dayCount, int signedCount, int lineColor) {
		this(context, null, dayCount, signedCount, lineColor);
	}
	
	public SignView(Context context, AttributeSet attrs, int dayCount, int signedCount, int lineColor) {
		this(context, attrs, 0, dayCount, signedCount, lineColor);
	}

	public SignView(Context context, AttributeSet attrs, int defStyle, int dayCount, int signedCount, int lineColor) {
		super(context, attrs, defStyle);
		this.context = context;
		this.dayCount = dayCount;
		this.signedCount = signedCount;
		this.lineColor = lineColor;
		init();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		int width = getMeasuredWidth();
		
		bitmapPaint = new Paint();
		linePaint = new Paint();
		dayPaint = new Paint();
		hintPaint = new Paint();
		linePaint.setColor(lineColor);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(DensityUtil.dpToPx(1));
		linePaint.setAntiAlias(true);
		dayPaint.setColor(Color.parseColor("#333333"));
		dayPaint.setTextSize(DensityUtil.spToPx(11));
		hintPaint.setColor(Color.parseColor("#333333"));
		hintPaint.setTextSize(DensityUtil.spToPx(8));
		// Each drawable is cast to BitmapDrawable, so each of these resources must be a plain
		// bitmap image.
		signedBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_sign)).getBitmap();
		unsignedBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_unsign)).getBitmap();
		homeBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_sign_home_image)).getBitmap();
		// Spreads leftover width evenly over the dayCount - 1 gaps between icons; with one day
		// there is no gap to spread over, and a narrow view gives a negative gap.
		itemGap = (width - dayCount * unsignedBitmap.getWidth() - gapPx * (dayCount * 2 + 1) - DensityUtil.dpToPx(54)) / Math.max(dayCount - 1, 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(homeBitmap, gapPx * 2, 0, bitmapPaint);
		canvas.drawText(context.getString(R.string.signed_in), 0, (signedBitmap.getHeight() + gapPx * 3), hintPaint);
		for (int i = 0; i < dayCount; i++) {
			if (i < signedCount) {
				// Icon i starts at gapPx + pitch × i + 54 dp, where pitch = icon width + 2 × gapPx
				// + itemGap. For example, with a 60 px icon, gapPx 12, 54 dp = 162 px, 7 days and
				// width 1080: itemGap = (1080 − 420 − 180 − 162) / 6 = 53, pitch = 137, and icon 1
				// starts at 311.
				canvas.drawBitmap(signedBitmap, gapPx + (signedBitmap.getWidth() + gapPx * 2 + itemGap) * i + DensityUtil.dpToPx(54), 0, bitmapPaint);
			} else {
				canvas.drawBitmap(unsignedBitmap, gapPx + (signedBitmap.getWidth() + gapPx * 2 + itemGap) * i + DensityUtil.dpToPx(54), 0, bitmapPaint);
			}
			
			if (i < dayCount - 1) {
				// The line runs from gapPx past icon i to gapPx before icon i + 1, so its length
				// equals itemGap.
				float startX = gapPx + (signedBitmap.getWidth() + gapPx * 2 + itemGap) * i + signedBitmap.getWidth() + gapPx + DensityUtil.dpToPx(54);
				float startY = (signedBitmap.getHeight() - DensityUtil.dpToPx(1)) / 2;
				float endX = gapPx * (i * 2 + 1) + itemGap * i + signedBitmap.getWidth() * (i + 1) + itemGap + gapPx + DensityUtil.dpToPx(54);
				float endY = (signedBitmap.getHeight() - DensityUtil.dpToPx(1)) / 2;
				canvas.drawLine(startX, startY, endX, endY, linePaint);
			}
			
			String hint = " days";
			// Only the first label is singular: "1 day", then "2 days", "3 days".
			if (i == 0) {
				hint = " day";
			}
			
			// Labels start gapPx left of the first icon and 2 × gapPx left of each later one. They
			// share the hint's baseline, icon height + 3 × gapPx down.
			canvas.drawText((i + 1) + hint, (signedBitmap.getWidth() + gapPx * 2 + itemGap) * i + DensityUtil.dpToPx(54) - (i == 0 ? 0 : gapPx), (signedBitmap.getHeight() + gapPx * 3), dayPaint);
		}
	}

	private void init() {
	
	}
}
