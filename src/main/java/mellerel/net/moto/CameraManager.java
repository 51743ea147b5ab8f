package mellerel.net.moto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one talking to it. The
 * implementation encapsulates the steps needed to take preview-sized images, which are used for
 * both preview and decoding.
 */
final class CameraManager {

  /**
   * Owns the single Camera instance; init() must run before get(), which returns null until then.
   */
  private static final String TAG = "CameraManager";
  /**
   * Picture size requested for captures in capture().
   */
  private static final int mWidth = 1600;
  private static final int mHeight = 1200;
  private final Context mContext;
  private Camera mCamera;
  /**
   * The singleton keeps the Context from the first init() call; later calls are ignored.
   */
  private static CameraManager mCameraManager;
  
  private boolean mInitialized;
  private boolean mPreviewing;
  private Point mScreenResolution;
  private Rect mFramingRect;
  private Handler mPreviewHandler;
  private int mPreviewMessage;

  public boolean mCameraFinish;
  private Handler mAutoFocusHandler;
  private int mAutoFocusMessage;
  
  // Location variables
  private android.hardware.Camera.Parameters mParameters;
  private Location mLoc;
  public boolean mRecordLocation;
  private ImageView mGpsIndicator;
  
  private CameraManager(Context context) {
	  mContext = context;
	  mCamera = null;
	  mInitialized = false;
	  mPreviewing = false;
  }
  /**
   * Initializes this static object with the Context of the calling Activity.
   * 
   * @param context
   *          The Activity which wants to use the camera.
   */
  public static void init(Context context) {
	  if (mCameraManager == null) {
		  mCameraManager = new CameraManager(context);
	  }
  }

  /**
   * Gets the CameraManager singleton instance.
   * 
   * @return A reference to the CameraManager singleton.
   */
  public static CameraManager get() {
	  return mCameraManager;
  }

