/*
 * Turns a camera frame into a selection rectangle on its own thread. It saves the Bitmap as a
 * JPEG, reloads it through the activity's mImg, hands the pixel address to mCamDict and asks for a
 * rectangle around a fixed point. Callers post R.id.decode with the Bitmap as obj, and R.id.quit
 * to stop the looper. The result goes to the activity's mHandler as decode_succeeded, carrying the
 * Rect, the bitmap and the data address.
 */
package mellerel.net.moto;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs its own looper. start() returns once run() has created mHandler, so messages can reach it at
 * once.
 */
final class DecodeThread extends Thread 
{
  protected static final String BARCODE_BITMAP = "barcode_bitmap";
  protected static final String IMAGE_DATA = "image_data";
  private static final String nativefile = "scanpicture.jpg";
  private static final String file = Global.completeImagePath(nativefile);
  public volatile Handler mHandler;

  private final CaptureActivity mActivity;

  DecodeThread(CaptureActivity activity) 
  {
    mActivity = activity;
  }

  @Override
  public synchronized void start() {
    super.start();
    // The loop re-checks after each wake-up. An interrupt ends the wait, so start can return while
    // mHandler is still null.
    while (mHandler == null) {
      try {
        wait();
      } catch (InterruptedException e) {
        break;
      }
    }
  }

  @Override
  public void run() {
    Looper.prepare();
    mHandler = new Handler() {
      @Override
      public void handleMessage(Message message) 
      {
        switch (message.what) {
          case R.id.quit:
            Looper.myLooper().quit();
            break;
          case R.id.decode:
            decode((Bitmap) message.obj);
            break;
        }
      }
    };
    // notifyAll must hold this object's monitor, the same one that start waits on.
    synchronized (this) {
      notifyAll();
    }

    Looper.loop();
  }

  private void decode(Bitmap bitmap) 
  {
    // save picture into scanpicture.jpg
    if(bitmap != null){
      try {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
          // Quality is 95 out of 100. A write failure is only printed, and loading below still
          // reads whatever file is at that path.
          bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
          bos.flush();
        } finally {
          bos.close();
        }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // The rectangle stays empty when loadImageMem fails, and that empty rectangle is what gets
    // sent. If bitmap is null or the load fails, no message is sent at all.
    Rect rect = new Rect();
    // load picture to image data
    if(bitmap != null && loadImage(file)){
      long pYData = mActivity.mImg.getData();
      int w = bitmap.getWidth();
      int h = bitmap.getHeight();

      if (mActivity.mCamDict.loadImageMem(pYData, w, h)) {
        // The file is removed only after loadImageMem succeeds. Otherwise it stays on disk until
        // the next frame overwrites it.
        Point out = getTouchPoint(bitmap);
        rect = mActivity.mCamDict.getVideoSelectRectangle(out);
        // delete image
        deleteFile(file);
      }

      // Sent whenever the file loaded, even if loadImageMem failed. The data address goes whole,
      // as a long.
      Message message = Message.obtain(mActivity.mHandler,
          R.id.decode_succeeded, rect);
      Bundle bundle = new Bundle();
      bundle.putLong(IMAGE_DATA, pYData);
      bundle.putParcelable(BARCODE_BITMAP, bitmap);    
      message.setData(bundle);
      message.sendToTarget();
    }
  }

  private void deleteFile(String filepath) {    
    File file = new File(filepath);    
    if(file.exists()) file.delete();
  }

  private Point getTouchPoint(Bitmap bitmap) {
    Point out = new Point();

    if (bitmap != null) {
      // The point is at the horizontal centre, a quarter of the way down: a 640x480 frame gives
      // (320, 120).
      out.x = bitmap.getWidth() / 2;
      out.y = bitmap.getHeight() / 4;
    }

    return out;
  }

  private boolean loadImage(String filepath) {
    boolean res = false;

    if (mActivity.mImg != null) {
      res = mActivity.mImg.load(filepath);
    }

    return res;
  }
}
