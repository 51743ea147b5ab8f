/*
 * Covers registration on an unregistered phone. It tests the dialog from the launcher's first menu
 * item and its three buttons, the registered view from RegTip, the ARegister screen and the
 * ATimeTip trial notice. Dialog text is read by walking all views of the dialog and joining every
 * non-editable TextView with '|', so assertions can match labels and values in order. After each
 * button press the main looper is idled, so the dialog or activity the press leads to exists
 * before it is checked.
 */
package mellerel.net.moto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The registration dialog, the registration screen and the trial notice. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest
{
	private ANavigation mLauncher;

	@Before
	public void phone() throws Exception
	{
		Phone.freshPhone();
		mLauncher = Robolectric.setupActivity(ANavigation.class);
	}

	private static String textOf(AlertDialog dialog)
	{
		StringBuilder text = new StringBuilder();
		for (View view : TestSupport.viewsOf(shadowOf(dialog).getView(), new ArrayList<View>()))
		{
			// Edit fields are left out so typed input does not mix with the labels.
			if (view instanceof TextView && !(view instanceof EditText))
				text.append(((TextView) view).getText()).append('|');
		}
		return text.toString();
	}

	private static AlertDialog openDialog(ANavigation launcher)
	{
		shadowOf(launcher).clickMenuItem(1);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button)
	{
		// Idles afterwards so anything the press posts has run before the caller looks.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dialogShowsTheUserNumberAndAlternatesAWrongLicenceWithTheNotice()
	{
		AlertDialog entry = openDialog(mLauncher);
		// The entry dialog shows the device's user number. A wrong licence replaces it with the
		// notice, confirming the notice brings the entry dialog back, and no licence is stored.
		assertTrue(textOf(entry).contains("356938035643809M"));

		EditText licence = TestSupport.find(shadowOf(entry).getView(), EditText.class);
		licence.setText("wrong");
		press(entry, DialogInterface.BUTTON_POSITIVE);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The licence is not valid.|", textOf(notice));

		press(notice, DialogInterface.BUTTON_POSITIVE);
		assertTrue(textOf(ShadowAlertDialog.getLatestAlertDialog()).contains("356938035643809M"));
		assertEquals("", Setting.getLicense());
	}

	@Test
	public void buyNowOpensTheShop()
	{
		// The neutral button opens the shop page with a VIEW intent.
		press(openDialog(mLauncher), DialogInterface.BUTTON_NEUTRAL);

		Intent shop = shadowOf(mLauncher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("http://shop.example/market-ocrmotoCN2.htm", shop.getDataString());
	}

	@Test
	public void sendUserNumberWritesAMail()
	{
		// The negative button writes a mail whose body starts with the user number line.
		press(openDialog(mLauncher), DialogInterface.BUTTON_NEGATIVE);

		Intent mail = shadowOf(mLauncher).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@vendor.example", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("UserNumber = 356938035643809M\n"));
	}

	@Test
	public void registeredViewShowsTheStoredLicence()
	{
		// With a licence given, the registered form shows the user number and the licence under
		// their labels, and the neutral button is hidden.
		RegTip.processSingleTip(mLauncher, Register.getDeviceId(), "stored licence");

		AlertDialog registered = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(textOf(registered).contains("This copy is registered.|User number:|356938035643809M|Licence:|stored licence|"));
		assertFalse(registered.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
	}

	@Test
	public void registerScreenKeepsAWrongLicenceOpen()
	{
		ARegister screen = Robolectric.setupActivity(ARegister.class);
		// The id field holds the same number as the dialog but without its final letter.
		assertEquals("356938035643809", ((EditText) screen.findViewById(R.id.reg_et_id)).getText().toString());
		((EditText) screen.findViewById(R.id.reg_et_license)).setText("wrong");

		// A wrong licence keeps the screen open and shows the invalid-licence message.
		shadowOf(screen).clickMenuItem(Register.MODE_REGISTER);

		assertFalse(screen.isFinishing());
		assertEquals("The licence is not valid.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void registerScreenTryClosesInTryMode()
	{
		ARegister screen = Robolectric.setupActivity(ARegister.class);

		// Try finishes the screen with RESULT_OK and stores MODE_TRY in the static Register.mMode.
		shadowOf(screen).clickMenuItem(Register.MODE_TRY);

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(Register.MODE_TRY, Register.mMode);
	}

	@Test
	public void trialNoticeIsBilingualAndClosesWithOk()
	{
		ATimeTip tip = Robolectric.setupActivity(ATimeTip.class);
		String notice = ((TextView) ReflectionHelpers.getField(tip, "mTimeTip")).getText().toString();
		// The notice carries both the Chinese and the English trial text; its button closes the
		// screen with RESULT_OK.
		assertTrue(notice.contains("试用期15天") && notice.contains("Trial for 15 days"));

		((View) ReflectionHelpers.getField(tip, "mTipButton")).performClick();

		assertTrue(tip.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tip).getResultCode());
	}
}
