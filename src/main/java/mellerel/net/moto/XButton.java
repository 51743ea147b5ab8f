/*
 * An ImageButton with a fixed foreground image and a background that shows one drawable while a
 * finger is down and another otherwise. setImageResources() stores the three ids and applies the
 * foreground and up background; the touch listener then swaps backgrounds on each event. An id of
 * 0 leaves that image unchanged.
 */
package mellerel.net.moto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class XButton extends ImageButton
{
	private int mFrontImageId = 0;
	private int mBackgroundUpId = 0;
	private int mBackgroundDownId = 0;


	// public constructor
	public XButton(Context context)
	{
		super(context);

		// mLsnTouch is a field initializer, which runs after super() returns, so the listener
		// passed here is non-null.
		setOnTouchListener(mLsnTouch);
	}

	// public constructor
	public XButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setOnTouchListener(mLsnTouch);
	}

	// setImageResources
	public void setImageResources(int frontImageId, int backUpId, int backDownId)
	{
		mFrontImageId = frontImageId;
		mBackgroundUpId = backUpId;
		mBackgroundDownId = backDownId;

		if (mFrontImageId != 0)
		{
			setImageResource(mFrontImageId);
		}

		if (mBackgroundUpId != 0)
		{
			setBackgroundResource(mBackgroundUpId);
		}
	}

	// listen touch down and touch up
	private OnTouchListener mLsnTouch = new OnTouchListener() 
	{
		public boolean onTouch(View v, MotionEvent event) 
		{
			ImageButton btn = (ImageButton)v;

			if (event.getAction() == MotionEvent.ACTION_DOWN) 
			{
				if (mBackgroundDownId != 0)
				{
					btn.setBackgroundResource(mBackgroundDownId);
				}
			} 
			else 
			{
				// Every action other than ACTION_DOWN, moves included, applies the up background.
				if (mBackgroundUpId != 0)
				{
					btn.setBackgroundResource(mBackgroundUpId);
				}
			}

			// Returning false leaves the event to ImageButton's own handling, so clicks still
			// fire.
			return false;
		} 
	};
}
