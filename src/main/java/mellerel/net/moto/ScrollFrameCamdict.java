/*
 * Lets the child keep its natural size and scrolls the frame over it by hand.
 * measureChildWithMargins measures the child without limits, and both scroll ranges take the
 * larger of the child and the frame. While IsMove(true) is set, onTouchEvent turns each drag step
 * into a clamped scrollTo. The touchScrollBars checks let callers tell a touch on a scroll bar
 * from a touch on the picture.
 */
package mellerel.net.moto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * ACamDict's frame around the BitmapEditor. The picture keeps its own size, larger than the frame
 * when zoomed in; in move mode a drag scrolls it, with scroll bars along the bottom and the right.
 */
public class ScrollFrameCamdict extends FrameLayout
{
	private boolean mIsMove = false;
	private float mLastX = 0;
	private float mLastY = 0;

	public ScrollFrameCamdict(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setHorizontalScrollBarEnabled(true);
		setVerticalScrollBarEnabled(true);
		// A FrameLayout otherwise skips its own drawing pass, which is where the scroll bars are
		// drawn.
		setWillNotDraw(false);
	}

	public void IsMove(boolean isMove)
	{
		mIsMove = isMove;
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed)
	{
		// Margins, padding and the frame's size are ignored, so the child can measure larger than
		// the frame.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(unspecified, unspecified);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false leaves the event unconsumed outside move mode.
		if (!mIsMove)
			return false;

		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging left scrolls right. A finger going from x 300 to 280 adds 20 to scrollX,
			// and with a 1200-wide picture in an 800-wide frame the result is kept between 0 and
			// 400.
			scrollTo(clamp(getScrollX() + (int) (mLastX - event.getX()), computeHorizontalScrollRange() - getWidth()),
					clamp(getScrollY() + (int) (mLastY - event.getY()), computeVerticalScrollRange() - getHeight()));
			// The last point is updated on every step, so each move scrolls by its own delta and
			// not by the distance from the down point.
			mLastX = event.getX();
			mLastY = event.getY();
			awakenScrollBars();
			break;
		}
		return true;
	}

	private static int clamp(int value, int max)
	{
		// max is never negative here, because both ranges are at least the frame's own size.
		return Math.max(0, Math.min(value, max));
	}

	@Override
	protected int computeHorizontalScrollRange()
	{
		return getChildCount() > 0 ? Math.max(getChildAt(0).getWidth(), getWidth()) : getWidth();
	}

	@Override
	protected int computeVerticalScrollRange()
	{
		return getChildCount() > 0 ? Math.max(getChildAt(0).getHeight(), getHeight()) : getHeight();
	}

	/**
	 * True when the picture is wider than the frame and the touch, given in the picture's
	 * coordinates, is on the horizontal scroll bar.
	 */
	public boolean touchScrollBarsH(MotionEvent event)
	{
		// Subtracting the scroll offset turns the picture coordinate into the frame's, which is
		// then compared with a bottom band as tall as the scroll bar.
		return computeHorizontalScrollRange() > getWidth()
				&& event.getY() - getScrollY() >= getHeight() - getHorizontalScrollbarHeight();
	}

	/**
	 * True when the picture is taller than the frame and the touch is on the vertical scroll bar.
	 */
	public boolean touchScrollBarsV(MotionEvent event)
	{
		return computeVerticalScrollRange() > getHeight()
				&& event.getX() - getScrollX() >= getWidth() - getVerticalScrollbarWidth();
	}
}
