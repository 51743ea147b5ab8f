/*
 * Checks that CaptureActivity reads a page shown to the camera and lists each word with its
 * translation, using Robolectric and the local TranslatorStub. open resets the static state and
 * saved settings, then builds the activity and hands it the preview surface. Each test shows
 * frames through Phone and waits for rows in contents_view with results(). close tears the
 * activity down before stopping the stub server.
 */
package mellerel.net.moto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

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

/** Video translation: preview frames of a page held at the upper centre of the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-mdpi")
public class VideoTest
{
	/**
	 * Comes from Phone after freshPhone; close stops its HTTP server.
	 */
	private TranslatorStub mTranslator;
	private ActivityController<CaptureActivity> mController;

	@Before
	public void open() throws Exception
	{
		Phone.freshPhone();
		mTranslator = Phone.translator();
		// Clears the static mCameraManager left by an earlier test in the same JVM.
		ReflectionHelpers.setStaticField(CameraManager.class, "mCameraManager", null);
		// The pair is saved before setup so the activity starts with English->French, the text the
		// language test expects on its button.
		Setting.setSourceLanguage(1);
		Setting.setTranLanguage(Setting.LANGUAGE_ENG2FRE);
		Setting.save();
		mController = Robolectric.buildActivity(CaptureActivity.class).setup();
		Phone.surfaceCreated((SurfaceView) mController.get().findViewById(R.id.preview_view));
	}

	@After
	public void close()
	{
		// The activity is taken through pause, stop and destroy before the server goes, so it is
		// not left running against a stopped translator.
		mController.pause().stop().destroy();
		mTranslator.stop();
	}

	/**
	 * Polls up to 100 times, 100 ms apart (about 10 s), and stops early once contents_view has a
	 * child or any toast has appeared. It idles the main looper each round so posted results reach
	 * the view. On timeout it returns whatever is listed, possibly an empty list.
	 */
	private List<String> results() throws Exception
	{
		LinearLayout contents = (LinearLayout) mController.get().findViewById(R.id.contents_view);
		for (int wait = 0; wait < 100 && contents.getChildCount() == 0 && ShadowToast.getLatestToast() == null; wait++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return TestSupport.listed(contents);
	}

	@Test
	public void aLineAtTheUpperCentreIsReadAndTranslated() throws Exception
	{
		Phone.show(Phone.frame("hello world"));

		// Each row is "[source]translation", one per word, from the words.txt rows.
		assertEquals(List.of("[hello]bonjour", "[world]monde"), results());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-mdpi")
	public void aNarrowerScreenIsReadToo() throws Exception
	{
		Phone.show(Phone.frame("hello world"));

		assertEquals(List.of("[hello]bonjour", "[world]monde"), results());
	}

	@Test
	public void backRestartsScanning() throws Exception
	{
		Phone.show(Phone.frame("hello world"));
		results();

		// onKeyDown must report the key as handled, and the idle lets the restart run before the
		// next frame is shown.
		assertTrue(mController.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idle();
		// The old rows are removed next, so results() waits for fresh ones instead of returning
		// the earlier two at once.
		Phone.show(Phone.frame("good morning"));
		((LinearLayout) mController.get().findViewById(R.id.contents_view)).removeAllViews();

		assertEquals(List.of("[good]bon", "[morning]matin"), results());
	}

	@Test
	public void aFrameWithoutTextSaysSoAndScanningGoesOn() throws Exception
	{
		Phone.show(Phone.frame());

		// The toast ends the wait in results(), so an empty list comes back without the full 10 s.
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
		// mSpinnerLan is read after the click; the listener is fired directly, with position and
		// id both LANGUAGE_ENG2GER.
		Spinner target = ReflectionHelpers.getField(video, "mSpinnerLan");
		target.getOnItemSelectedListener().onItemSelected(target, null, Setting.LANGUAGE_ENG2GER, Setting.LANGUAGE_ENG2GER);

		assertEquals("English->German", pair.getText().toString());
		// Zeroing the value in memory means load() must restore German from storage, which proves
		// the selection was saved.
		Setting.setTranLanguage(0);
		assertTrue(Setting.load());
		assertEquals(Setting.LANGUAGE_ENG2GER, Setting.getTranLanguage());
	}
}
