/*
 * Exercises Setting, its key=value file at Setting.getFilePath, and the ASetting screen. Every
 * test starts from a fresh phone with English interface and key language and blur detection off.
 * The file is read back as text to see exactly what was written. The screen saves on OK, on back
 * and on the blur toggle, but not on cancel. load accepts comments and blank values, while a
 * malformed trial count makes it fail.
 */
package mellerel.net.moto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen and the rules of the settings file. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Before
	public void phone() throws Exception
	{
		Phone.freshPhone();
		Setting.setUiLanguage(1);
		Setting.setKeyLanguage(1);
		Setting.setBlurDetection(false);
	}

	private static String file() throws Exception
	{
		// Reads the whole file as UTF-8 so the assertions see exactly what was written.
		return new String(Files.readAllBytes(new File(Setting.getFilePath()).toPath()), "UTF-8");
	}

	private static void write(String text) throws Exception
	{
		// Overwrites the settings file as given, with no newline after the last line, which load
		// must still read.
		FileWriter writer = new FileWriter(Setting.getFilePath());
		writer.write(text);
		writer.close();
	}

	@Test
	public void languageChoiceRelabelsTheScreenAndOkSavesIt() throws Exception
	{
		// Checking the traditional button relabels the screen at once; menu 1 then returns
		// RESULT_OK and writes UiLan=3.
		ASetting screen = Robolectric.setupActivity(ASetting.class);

		((RadioButton) screen.findViewById(R.id.set_ui_chinese_traditional)).setChecked(true);
		assertEquals("設定", screen.getTitle().toString());
		assertEquals("介面語言", ((TextView) screen.findViewById(R.id.set_tv_ui_language)).getText().toString());
		shadowOf(screen).clickMenuItem(1);

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(file().contains("UiLan=3\n"));
	}

	@Test
	public void backSavesAndCancelDoesNot() throws Exception
	{
		ASetting back = Robolectric.setupActivity(ASetting.class);
		((RadioButton) back.findViewById(R.id.set_ui_chinese_simplified)).setChecked(true);
		// Back saves just as OK does, while cancel on menu 2 finishes without writing, so the
		// earlier UiLan=2 stays in the file.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
		assertTrue(file().contains("UiLan=2\n"));

		ASetting cancel = Robolectric.setupActivity(ASetting.class);
		((RadioButton) cancel.findViewById(R.id.set_ui_english)).setChecked(true);
		shadowOf(cancel).clickMenuItem(2);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
		assertTrue(cancel.isFinishing());
		assertTrue(file().contains("UiLan=2\n"));
	}

	@Test
	public void blurToggleSavesAtOnce() throws Exception
	{
		ASetting screen = Robolectric.setupActivity(ASetting.class);

		// The toggle writes the file at once, with no OK needed.
		screen.findViewById(R.id.set_tb_blur_detection).performClick();

		assertTrue(file().contains("BlurDet=1\n"));
	}

	@Test
	public void missingFileIsWrittenWithTheCurrentValues() throws Exception
	{
		// With no file present, load writes one from the current values and reports success, with
		// Trialtimes first and Cam_Vid next.
		assertTrue(Setting.load());
		assertTrue(file().startsWith("Trialtimes=0\nCam_Vid="));
		assertTrue(file().contains("\nUiLan=1\nSysLan=1\n"));
	}

	@Test
	public void loadSkipsCommentsAndLetsSysLanFollowUiLan() throws Exception
	{
		// Text after ';' on a line is dropped, and a line starting with ';' is skipped. After load
		// the interface language is 2 and the key language 3, an empty BlurDet turns detection on,
		// and TrLan=11 ends as 1. License keeps everything after the first '='.
		write("UiLan=3 ; traditional\n; a comment line\nSysLan=2\nBlurDet=\nTrLan=11\nLicense=a=b");

		assertTrue(Setting.load());
		assertEquals(2, Setting.getUiLanguage());
		assertEquals(3, Setting.getKeyLanguage());
		assertTrue(Setting.isBlurDetectionOn());
		assertEquals(1, Setting.getTranLanguage());
		assertEquals("a=b", Setting.getLicense());
	}

	@Test
	public void aBadTrialCountStopsReading() throws Exception
	{
		// Reading stops at the bad Trialtimes: BlurDet before it is applied, CamDictTip after it
		// is not, and load returns false.
		write("BlurDet=1\nTrialtimes=many\nCamDictTip=0");

		assertFalse(Setting.load());
		assertTrue(Setting.isBlurDetectionOn());
		assertTrue(Setting.ismCamDictTipOn());
	}

	@Test
	public void savedValuesLoadBack()
	{
		Setting.setSourceLanguage(1);
		Setting.setTranLanguage(10);
		Setting.setmVideoDictTipOn(false);
		// Saved values are then changed in memory, so only a real reload can bring them back.
		assertTrue(Setting.save());
		Setting.setSourceLanguage(0);
		Setting.setTranLanguage(1);
		Setting.setmVideoDictTipOn(true);

		assertTrue(Setting.load());
		assertEquals(1, Setting.getSourceLanguage());
		assertEquals(10, Setting.getTranLanguage());
		assertFalse(Setting.ismVideoDictTipOn());
	}
}
