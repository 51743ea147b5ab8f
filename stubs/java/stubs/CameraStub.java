/*
 * takePicture skips shutter and raw and calls jpeg at once; Android calls all three
 * asynchronously.
 */
package stubs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the phone's camera, a device that cannot be had here: Robolectric's camera, with a
 * page held in front of the lens. takePicture hands over the JPEG of that page.
 */
@Implements(Camera.class)
public class CameraStub extends ShadowCamera
{
	public static byte[] sPage;
	@RealObject
	private Camera mCamera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
	{
		jpeg.onPictureTaken(sPage, mCamera);
	}
}
