package mellerel.net.moto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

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

import stubs.TranslatorStub;

/** Video translation (J7): preview frames of a page held at the upper centre of the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-mdpi")
public class VideoTest
{
	private TranslatorStub mTranslator;
	private ActivityController<CaptureActivity> mController;

	@Before
	public void open() throws Exception
	{
		TestSupport.freshPhone();
		mTranslator = TestSupport.translator();
		ReflectionHelpers.setStaticField(CameraManager.class, "mCameraManager", null);
		Setting.setSourceLanguage(1);
		Setting.setTranLanguage(Setting.LANGUAGE_ENG2FRE);
		Setting.save();
		mController = Robolectric.buildActivity(CaptureActivity.class).setup();
		SurfaceView preview = (SurfaceView) mController.get().findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
	}

	@After
	public void close()
	{
		mController.pause().stop().destroy();
		mTranslator.stop();
	}

	/** The luminance plane of an 848x480 frame, as the phone's camera hands it over. */
	private static byte[] frame(String... lines)
	{
		BufferedImage page = TestSupport.page(848, 480, 230, 80, lines);
		byte[] frame = new byte[848 * 480 * 3 / 2];
		for (int y = 0; y < 480; y++)
		{
			for (int x = 0; x < 848; x++)
				frame[y * 848 + x] = (byte) (page.getRGB(x, y) & 0xFF);
		}
		return frame;
	}

	/** Waits for the decoder to ask for a frame, and hands it over. */
	private static void show(byte[] frame) throws Exception
	{
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "mCamera");
		for (int wait = 0; wait < 50 && ReflectionHelpers.getField(shadowOf(camera), "previewCallback") == null; wait++)
			Thread.sleep(100);
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private List<String> results() throws Exception
	{
		List<String> results = new ArrayList<String>();
		LinearLayout contents = (LinearLayout) mController.get().findViewById(R.id.contents_view);
		for (int wait = 0; wait < 100 && contents.getChildCount() == 0 && ShadowToast.getLatestToast() == null; wait++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (contents.getChildCount() > 0)
		{
			ListView list = (ListView) contents.getChildAt(0);
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				results.add(list.getAdapter().getItem(i).toString());
		}
		return results;
	}

	@Test
	public void aLineAtTheUpperCentreIsReadAndTranslated() throws Exception
	{
		show(frame("hello world"));

		assertEquals(List.of("[hello]bonjour", "[world]monde"), results());
	}

	@Test
	public void backRestartsScanning() throws Exception
	{
		show(frame("hello world"));
		results();

		assertTrue(mController.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idle();
		show(frame("good morning"));
		((LinearLayout) mController.get().findViewById(R.id.contents_view)).removeAllViews();

		assertEquals(List.of("[good]bon", "[morning]matin"), results());
	}

	@Test
	public void aFrameWithoutTextSaysSoAndScanningGoesOn() throws Exception
	{
		show(frame());

		assertEquals(List.of(), results());
		assertEquals("No text was recognised.", ShadowToast.getTextOfLatestToast());
		assertEquals(false, mController.get().isFinishing());
	}

	@Test
	public void languageDialogChangesAndSavesThePair()
	{
		CaptureActivity video = mController.get();
		Button pair = (Button) video.findViewById(R.id.set_tb_language);
		assertEquals("English->French ", pair.getText().toString());

		pair.performClick();
		Spinner target = ReflectionHelpers.getField(video, "mSpinnerLan");
		target.getOnItemSelectedListener().onItemSelected(target, null, Setting.LANGUAGE_ENG2GER, Setting.LANGUAGE_ENG2GER);

		assertEquals("English->German", pair.getText().toString());
		Setting.setTranLanguage(0);
		assertTrue(Setting.load());
		assertEquals(Setting.LANGUAGE_ENG2GER, Setting.getTranLanguage());
	}
}
