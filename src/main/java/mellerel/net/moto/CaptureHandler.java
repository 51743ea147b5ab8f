/*
 * Starts a CaptureThread and the camera preview when built, then passes each cameradict_succeeded
 * result string to the activity's handleCamera. quitSynchronously stops the preview, posts quit to
 * the thread's handler, waits for the thread to end and drops any result still queued.
 */
package mellerel.net.moto;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

public final class CaptureHandler extends Handler 
{
  public static final String VIBRATOR_SERVICE = "vibrator";
	
	private final ACapture mActivity;
	protected final CaptureThread mDecodeThread;
	protected Rect mRect;
	
	CaptureHandler(ACapture activity) {
		mActivity = activity;
		mDecodeThread = new CaptureThread(activity);
		mDecodeThread.start();

		// Start ourselves capturing previews.
		CameraManager.get().startPreview();		
	}

	@Override
	public void handleMessage(Message message) 
	{
		switch (message.what) 
		{
      case R.id.cameradict_succeeded:
      {
        mActivity.handleCamera((String) message.obj);
        break;
      }        
		}
	}

	public void quitSynchronously() {
		CameraManager.get().stopPreview();   
		Message quit = Message.obtain(mDecodeThread.mHandler, R.id.quit);
		quit.sendToTarget();
		try {
			mDecodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}
		// Be absolutely sure we don't send any queued up messages
		removeMessages(R.id.cameradict_succeeded);
	}
}
