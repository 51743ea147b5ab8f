/*
 * Forwards press changes and clicks to one listener. drawableStateChanged reports
 * onShutterButtonFocus only when isPressed actually flips, and performClick reports the click
 * after the normal click handling.
 */
package mellerel.net.moto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The shutter control of ACapture. It reports press changes as onShutterButtonFocus and clicks as
 * onShutterButtonClick.
 */
public class ShutterButton extends Button
{
	public interface OnShutterButtonListener
	{
		void onShutterButtonFocus(ShutterButton button, boolean pressed);

		void onShutterButtonClick(ShutterButton button);
	}

	private OnShutterButtonListener mListener = null;
	/**
	 * Holds the last reported press state, because the drawable state also changes for reasons
	 * other than pressing.
	 */
	private boolean mOldPressed = false;

	public ShutterButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnShutterButtonListener(OnShutterButtonListener listener)
	{
		mListener = listener;
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();

		boolean pressed = isPressed();
		if (pressed != mOldPressed)
		{
			mOldPressed = pressed;
			if (mListener != null)
				mListener.onShutterButtonFocus(this, pressed);
		}
	}

	@Override
	public boolean performClick()
	{
		// The superclass runs first, so an ordinary OnClickListener fires before
		// onShutterButtonClick.
		boolean result = super.performClick();
		if (mListener != null)
			mListener.onShutterButtonClick(this);
		return result;
	}
}