  /**
   * Opens the camera driver and initializes the hardware parameters.
   * 
   * @param holder
   *          The surface object which the camera will draw preview frames into.
   */
  public void openDriver(SurfaceHolder holder) {
	  // Does nothing while a camera is already open. A failed setPreviewDisplay is only logged,
	  // and parameters are still applied.
	  if (mCamera == null) {
		  mCamera = Camera.open();
		  try {
			  mCamera.setPreviewDisplay(holder);
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
		  // The screen resolution must be known before setCameraParameters, which uses it as the
		  // preview size.
		  if (!mInitialized) {
			  mInitialized = true;
			  getScreenResolution();
		  }
		  setCameraParameters();
	  }
  }
  private void setCameraParameters() {
	  mLoc = mRecordLocation ? getCurrentLocation() : null;
	  mParameters = mCamera.getParameters();
	  mParameters.setPreviewSize(mScreenResolution.x, mScreenResolution.y);
	  // Camera.setParameters throws RuntimeException if the device rejects the preview size.
	  mCamera.setParameters(mParameters);
  }
  /**
   * Closes the camera driver if still in use.
   */
  public void closeDriver() {
	  if (mCamera != null) {
		  mCamera.release();
		  mCamera = null;
	  }
  }

  /**
   * Asks the camera hardware to begin drawing preview frames to the screen.
   */
  public void startPreview() {
	  if (mCamera != null && !mPreviewing) {
		  mCamera.startPreview();
		  mPreviewing = true;
	  }    
  }

  /**
   * Tells the camera to stop drawing preview frames.
   */
  public void stopPreview() {
	  if (mCamera != null && mPreviewing) {
		  // The callback is cleared before stopping, and both handlers are dropped. Callbacks that
		  // arrive later find null and send nothing.
		  mCamera.setPreviewCallback(null);
		  mCamera.stopPreview();
		  mPreviewHandler = null;
		  mAutoFocusHandler = null;
		  mPreviewing = false;
	  }    
  }
  
  public void requestautoFocus()
  {
	  // No null check; call only while the camera is open.
	  mCamera.autoFocus(autoCallback);
  }
  /**
   * Auto-focus callback that ignores the result.
   */
  private final Camera.AutoFocusCallback autoCallback = new Camera.AutoFocusCallback() {
      @Override
      public void onAutoFocus(boolean focused,Camera camera){
      }
  };
  /**
   * Hands the next preview frame, after a one second delay, to the given handler.
   * 
   * @param handler
   *          The handler that receives the preview bitmap.
   * @param message
   *          The message code to send with the bitmap.
   */
  public void requestDecode(Handler handler, int message) {
	  // Ignored unless preview is running. The one-shot callback is registered 1000 ms later from
	  // a separate thread.
	  if (mCamera != null && mPreviewing) {
		  mPreviewHandler = handler;
		  mPreviewMessage = message;
		  new Thread() {
			  @Override
			  public void run() {
				  try {
					  sleep(1000);
					  mCamera.setPreviewCallback(previewCallback);
				  } catch (Exception e) {
					  e.printStackTrace();
				  }
			  }
		  }.start();	      
	  }
  }

  /**
   * The framing rectangle covers the whole screen.
   * @return The rectangle to draw on screen in window coordinates.
   */
  public Rect getFramingRect() {
	  int top = 0;
	  int left = 0;
	  if (mFramingRect == null) {
		  mFramingRect = new Rect(left, top, mScreenResolution.x, mScreenResolution .y);
		  Log.v(TAG, "Calculated framing rect: " + mFramingRect);
	  }
	  return mFramingRect;
  }
  public Rect getScanningRect() {
	  int top = 0;
	  int left = 0;
	  int right = mScreenResolution.x;
	  // Top half of the screen, e.g. 480x800 gives Rect(0, 0, 480, 400).
	  int bottom = mScreenResolution.y /2;
	  Rect rect = new Rect(left, top, right, bottom);
	  return rect;
  }  
  public Point getScreenResolution()
  {
	  // Computed once and cached; later display changes are not seen.
	  if (mScreenResolution == null) {
		  WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		  Display display = manager.getDefaultDisplay();
		  mScreenResolution = new Point(display.getWidth(), display.getHeight());
	  }
	  return mScreenResolution;
  }

  /**
   * Keeps the last valid location reported by one provider.
   */
  private class LocationListener
      implements android.location.LocationListener {

      String mProvider;
      Location mLastLocation;
      boolean mValid = false;

      public LocationListener(String provider) {
          mProvider = provider;
          mLastLocation = new Location(mProvider);
      }

      @Override
      public void onLocationChanged(Location newLocation) {
          if (newLocation.getLatitude() == 0.0
                  && newLocation.getLongitude() == 0.0) {
              // Hack to filter out 0.0,0.0 locations
              return;
          }
          if (mRecordLocation
                  && LocationManager.GPS_PROVIDER.equals(mProvider)) {
              mGpsIndicator.setVisibility(View.VISIBLE);
          }
          // Copied into this listener's own Location object.
          mLastLocation.set(newLocation);
          mValid = true;
      }

      @Override
      public void onProviderEnabled(String provider) {
      }

      @Override
      public void onProviderDisabled(String provider) {
          mValid = false;
      }

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {
          switch (status) {
              case LocationProvider.OUT_OF_SERVICE:
              case LocationProvider.TEMPORARILY_UNAVAILABLE: {
                  mValid = false;
                  if (mRecordLocation
                          && LocationManager.GPS_PROVIDER.equals(provider)) {
                      mGpsIndicator.setVisibility(View.INVISIBLE);
                  }
                  break;
              }
          }
      }

      public Location current() {
          return mValid ? mLastLocation : null;
      }
  }
	/**
	 * Order matters: getCurrentLocation prefers GPS, then network.
	 */
	LocationListener[] mLocationListeners = new LocationListener[] {
		    new LocationListener(LocationManager.GPS_PROVIDER),
		    new LocationListener(LocationManager.NETWORK_PROVIDER)
		};
		
	private Location getCurrentLocation() {
		// go in best to worst order
		for (int i = 0; i < mLocationListeners.length; i++) {
			Location l = mLocationListeners[i].current();
			if (l != null) return l;
		}
		return null;
  	}
  private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
	  @Override
	  public void onPreviewFrame(byte[] data, Camera camera) {
		  // one-shot: stop further frames
		  camera.setPreviewCallback(null);
		  // Clearing the handler limits each requestDecode to one delivered bitmap.
		  if (mPreviewHandler != null && data != null) {
			  Bitmap returnbitmap = getBitmap(data, mScreenResolution.x, mScreenResolution.y);
			  Message message = mPreviewHandler.obtainMessage(mPreviewMessage, returnbitmap);
    			  message.sendToTarget();
    			  mPreviewHandler = null;
		  }
	  }
  };
  
