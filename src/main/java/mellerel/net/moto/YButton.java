/*
 * An ImageButton that swaps its foreground image between an up drawable and a down drawable as it
 * is touched. The touch listener records the pressed state in mSelect and calls updateState(),
 * which applies the matching id; a zero id leaves the image as it is. updateState() is public so
 * callers can reapply the image for the current state.
 */
package mellerel.net.moto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class YButton extends ImageButton
{
	private int mUpId = 0;
	private int mDownId = 0;
	private boolean mSelect = false;


	// public constructor
	public YButton(Context context)
	{
		super(context);

		// set default padding
		setPadding(1, 1, 1, 1);

		setOnTouchListener(mLsnTouch);
	}

	// public constructor
	public YButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// set default padding
		setPadding(1, 1, 1, 1);

		setOnTouchListener(mLsnTouch);
	}

	// setImageResources
	public void setImageResources(int upId, int downId)
	{
		mUpId = upId;
		mDownId = downId;

		if (mUpId != 0)
		{
			setImageResource(mUpId);
		}
	}

	// listen touch down and touch up
	private OnTouchListener mLsnTouch = new OnTouchListener() 
	{
		public boolean onTouch(View v, MotionEvent event) 
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN) 
			{
				// Any action after ACTION_DOWN, moves included, clears mSelect, so the down image
				// lasts only until the next touch event.
				mSelect = true;
			} 
			else 
			{
				mSelect = false;
			}

			updateState();

			return false;
		} 
	};

	// updateState
	public void updateState()
	{
		if (mSelect)
		{
			if (mDownId != 0)
			{
				// clear the current image before setting the new one
				this.setImageBitmap(null); 
				setImageResource(mDownId);
			}
		}
		else
		{
			if (mUpId != 0)
			{
				this.setImageBitmap(null); 
				setImageResource(mUpId);
			}
		}
	}
}
