/*
 * Draws a full-screen overlay: a green outline inset 2% from each edge, with the band outside it
 * filled gray. Both constructors read the display size, swap it so width is the longer side, and
 * fix the frame edges once. onDraw only uses those stored values, so the frame does not follow
 * later size or rotation changes.
 */
package mellerel.net.moto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

public class ScreenSetting extends ImageView {

	private Context mContext = null;
	private Paint mPaint = null;

	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private int mLeft = 0;
	private int mTop = 0;
	private int mRight = 0;
	private int mBottom = 0;

	public ScreenSetting(Context context) {
		super(context);
		mContext = context;
		getScreenSize();

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xFF00FF00);
		// Integer math truncates: on an 800x480 display this gives left 16, right 784, top 9,
		// bottom 470.
		mLeft = 2 * mScreenWidth / 100;
		mRight = 98 * mScreenWidth / 100;
		mTop = 2 * mScreenHeight / 100;
		mBottom = 98 * mScreenHeight / 100;

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint.setColor(0xFF00FF00);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(mLeft, mTop, mRight, mBottom, mPaint);

		// The outline is stroked first; the gray bands start one pixel past the right and bottom
		// edges so they sit outside it.
		mPaint.setColor(getResources().getColor(R.color.solid_gray));
		mPaint.setStyle(Paint.Style.FILL);

		// Top
		canvas.drawRect(0, 0, mScreenWidth, mTop, mPaint);
		// Bottom
		canvas.drawRect(0, mBottom + 1, mScreenWidth, mScreenHeight, mPaint);
		// Left
		canvas.drawRect(0, mTop, mLeft, mBottom + 1, mPaint);
		// Right
		canvas.drawRect(mRight + 1, mTop, mScreenWidth, mBottom + 1, mPaint);

	}

	public ScreenSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		getScreenSize();

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xFF00FF00);
		mLeft = 2 * mScreenWidth / 100;
		mRight = 98 * mScreenWidth / 100;
		mTop = 2 * mScreenHeight / 100;
		mBottom = 98 * mScreenHeight / 100;
	}
	
	private void getScreenSize() {
        // Puts the longer dimension in mScreenWidth, so the frame is always computed as landscape;
        // it needs mContext set first, which both constructors do before calling it.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mScreenHeight = display.getHeight();
        mScreenWidth = display.getWidth();
         if (mScreenHeight > mScreenWidth) {
          int temp = mScreenHeight;
         mScreenHeight = mScreenWidth; 
          mScreenWidth = temp;
          }
    }

}