  private int[]colors = null;
  /**
   * Reads luminance bytes from the start of the preview frame, one byte per pixel. Each byte
   * becomes opaque grey, e.g. 0x80 -> 0xFF808080. Throws IllegalArgumentException if the crop
   * exceeds the frame.
   */
  private Bitmap getBitmap(byte[] rawData, int width, int height) {
	  // Crop the framing rectangle out of the grey (Y) plane
	  int w = getFramingRect().width();
	  int h = getFramingRect().height();
	  	  
	  if (w > width || h > height) {
		  throw new IllegalArgumentException();
	  }
	  
	  int offset_x = getFramingRect().left;
	  int offset_y = getFramingRect().top;
	  if(colors != null)
          {
        	  colors = null;
          }
	  colors = new int[w * h];
	  
	  for (int y = 0; y < h; y++) {
		  int offset = y * w;
		  for (int x = 0; x < w; x++) {
			  int grey = rawData[((offset_y + y) * width + offset_x + x)] & 0xFF;
			  colors[offset + x] = (255 << 24) + (grey << 16) + (grey << 8) + grey;
		  }
	  }
	  return Bitmap.createBitmap(colors, w, h, Bitmap.Config.RGB_565);
  }

  public void requestAutoFocused(Handler handler, int message) {
	  if (mCamera != null && mPreviewing) {
		  mAutoFocusHandler = handler;
		  mAutoFocusMessage = message;
		  mCamera.autoFocus(autoFocusCallback);
	  }
  }
  private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
      @Override
      public void onAutoFocus(boolean success,Camera camera){
    	  // The focus result is ignored; a picture is taken even when focusing failed.
    	  if (mCamera != null && mCameraManager != null) 
          {
    		  capture(true);
          }          
      }
  };  
  private final class JpegPictureCallback implements Camera.PictureCallback {
	  Location mLocation;
		
	  public JpegPictureCallback(Location loc) {
		  mLocation = loc;
	  }
	  @Override
	  public void onPictureTaken(byte[] data, Camera camera) {
		  if (mAutoFocusHandler != null && data != null) {
			  BitmapFactory.Options options = new BitmapFactory.Options();
			  // decodeByteArray returns null for undecodable data, so the message object may be
			  // null.
			  Bitmap bitmapResult = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			  Message message = mAutoFocusHandler.obtainMessage(mAutoFocusMessage, bitmapResult);
			  message.sendToTarget();
		  }
	  }
  }
  
  private void capture(boolean unused) {
	  // takePicture stops the preview, so startPreview must be called again afterwards.
	  mPreviewing = false;
	  Location loc = mRecordLocation ? getCurrentLocation() : null;
	  // Set camera parameters
	  mParameters = mCamera.getParameters();
	  mParameters.set("jpeg-quality", 100);
	  mParameters.setPictureSize(mWidth, mHeight);
	  setParameters(loc, mParameters);
	  mCamera.setParameters(mParameters);
	  mCamera.takePicture(null, null, new JpegPictureCallback(loc));
  }
  private void setParameters(Location location, Camera.Parameters p) {
	  p.setPreviewSize(mScreenResolution.x, mScreenResolution.y);
  	  p.set("rotation", 0);
	  
	  // remove the old location information
	  p.remove("gps-latitude");
	  p.remove("gps-longitude");
	  p.remove("gps-altitude");
	  p.remove("gps-timestamp");
	  
	  if (location != null) {
		  double lat = location.getLatitude();
		  double lon = location.getLongitude();
		  // 0.0,0.0 is treated as no fix, matching the filter in LocationListener.
		  boolean hasLatLon = (lat != 0.0d) || (lon != 0.0d);
		  if (hasLatLon) {
			  // set the new information
			  String latString = String.valueOf(lat);
			  String lonString = String.valueOf(lon);
			  p.set("gps-latitude", latString);
			  p.set("gps-longitude", lonString);
			  if (location.hasAltitude()) {
				  p.set("gps-altitude", String.valueOf(location.getAltitude()));
			  } else {
				  // default altitude when the fix has none
				  p.set("gps-altitude", "0");
			  }
			  // set timestamp attribute
			  if (location.getTime() != 0) {
				  p.set("gps-timestamp", String.valueOf(location.getTime()/1000));
			  }
		  }
	  }	
  }	  
}
