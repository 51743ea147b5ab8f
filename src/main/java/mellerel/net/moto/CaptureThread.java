/*
 * Saves camera pictures away from the UI thread. start runs the looper and installs mHandler. A
 * camera_result message that carries a Bitmap makes save write it as a JPEG to the one shared
 * file, and a cameradict_succeeded message with that path then goes to the activity's handler. A
 * quit message stops the looper. mHandler stays null until start returns, so nothing can be sent
 * before then.
 */
package mellerel.net.moto;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ACapture's counterpart of DecodeThread: runs its own looper, saves the picture that the camera
 * took and hands its path to the activity's handler.
 */
final class CaptureThread extends HandlerThread
{
  /**
   * Every picture goes to this one file, which ACamDict deletes when it closes.
   */
  private static final String file = Global.completeImagePath("tmp_src.jpg");
  public Handler mHandler;

  private final ACapture mActivity;

  CaptureThread(ACapture activity)
  {
    super("CaptureThread");
    mActivity = activity;
  }

  /**
   * Returns once the looper runs and mHandler is on it, so that callers can send to it at once.
   */
  @Override
  public synchronized void start()
  {
    super.start();
    // getLooper blocks until this thread has made its looper, so the handler runs its messages on
    // this thread and not on the caller's.
    mHandler = new Handler(getLooper()) {
      @Override
      public void handleMessage(Message message)
      {
        switch (message.what) {
          case R.id.quit:
            getLooper().quit();
            break;
          case R.id.camera_result:
            save((Bitmap) message.obj);
            break;
        }
      }
    };
  }

  /**
   * A picture that the camera could not deliver (null) is dropped.
   */
  private void save(Bitmap picture)
  {
    if (picture == null) {
      return;
    }
    try {
      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
      try {
        // Quality is 95 of 100. FileOutputStream truncates the file, so each picture replaces the
        // last. The finally block closes the stream even when compress throws.
        picture.compress(Bitmap.CompressFormat.JPEG, 95, bos);
      } finally {
        bos.close();
      }
      // The message is sent only after the stream is closed, so the activity never gets a partly
      // written file. On an IOException nothing is sent, and the activity gets no reply.
      Message.obtain(mActivity.mHandler, R.id.cameradict_succeeded, file).sendToTarget();
    } catch (IOException e) {
      Log.e("CaptureThread", e.toString());
    }
  }
}
