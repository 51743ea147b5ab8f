/*
 * An image view that shows a picture decoded from a file, resized to fill the screen size, and
 * lets the user drag out one selection rectangle over it. load decodes the file and builds a
 * resized copy. zoomOut and zoomIn rebuild that copy at 1.5 times or half the current size, kept
 * between the screen size and the image size. Touches draw the rectangle, and on release a
 * registered INotify is told. mIsResult then blocks further selection until IsResult(true) is
 * called, and getSelectRectangle with getRatioX and getRatioY give the selection and the
 * image-to-display scale.
 */
package mellerel.net.moto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

/*
 * BitmapEditor 
 * 1. Auto scale image. 
 * 
 */

public class BitmapEditor extends ImageView
{
	private Context mContext = null;
	private Bitmap mImgBitmap = null;
	/**
	 * Screen size, read once in the constructor; the view size and, after load, the minimum scale
	 * size are both set from it.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private int mMinWidth = 0;
	private int mMinHeight = 0;
	/**
	 * Current displayed size of the resized copy.
	 */
	private int mScaleWidth = 0;
	private int mScaleHeight = 0;
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	/**
	 * Image size the scale factors are computed against; equals the decoded size after load.
	 */
	private int mProcImageWidth = 0;
	private int mProcImageHeight = 0;
	private int mRotateDegree = 0;
	private int mViewWidth = 0;
	private int mViewHeight = 0;
	
	/**
	 * Image pixels per displayed pixel on each axis, e.g. a 2000-wide image shown 480 wide gives
	 * about 4.17.
	 */
	private float mRatioX;
	private float mRatioY;

	private Bitmap mResizedBitmap = null;
	private Paint mPaint = null;

	private boolean mIsScroll = false;
	private Rect scanRect;
	private Point mScreenResolution;
	
    /**
     * When true, onTouchEvent returns false for every event.
     */
    public  boolean mIsMove = false;
    /**
     * Cleared on each touch release, which stops further selection until set true again.
     */
    public  boolean mIsResult = true;
	/**
	 * Selection corners in view coordinates; equal corners are drawn as a single point.
	 */
	private int mLeft = 0;
	private int mTop = 0;
	private int mRight = 0;
	private int mBottom = 0;
	/**
	 * Touch-down corner that the selection stays anchored to while dragging.
	 */
	Point mPt = new Point();
	private boolean mPressed = false;

