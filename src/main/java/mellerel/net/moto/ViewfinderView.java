/*
 * Draws over the preview in a single onDraw. It draws the last decoded frame at the top left when
 * one is set and not recycled, a cross at half the width and a quarter of the height, and the
 * result rectangle when one is set. The three setters only replace that state and call invalidate,
 * so the change shows on the next draw.
 */
package mellerel.net.moto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of the video preview. It marks the point at the upper centre where a line is read, and
 * shows the last decoded frame and the rectangle of the recognised text.
 */
public final class ViewfinderView extends View
{
	private final Paint mPaint = new Paint();
	private Bitmap mResultBitmap = null;
	private Rect mResultRect = null;

	public ViewfinderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Stroke style, 2 pixels wide, so the rectangle is only an outline and the text under it
		// stays visible.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// The isRecycled check keeps a bitmap that has already been recycled from being drawn.
		if (mResultBitmap != null && !mResultBitmap.isRecycled())
			canvas.drawBitmap(mResultBitmap, 0, 0, null);

		int x = getWidth() / 2;
		int y = getHeight() / 4;
		mPaint.setColor(getResources().getColor(R.color.viewfinder_frame));
		// Two 24-pixel strokes cross at (x, y). On an 854 by 480 view that point is (427, 120).
		canvas.drawLine(x - 12, y, x + 12, y, mPaint);
		canvas.drawLine(x, y - 12, x, y + 12, mPaint);

		if (mResultRect != null)
		{
			mPaint.setColor(getResources().getColor(R.color.result_points));
			canvas.drawRect(mResultRect, mPaint);
		}
	}

	/**
	 * Back to the live preview: the decoded frame is no longer shown.
	 */
	public void drawViewfinder()
	{
		// The result rectangle stays; only drawResultRect(null) removes it.
		mResultBitmap = null;
		invalidate();
	}

	public void drawResultRect(Rect rect)
	{
		mResultRect = rect;
		invalidate();
	}

	public void drawResultBitmap(Bitmap bitmap)
	{
		mResultBitmap = bitmap;
		invalidate();
	}
}
