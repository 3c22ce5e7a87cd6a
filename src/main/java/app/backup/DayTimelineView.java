package app.backup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A day drawn as one bar of {@code hours} hours: color1 the bar, color2 the from-to period,
 * color3 the hour marks every
 * {@code step} hours, textColor the hour labels above the bar when {@code labels} is true.
 */
public class DayTimelineView extends View {
	private final int viewWidth, viewHeight;
	private final int fromMinute, toMinute, step, hours;
	private final boolean labels;
	private final Paint barPaint = new Paint(), periodPaint = new Paint(), markPaint = new Paint(),
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DayTimelineView(Context context, int width, int height, int color1, int color2, int color3,
			int textColor, int fromHour, int fromMin, int toHour, int toMin, int step, int hours, boolean labels) {
		super(context);
		this.viewWidth = width;
		this.viewHeight = height;
		// Minutes since midnight, so 7:30 gives 450.
		this.fromMinute = fromHour * 60 + fromMin;
		this.toMinute = toHour * 60 + toMin;
		this.step = step;
		this.hours = hours;
		this.labels = labels;
		barPaint.setColor(color1);
		periodPaint.setColor(color2);
		markPaint.setColor(color3);
		// At least one pixel wide. For example, a width of 800 gives 2.
		markPaint.setStrokeWidth(Math.max(1f, width / 400f));
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Labels take the upper half, the bar the lower half.
		textPaint.setTextSize(labels ? height / 2f * 0.8f : 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the requested size within what the parent allows.
		setMeasuredDimension(resolveSize(viewWidth, widthMeasureSpec), resolveSize(viewHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// Half the width of the last label on each side, so the labels at 0 and at hours stay
		// inside the view.
		float pad = labels ? textPaint.measureText(String.valueOf(hours)) / 2 : 0;
		float left = pad, right = w - pad, barTop = labels ? h / 2 : 0;
		// For example, 24 hours across 720 px gives 0.5 px per minute.
		float span = hours * 60f, perMin = (right - left) / span;
		canvas.drawRect(left, barTop, right, h, barPaint);
		// Filled only when it ends after it starts, as DayPeriodStore.isActiveNow counts it.
		if (fromMinute < toMinute)
			canvas.drawRect(left + Math.min(fromMinute, span) * perMin, barTop, left + Math.min(toMinute, span) * perMin, h, periodPaint);
		// A step of 0 or less would never advance the loop below, so no marks or labels are drawn.
		if (step <= 0) return;
		// Labels go on every mark, or on every n-th mark when the widest label would not fit.
		float stepWidth = step * 60 * perMin;
		// For example, a 30 px label with marks 20 px apart gives every = 2, so every other mark
		// is labelled.
		int every = Math.max(1, (int) Math.ceil(textPaint.measureText(hours + " ") / stepWidth));
		for (int hr = 0, n = 0; hr <= hours; hr += step, n++) {
			float x = left + hr * 60 * perMin;
			// Marks cover the top third of the bar.
			canvas.drawLine(x, barTop, x, barTop + (h - barTop) / 3, markPaint);
			if (labels && n % every == 0)
				canvas.drawText(String.valueOf(hr), x, barTop - textPaint.descent() - h / 20, textPaint);
		}
	}
}