	public BitmapEditor(Context context)
	{
		super(context);
		mContext = context;
		getScreenSize();
		getViewSize();

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mContext.getResources().getColor(R.color.result_points));
		getScreenResolution();
	}

	public BitmapEditor(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		getScreenSize();
		getViewSize();

		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mContext.getResources().getColor(R.color.result_points));
		getScreenResolution();
	}

	@Override
	public void finalize()
	{
		safeClearBitmap(mImgBitmap);
		safeClearBitmap(mResizedBitmap);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mLeft == mRight && mTop == mBottom)
		{
			canvas.drawPoint(mLeft, mTop, mPaint);
		}
		else
		{
			canvas.drawRect(mLeft, mTop, mRight, mBottom, mPaint);
		}

		// A rectangle given to drawResultRect is drawn on the next pass only, then dropped.
		if (scanRect != null)
		{
			canvas.drawRect(scanRect.left, scanRect.top, scanRect.right, scanRect.bottom, mPaint);
			scanRect = null;
		}
	}

	public void drawResultRect(Rect rect)
	{
		scanRect = rect;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = false;
		if(!mIsMove && mIsResult)
		{
			// The parent is cast to ScrollFrameCamdict; touches its scroll bar checks accept are
			// consumed without changing the selection.
			ScrollFrameCamdict parent = (ScrollFrameCamdict) getParent();
	
			if (parent.touchScrollBarsH(event) || parent.touchScrollBarsV(event))
			{
				ret = true;
			}
			else
			{
				float x = event.getX();
				float y = event.getY();
				// Touches exactly on the right edge (x equal to screen width) or the bottom edge
				// (y equal to screen height) are not handled, except within 20 pixels of the
				// bottom-right corner.
				if(x == mScreenResolution.x && y <=20)
					ret = false;
				else if(x == mScreenResolution.x && y <=mScreenResolution.y-20)
					ret = false;
				else if(x <=20 && y == mScreenResolution.y)	
					ret = false;
				else if(x <= mScreenResolution.x-20 && y ==mScreenResolution.y)
					ret =false;
				else
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
						{
							// A press starts a new selection only when none is in progress.
							if (!mPressed)
							{
								touch_start(x, y);
								invalidate();
							}
						}
							break;
						case MotionEvent.ACTION_MOVE:
						{
							if (mPressed)
							{
								touch_move(x, y);
								invalidate();
							}
						}
							break;
						case MotionEvent.ACTION_UP:
						{
							// Release ends the selection and blocks further touches until
							// IsResult(true).
							mIsResult = false;
							touch_up();
							invalidate();
						}
							break;
						default:
							break;
					}
					// Every event reaching the switch is reported as handled, so the move and up
					// events that follow a press keep arriving.
					ret = true;
				}
			}
		}
		else
		{
			ret = false;
		}
		return ret;	
	}

	public boolean IsScroll()
	{
		return mIsScroll;
	}
	
	public void setIsScroll(boolean isScroll)
	{
		mIsScroll = isScroll;
	}

	private Point getScreenResolution()
	{
		if(mScreenResolution == null)
		{
	        // Cached after the first call; the constructors fill it so onTouchEvent can use it.
	        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	        Display display = manager.getDefaultDisplay();
	        mScreenResolution = new Point(display.getWidth(),display.getHeight());
		}
		return mScreenResolution;
	}
	
	public int getInitWidth()
	{
		return mMinWidth;
	}

	public int getInitHeight()
	{
		return mMinHeight;
	}

	public int getViewWidth()
	{
		return mViewWidth;
	}

	public int getViewHeight()
	{
		return mViewHeight;
	}

	public int getCurWidth()
	{
		return mScaleWidth;
	}

	public int getCurHeight()
	{
		return mScaleHeight;
	}

	public void freeBackupImage()
	{
		safeClearBitmap(mResizedBitmap);
	}

	private void getScreenSize()
	{
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mScreenHeight = display.getHeight();
		mScreenWidth = display.getWidth();
	}

	private void getViewSize()
	{
		// The view is taken to be screen-sized, which makes the first resize stretch the image to
		// fill the screen.
		mViewWidth = mScreenWidth;
		mViewHeight = mScreenHeight;
	}

	private void safeClearBitmap(Bitmap bmp)
	{
		if (bmp != null)
		{
			bmp.recycle();
		}
	}

	public void init_rect()
	{
		mBottom = mTop = mRight = mLeft = 0;
		invalidate();
	}

	private void touch_start(float x, float y)
	{
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10.6 gives 11.
		mLeft = (int) (x + 0.5);
		mTop = (int) (y + 0.5);
		mPt.x = mLeft;
		mPt.y = mTop;
		mPressed = true;
		mRight = mLeft;
		mBottom = mTop;
	}

	private void touch_move(float x, float y)
	{
		// Only right and bottom follow the finger, so dragging up or left leaves right below left
		// or bottom above top; the rectangle is not reordered.
		mRight = (int) (x + 0.5);
		mTop = mPt.y;
		mBottom = (int) (y + 0.5);
	}

	private void touch_up()
	{
		mPressed = false;
		if (mNotify != null)
		{
			mNotify.mouseUpNotify();
		}
	}

	// 计算初始宽高
	private void InitScaleSize()
	{
		mScaleHeight = mViewHeight;
		mScaleWidth = mViewWidth;
		mProcImageWidth = mImageWidth;
		mProcImageHeight = mImageHeight;
		// The starting size is also the minimum, and clipScaleSize never lets zoomIn go below it.
		mMinWidth = mScaleWidth;
		mMinHeight = mScaleHeight;
	}

	// 初始化
	public boolean load(String filename)
	{
		// Returns true whenever a file name is given and decodes, even when the resize fails and
		// is only logged.
		boolean ret = false;
		if (filename != null)
		{
			// A file that does not decode leaves the picture shown before.
			Bitmap decoded = BitmapFactory.decodeFile(filename);
			if (decoded == null)
				return false;
			// Recycles the previous resized copy before it is replaced.
			freeBackupImage();
			mImgBitmap = decoded;
			setImageBitmap(mImgBitmap);
			mImageWidth = mImgBitmap.getWidth();
			mImageHeight = mImgBitmap.getHeight();
			InitScaleSize();
			try
			{
				Matrix matrix = new Matrix();
				// Example: a 2000x1500 image on a 480x800 screen gives scale factors 0.24 and
				// about 0.533, and ratios about 4.17 and 1.875.
				float scaleW = (float) mScaleWidth / (float) mProcImageWidth;
				float scaleH = (float) mScaleHeight / (float) mProcImageHeight;
				mRatioX = (float)mProcImageWidth/(float)mScaleWidth;
				mRatioY = (float)mProcImageHeight/(float)mScaleHeight;
				matrix.postScale(scaleW, scaleH);
				// Rotation is applied after scaling; the angle stays 0, since nothing in this
				// class changes it.
				matrix.postRotate(mRotateDegree);
				setImageDrawable(null);
				mResizedBitmap = Bitmap.createBitmap(mImgBitmap, 0, 0, mImageWidth, mImageHeight, matrix, true);
				BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
				bmd.setTargetDensity(mResizedBitmap.getDensity());
				setImageDrawable(bmd);
				// The selection is reset because its view coordinates no longer match the new
				// scale.
				init_rect();
			}
			catch (Exception e)
			{
				Log.e("Exception", e.getMessage());
			}
			ret = true;
		}
		return ret;
	}

	public void setNotify(INotify notify)
	{
		mNotify = notify;
	}

	/********* 调整 ************************/
	// 放大
	public void zoomOut()
	{
		if (mImgBitmap != null)
		{
			// Grows only while the current size is below the image size and the grown size would
			// stay below the decoded size. E.g. 480x800 against a 2000x1500 image grows to
			// 720x1200, and the next step, 1080x1800, is refused because 1800 is not below 1500.
			int tmp_mScaleWidth = (int) (mScaleWidth * 1.5f);
		    int tmp_mScaleHeight = (int) (mScaleHeight * 1.5f);
		    
			if (mScaleWidth < mProcImageWidth && mScaleHeight < mProcImageHeight && tmp_mScaleWidth < mImageWidth && tmp_mScaleHeight < mImageHeight)
			{
				freeBackupImage();
				mScaleWidth = (int) (mScaleWidth * 1.5f);
				mScaleHeight = (int) (mScaleHeight * 1.5f);
				clipScaleSize();
			    try
				{
					Matrix matrix = new Matrix();
					float scaleW = (float) mScaleWidth / (float) mProcImageWidth;
					float scaleH = (float) mScaleHeight / (float) mProcImageHeight;
					mRatioX = (float)mProcImageWidth/(float)mScaleWidth;
					mRatioY = (float)mProcImageHeight/(float)mScaleHeight;
					matrix.postScale(scaleW, scaleH);
					matrix.postRotate(mRotateDegree);
					setImageDrawable(null);
					// Unlike load, the zoomed copy is built without filtering.
					mResizedBitmap = Bitmap.createBitmap(mImgBitmap, 0, 0, mImageWidth, mImageHeight, matrix, false);
					BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
					bmd.setTargetDensity(mResizedBitmap.getDensity());
					setImageDrawable(bmd);
					init_rect();
				}
				catch (Exception e)
				{
					Log.e("Exception", e.getMessage());
				}
			}
		}
	}

	// 缩小
	public void zoomIn()
	{
		if (mImgBitmap != null)
		{
			// Halving is clamped back up to the minimum, e.g. 720x1200 halves to 360x600 and is
			// clipped to 480x800.
			if (mScaleWidth > mMinWidth && mScaleHeight > mMinHeight)
			{
				freeBackupImage();
				mScaleWidth = (int) (mScaleWidth * 0.5f);
				mScaleHeight = (int) (mScaleHeight * 0.5f);
				clipScaleSize();
				try
				{
					Matrix matrix = new Matrix();
					float scaleW = (float) mScaleWidth / (float) mProcImageWidth;
					float scaleH = (float) mScaleHeight / (float) mProcImageHeight;
					mRatioX = (float)mProcImageWidth/(float)mScaleWidth;
					mRatioY = (float)mProcImageHeight/(float)mScaleHeight;
					matrix.postScale(scaleW, scaleH);
					matrix.postRotate(mRotateDegree);
					setImageDrawable(null);
					mResizedBitmap = Bitmap.createBitmap(mImgBitmap, 0, 0, mImageWidth, mImageHeight, matrix, false);
					BitmapDrawable bmd = new BitmapDrawable(mResizedBitmap);
					bmd.setTargetDensity(mResizedBitmap.getDensity());
					setImageDrawable(bmd);
					init_rect();
				}
				catch (Exception e)
				{
					Log.e("Exception", e.getMessage());
				}
			}
		}
	}

	public Rect getSelectRectangle()
	{
		// Returned as stored, in view coordinates and unordered.
		return new Rect(mLeft, mTop, mRight, mBottom);
	}
	public float getRatioX()
	{
		return mRatioX;
	}

	public float getRatioY()
	{
		return mRatioY;
	}
	/**
	 * Keeps the displayed size between the screen-filling minimum and the image size on each axis.
	 */
	private void clipScaleSize()
	{
		if (mScaleWidth > mProcImageWidth)
			mScaleWidth = mProcImageWidth;
		if (mScaleHeight > mProcImageHeight)
			mScaleHeight = mProcImageHeight;
		if (mScaleWidth < mMinWidth)
			mScaleWidth = mMinWidth;
		if (mScaleHeight < mMinHeight)
			mScaleHeight = mMinHeight;
	}
	public void IsMove(boolean isMove)
	{
		mIsMove = isMove;
	}
	
	public void IsResult(boolean isResult)
	{
		mIsResult = isResult;
	}
	/**
	 * Told when a touch is released, after the selection is final.
	 */
	public interface INotify
	{
		public void mouseUpNotify();
	}

	private INotify mNotify = null;
}
