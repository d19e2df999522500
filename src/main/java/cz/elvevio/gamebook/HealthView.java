/*
 * ImageView that paints a health bar: a full-width red rectangle with a green rectangle over it
 * whose width is health/maxHealth of the view, then the text "health/maxHealth" centred. The
 * view's own image is drawn last, on top. The setters only store values, so a new value appears on
 * the next draw.
 */
package cz.elvevio.gamebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import cz.elvevio.androidTest.R;

class HealthView extends ImageView {

	Paint greenPaint;
	Paint redPaint;
	Paint textPaint;
	Rect greenRect;
	Rect redRect;
	/**
	 * Both start at 1 so onDraw divides by a nonzero value before the setters run; a maxHealth of
	 * 0 would throw ArithmeticException.
	 */
	int health = 1;
	int maxHealth = 1;

	public HealthView(Context context) {
		super(context);
		init();
	}

	public HealthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HealthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		this.greenPaint = new Paint();
		greenPaint.setARGB(255, 0, 255, 0);
		this.redPaint = new Paint();
		redPaint.setARGB(255, 255, 0, 0);
		this.textPaint = new Paint();
		textPaint.setARGB(255, 0, 0, 0);
		textPaint.setTextSize(getResources().getDimension(
				R.dimen.fight_hp_font_size));
		textPaint.setAntiAlias(true);
		this.greenRect = new Rect();
		this.redRect = new Rect();
	}

	public void setHealth(int value) {
		this.health = value;
	}

	public void setMaxHealth(int value) {
		this.maxHealth = value;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Multiplying before dividing keeps integer precision: width 200, health 30 and max 40
		// give 200*30/40 = 150 px, whereas 30/40 first would give 0.
		greenRect.set(0, 0, this.getWidth() * health / maxHealth, getHeight());
		redRect.set(0, 0, this.getWidth(), getHeight());
		canvas.drawRect(redRect, redPaint);
		canvas.drawRect(greenRect, greenPaint);
		String s = "" + health + "/" + maxHealth;
		float w = textPaint.measureText(s);
		float h = textPaint.ascent(); // this is a negative number

		// Because ascent is negative, (height - ascent)/2 drops the baseline half a text height
		// below centre: height 40 and ascent -20 give a baseline of 30.
		canvas.drawText(s, (this.getWidth() - w) / 2f,
				(getHeight() - h) / 2f, textPaint);
		// Called after the bar, so any image set on the view is drawn over it.
		super.onDraw(canvas);
	}
}
