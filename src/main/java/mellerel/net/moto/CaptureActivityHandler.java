/*
 * Runs on the activity's thread and drives a decode cycle. It starts a DecodeThread, starts the
 * camera preview and autofocus, and asks CameraManager to send a frame to the decode thread's
 * handler. Each result message is handed to the activity's handleDecode along with its rectangle,
 * bitmap and image address. mState lets only one decode request out at a time. quitSynchronously
 * must run before the activity is torn down.
 */
package mellerel.net.moto;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public final class CaptureActivityHandler extends Handler 
{
  public static final String VIBRATOR_SERVICE = "vibrator";
  private static final int MAX_RECORDING_DURATION_MS = 600000;
	
	private final CaptureActivity mActivity;
	private final DecodeThread mDecodeThread;
	/**
	 * SUCCESS means a new decode may be requested. PREVIEW means one is pending or has failed.
	 * DONE blocks any further request.
	 */
	private State mState;
	protected Rect mRect;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	CaptureActivityHandler(CaptureActivity activity, boolean preferences) {
		mActivity = activity;
		mDecodeThread = new DecodeThread(activity);
		mDecodeThread.start();
		// Starting in SUCCESS lets the first restartPreviewAndDecode go through. When preferences
		// is false, the first request waits for a restart_preview message instead.
		mState = State.SUCCESS;

		// Start ourselves capturing previews and decoding.
		CameraManager.get().startPreview();
    CameraManager.get().requestautoFocus();
		if (preferences) {		
		  restartPreviewAndDecode();
    }
	}

	@Override
	public void handleMessage(Message message) 
	{
		switch (message.what) 
		{
		  case R.id.restart_preview:
		  {
        mActivity.mGetResult = false;
        mState = State.SUCCESS;
		    restartPreviewAndDecode();
		    break;
		  }        
      case R.id.decode_succeeded:
      {
        mState = State.SUCCESS;
        Bitmap barcode = (Bitmap) message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
        long addr = message.getData().getLong(DecodeThread.IMAGE_DATA);
        mRect = (Rect)message.obj;        
        mActivity.handleDecode((Rect) message.obj, barcode, addr);
        break;
      }
      case R.id.decode_failed: 
      {
        // Leaving the state at PREVIEW means restartPreviewAndDecode asks for no new frame until a
        // restart_preview message resets it to SUCCESS.
        mState = State.PREVIEW;        
        break;
      }            
      case R.id.return_scan_result: 
      {
        Bundle bundle = message.getData();
        Bitmap bm = (Bitmap) bundle.getParcelable(mActivity.SCAN_BITMAP);
        long addr = bundle.getLong(DecodeThread.IMAGE_DATA);
        mActivity.handleDecode((Rect) message.obj, bm, addr);
        break;
      }        
		}
	}

	public void quitSynchronously() {
		mState = State.DONE;
		CameraManager.get().stopPreview();   
		Message quit = Message.obtain(mDecodeThread.mHandler, R.id.quit);
		quit.sendToTarget();
		try {
			// join returns once the decode thread's looper has handled quit. An interrupt is
			// swallowed, and the queued-message cleanup below still runs.
			mDecodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}

		// Be absolutely sure we don't send any queued up messages
		removeMessages(R.id.decode_succeeded);
    removeMessages(R.id.decode_failed);
    removeMessages(R.id.return_scan_result);
    removeMessages(R.id.restart_preview);    
	}

	public void restartPreviewAndDecode() {        
		if (mState == State.SUCCESS) {
			mState = State.PREVIEW;
			CameraManager.get().requestDecode(mDecodeThread.mHandler,R.id.decode);
		}
	}

}
