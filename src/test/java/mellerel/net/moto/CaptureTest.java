/*
 * Each test opens ACapture with a fresh CameraManager and a camera shadow that returns a JPEG of a
 * "hello world" page, starts the preview through the surface callbacks, and closes the activity
 * afterwards. focusAndWait completes the autofocus and steps the main looper until an activity is
 * started or a toast not starting with "Taking" appears. That way a refused picture ends the wait
 * as quickly as an accepted one. The tests cover the shutter, the camera key, blur detection, a
 * file that fails to load, and shutdown.
 */
package mellerel.net.moto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.CameraStub;

/** Photo capture: the camera takes the page that is held in front of its lens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-mdpi", shadows = CameraStub.class)
public class CaptureTest
{
	private ActivityController<ACapture> mController;

	@Before
	public void open() throws Exception
	{
		Phone.freshPhone();
		// Clearing the static mCameraManager field drops the manager that an earlier test left
		// behind.
		ReflectionHelpers.setStaticField(CameraManager.class, "mCameraManager", null);
		CameraStub.sPage = Phone.jpeg(Phone.page(1600, 1200, 100, 400, "hello world"));
		mController = Robolectric.buildActivity(ACapture.class).setup();
		Phone.surfaceCreated((SurfaceView) mController.get().findViewById(R.id.preview_camera_view));
	}

	@After
	public void close()
	{
		// Every test leaves mController on a live activity, which is why the shutdown test builds
		// a new one at its end.
		mController.pause().stop().destroy();
	}

	/** Focuses, and waits for the picture to be saved and handed on. */
	private Intent focusAndWait() throws Exception
	{
		shadowOf(Phone.camera()).invokeAutoFocusCallback(true, Phone.camera());
		for (int wait = 0; wait < 100; wait++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(mController.get()).getNextStartedActivity();
			// A toast ends the wait with a null intent, so callers tell the two outcomes apart by
			// the return value.
			if (started != null || ShadowToast.getLatestToast() != null && !ShadowToast.getTextOfLatestToast().startsWith("Taking"))
				return started;
			Thread.sleep(100);
		}
		// Also null when neither outcome appears within 100 tries, about ten seconds.
		return null;
	}

	@Test
	public void shutterTakesThePictureAndOpensItInTheDictionary() throws Exception
	{
		assertTrue(shadowOf(Phone.camera()).isPreviewing());

		mController.get().findViewById(R.id.shutter_button_ocr).performClick();
		Intent dictionary = focusAndWait();

		assertEquals(ACamDict.class.getName(), dictionary.getComponent().getClassName());
		assertEquals(Global.completeImagePath("tmp_src.jpg"), dictionary.getStringExtra("file_path"));
		assertTrue(dictionary.getBooleanExtra("cameraboolean", false));
		// The saved file keeps the page's full width of 1600 pixels.
		assertEquals(1600, new ImageAdapter().getProperty(Global.completeImagePath("tmp_src.jpg")).mWidth);
	}

	@Test
	public void cameraKeyTakesThePictureToo() throws Exception
	{
		// onKeyDown must consume the camera key. focusAndWait then completes the same path the
		// shutter takes.
		assertTrue(mController.get().onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));

		assertEquals(ACamDict.class.getName(), focusAndWait().getComponent().getClassName());
	}

	@Test
	public void blurredPictureIsRefusedAndThePreviewRestarts() throws Exception
	{
		// Blur detection is switched on only here. With it, the blurred page must give the toast,
		// start no activity and leave the preview running.
		Setting.setBlurDetection(true);
		CameraStub.sPage = Phone.jpeg(TestSupport.blurred(Phone.page(1600, 1200, 100, 400, "hello world")));

		mController.get().findViewById(R.id.shutter_button_ocr).performClick();

		assertNull(focusAndWait());
		assertEquals("The picture is blurred. Please take it again.", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(Phone.camera()).isPreviewing());
	}

	@Test
	public void aPictureThatDoesNotLoadLeavesTheShutterWorking()
	{
		ACapture capture = mController.get();
		capture.findViewById(R.id.shutter_button_ocr).performClick();
		// Focus is cancelled and the preview stopped by hand. Then a success message naming a
		// missing file goes straight to the activity's handler, in the form CaptureThread sends
		// it.
		Phone.camera().cancelAutoFocus();
		CameraManager.get().stopPreview();
		Message.obtain(capture.mHandler, R.id.cameradict_succeeded, Global.completeImagePath("missing.jpg")).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();

		// After the failed load the preview must run again, and the next shutter press must ask
		// for focus again.
		assertTrue(shadowOf(Phone.camera()).isPreviewing());
		capture.findViewById(R.id.shutter_button_ocr).performClick();
		assertTrue(shadowOf(Phone.camera()).hasRequestedAutoFocus());
	}

	@Test
	public void pauseAndDestroyStopTheThreadAndCloseTheCamera()
	{
		Camera camera = Phone.camera();
		// The activity handler's mDecodeThread is a CaptureThread. Pausing must end it, and
		// destroying must release the camera.
		CaptureThread thread = mController.get().mHandler.mDecodeThread;

		mController.pause();
		assertFalse(thread.isAlive());
		mController.stop().destroy();
		assertTrue(shadowOf(camera).isReleased());
		// A fresh activity gives close something to pause, stop and destroy.
		mController = Robolectric.buildActivity(ACapture.class).setup();
	}
}
