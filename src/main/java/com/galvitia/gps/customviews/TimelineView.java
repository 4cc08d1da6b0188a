package com.galvitia.gps.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One row of a vertical timeline: a marker in the middle with a line above and below it. The
 * first row has no line above, the last none below, and a single row neither.
 */
public class TimelineView extends View {

	public static final int NORMAL = 0;
	public static final int START = 1;
	public static final int END = 2;
	public static final int ONLY_ONE = 3;

	private Drawable marker;
	private boolean lineAbove = true;
	private boolean lineBelow = true;
	private final Paint linePaint = new Paint();

	public TimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xff9e9e9e);
		linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public static int getTimeLineViewType(int position, int count) {
		if (count == 1) return ONLY_ONE;
		if (position == 0) return START;
		if (position == count - 1) return END;
		return NORMAL;
	}

	public void initLine(int type) {
		lineAbove = type == NORMAL || type == END;
		lineBelow = type == NORMAL || type == START;
		invalidate();
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		int radius = (int) (Math.min(getWidth(), getHeight()) / 4f);
		if (lineAbove) canvas.drawLine(x, 0, x, y - radius, linePaint);
		if (lineBelow) canvas.drawLine(x, y + radius, x, getHeight(), linePaint);
		if (marker != null) {
			marker.setBounds((int) x - radius, (int) y - radius, (int) x + radius, (int) y + radius);
			marker.draw(canvas);
		}
	}
}
