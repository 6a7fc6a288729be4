/*
 * Reads its colours, sizes, max, text switch and style once from the XML attributes, then draws
 * everything in onDraw from the current progress. setProgress clamps the value and posts a redraw,
 * so it can be called from any thread.
 */
package com.rensara.wallet.oneplus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.rensara.wallet.oneplus.R;

/**
 * A round progress bar: a ring, the arc done over it, and the percentage inside when
 * textIsDisplayable; style 0 draws the arc as a stroke, 1 fills it.
 */
public class ProgressBarRound extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;
	private int progress;

	public ProgressBarRound(Context context) {
		this(context, null);
	}

	public ProgressBarRound(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBarRound);
		roundColor = a.getColor(R.styleable.ProgressBarRound_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.ProgressBarRound_roundProgressColor, Color.rgb(0x1E, 0x88, 0xE5));
		// The defaults are raw pixels: 5 for the ring and 15 for the text when no attribute is
		// given.
		roundWidth = a.getDimension(R.styleable.ProgressBarRound_roundWidth, 5);
		textColor = a.getColor(R.styleable.ProgressBarRound_textColor, Color.rgb(0x1E, 0x88, 0xE5));
		textSize = a.getDimension(R.styleable.ProgressBarRound_textSize, 15);
		max = a.getInteger(R.styleable.ProgressBarRound_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.ProgressBarRound_textIsDisplayable, true);
		style = a.getInt(R.styleable.ProgressBarRound_style, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The width alone sets both the centre and the radius, so the ring is drawn in a square
		// the size of the width; width 200 with roundWidth 5 gives centre 100 and radius 97.5,
		// which keeps the stroke inside the view.
		float centre = getWidth() / 2f;
		float radius = centre - roundWidth / 2;
		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		paint.setColor(roundProgressColor);
		paint.setStyle(style == 0 ? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		// Starts at the top, -90 degrees, and sweeps clockwise, so progress 25 of 100 sweeps 90
		// degrees; with style 1 the arc joins the centre and is filled as a sector.
		canvas.drawArc(oval, -90, 360f * progress / max, style != 0, paint);

		if (textIsDisplayable) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// Truncated, so progress 2 of 3 shows "66%".
			String percent = (int) (100f * progress / max) + "%";
			// Centred horizontally by the measured text width; adding half the text size to the
			// baseline roughly centres the text vertically.
			canvas.drawText(percent, centre - paint.measureText(percent) / 2, centre + textSize / 2, paint);
		}
	}

	public synchronized void setMax(int max) {
		// Zero or negative values are ignored and the old max is kept.
		if (max > 0) {
			this.max = max;
		}
	}

	public synchronized void setProgress(int progress) {
		// Clamped to 0..max: with max 100, 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}
}
