package mellerel.net.moto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
	@Before
	public void phone()
	{
		new File(Setting.getFilePath()).delete();
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("356938035643809");
	}

	private static int imageOf(ANavigation launcher, int id)
	{
		return shadowOf(((ImageButton) launcher.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launcherMakesItsFoldersAndSettingsAndShowsEnglishButtons()
	{
		ANavigation launcher = Robolectric.setupActivity(ANavigation.class);

		assertTrue(new File(Global.getImageDir()).isDirectory());
		assertTrue(new File(Setting.getFilePath()).isFile());
		assertEquals(R.drawable.ic_ocr_camre_eng, imageOf(launcher, R.id.btn_cap_dict));
		assertEquals(R.drawable.ic_ocr_about_eng, imageOf(launcher, R.id.btn_about));
	}
}
