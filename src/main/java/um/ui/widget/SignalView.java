/*
 * Draws four vertical signal bars of rising height, filling the first level bars with the
 * activeColor color resource and painting the rest transparent.
 */
package um.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.unblock.proxy.unlimitedvpn.R;

import um.util.DensityUtil;

public class SignalView extends View {
	
	private Context context;
	/**
	 * Holds a color resource id, not a color value; onDraw resolves it through the resources on
	 * every draw.
	 */
	private int activeColor = R.color.blue_2e;
	private int level;
	private Paint barPaint;
	private int barCount;

	public SignalView(Context context, int level) {
		this(context, null, level);
	}
	
	public SignalView(Context context, int level, int activeColor) {
		this(context, null, level, activeColor);
	}
	
	public SignalView(Context context, AttributeSet attrs, int level) {
		this(context, attrs, level, R.color.blue_2e);
	}

	public SignalView(Context context, AttributeSet attrs, int level, int activeColor) {
		super(context, attrs);
		this.context = context;
		this.level = level;
		this.activeColor = activeColor;
		init();
	}
	
	private void init() {
		barPaint = new Paint();
		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setStrokeWidth(DensityUtil.dpToPx(3));
		barCount = 4;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < barCount; i++) {
			// A level of 0 leaves every bar transparent; 4 or more fills all of them.
			if (i < level) {
				barPaint.setColor(context.getResources().getColor(activeColor));
			} else {
				barPaint.setColor(context.getResources().getColor(R.color.transparent));
			}
			// Bar i sits at x = 3 dp × i + 2 dp × (i + 1), that is 2, 7, 12 and 17 dp. It runs
			// from 14 dp × (3 − i) / 4 down to 14 dp, so the heights are 3.5, 7, 10.5 and 14 dp.
			canvas.drawLine(DensityUtil.dpToPx(3) * i + DensityUtil.dpToPx(2) * (i + 1), DensityUtil.dpToPx(14) * (barCount - (i + 1)) * 1f / barCount, DensityUtil.dpToPx(3) * i + DensityUtil.dpToPx(2) * (i + 1), DensityUtil.dpToPx(14), barPaint);
		}
	}
}
