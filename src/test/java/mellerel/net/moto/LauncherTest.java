/*
 * Drives the launcher activity ANavigation through Robolectric on an unregistered phone. Setup
 * must create the image folder and the settings file, and pick button images by the interface
 * language the locale gives. Every feature button except help is gated: it shows the registration
 * dialog instead of starting an activity. Results from the settings screen and from the file
 * browser are fed straight into onActivityResult to check the redraw and the hand-off of the
 * picked file.
 */
package mellerel.net.moto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageButton;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher and its licence gate. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
	@Before
	public void phone() throws Exception
	{
		Phone.freshPhone();
	}

	private static int imageOf(ANavigation launcher, int id)
	{
		// Reads the drawable resource the image button was created from; this is how the language
		// of the button images is told apart.
		return shadowOf(((ImageButton) launcher.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launcherMakesItsFoldersAndSettingsAndShowsEnglishButtons()
	{
		ANavigation launcher = Robolectric.setupActivity(ANavigation.class);

		assertTrue(new File(Global.getImageDir()).isDirectory());
		assertTrue(new File(Setting.getFilePath()).isFile());
		// The default locale gives the English images.
		assertEquals(R.drawable.ic_ocr_camre_eng, imageOf(launcher, R.id.btn_cap_dict));
		assertEquals(R.drawable.ic_ocr_about_eng, imageOf(launcher, R.id.btn_about));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void chinaLocaleShowsSimplifiedChinese()
	{
		ANavigation launcher = Robolectric.setupActivity(ANavigation.class);

		// A simplified Chinese locale sets interface language 2, and a Taiwan locale sets language
		// 3, each with its own images.
		assertEquals(2, Setting.getUiLanguage());
		assertEquals(R.drawable.ic_ocr_load_chs, imageOf(launcher, R.id.btn_load_dict));
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void taiwanLocaleShowsTraditionalChinese()
	{
		ANavigation launcher = Robolectric.setupActivity(ANavigation.class);

		assertEquals(3, Setting.getUiLanguage());
		assertEquals(R.drawable.ic_ocr_video_cht, imageOf(launcher, R.id.btn_video));
	}

	@Test
	public void menuItemOpensTheRegistrationDialog()
	{
		ANavigation launcher = Robolectric.setupActivity(ANavigation.class);

		// Menu item 1 is the register entry.
		shadowOf(launcher).clickMenuItem(1);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Register", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void gateShowsTheRegistrationDialogAndOpensNothing()
	{
		ANavigation launcher = Robolectric.setupActivity(ANavigation.class);

		for (int button : new int[] {R.id.btn_cap_dict, R.id.btn_load_dict, R.id.btn_video, R.id.btn_setting})
		{
			// Cleared before each click so the check below sees only the dialog this click opens.
			ShadowAlertDialog.reset();
			launcher.findViewById(button).performClick();

			// A gated button starts nothing and leaves the registration dialog showing.
			assertNull(shadowOf(launcher).getNextStartedActivity());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
	}

	@Test
	public void helpIsNotGated()
	{
		ANavigation launcher = Robolectric.setupActivity(ANavigation.class);

		launcher.findViewById(R.id.btn_about).performClick();

		// Help starts AAbout even without a licence.
		assertEquals(AAbout.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsResultRedrawsTheButtons()
	{
		ANavigation launcher = Robolectric.setupActivity(ANavigation.class);
		// The stored language changes without the launcher knowing. Request code 3 with RESULT_OK
		// must redraw the buttons in the newly stored language.
		Setting.setUiLanguage(3);

		launcher.onActivityResult(3, Activity.RESULT_OK, null);

		assertEquals(R.drawable.ic_ocr_setting_cht, imageOf(launcher, R.id.btn_setting));
	}

	@Test
	public void pickedPictureOpensThePictureDictionary()
	{
		ANavigation launcher = Robolectric.setupActivity(ANavigation.class);
		// putFileName records the chosen path for the launcher. Request code 1 then forwards that
		// path to ACamDict under "file_path".
		AFileBrowser.putFileName(launcher, "/sdcard/mellerel/images/ocr-net/page.jpg");

		launcher.onActivityResult(1, Activity.RESULT_OK, null);

		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ACamDict.class.getName(), started.getComponent().getClassName());
		assertEquals("/sdcard/mellerel/images/ocr-net/page.jpg", started.getStringExtra("file_path"));
	}
}
