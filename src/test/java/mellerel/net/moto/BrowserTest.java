/*
 * Each test starts from an image folder that holds a subfolder with one picture, a large JPEG, a
 * small BMP and a text file. It then opens AFileBrowser and drives its list, path field and
 * buttons through the view tree. names reads each row's text from views built by the adapter, and
 * click performs an item click with the position as id. The expected listing is album, card.bmp,
 * wide.jpg, without notes.txt.
 */
package mellerel.net.moto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The picture browser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest
{
	private static final String FOLDER = Global.getImageDir();

	@Before
	public void pictures() throws Exception
	{
		Phone.freshPhone();
		// Emptying the folder first keeps files from earlier tests out of the listing.
		for (File file : new File(FOLDER).listFiles())
			file.delete();
		new File(FOLDER, "album").mkdir();
		// A 2000 by 1000 picture, which a later test expects to come back scaled to 1600 by 800,
		// keeping the 2:1 ratio.
		Phone.save(new BufferedImage(2000, 1000, BufferedImage.TYPE_INT_RGB), "wide.jpg", "jpg");
		Phone.save(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "card.bmp", "bmp");
		Phone.save(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "album/inner.jpg", "jpg");
		new File(FOLDER, "notes.txt").createNewFile();
	}

	private static ListView listOf(AFileBrowser browser)
	{
		return TestSupport.find(browser.getWindow().getDecorView(), ListView.class);
	}

	private static List<String> names(ListView list)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.ocr_file_list_text)).getText().toString());
		return names;
	}

	private static void click(ListView list, int position)
	{
		// The row view comes straight from the adapter, so the click does not depend on the list
		// having laid out its rows.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void listsFoldersAndPicturesAndMovesBetweenFolders()
	{
		AFileBrowser browser = Robolectric.setupActivity(AFileBrowser.class);
		ListView list = listOf(browser);
		assertEquals(List.of("album", "card.bmp", "wide.jpg"), names(list));

		click(list, 0);
		assertEquals(FOLDER + "/album", TestSupport.find(browser.getWindow().getDecorView(), EditText.class).getText().toString());
		assertEquals(List.of("inner.jpg"), names(list));

		// The image button in the tree leads back to the parent folder, as the restored listing
		// shows.
		TestSupport.find(browser.getWindow().getDecorView(), ImageButton.class).performClick();
		assertEquals(List.of("album", "card.bmp", "wide.jpg"), names(list));
	}

	@Test
	public void aFolderOpenedAfterAFileWasHighlightedLoadsNothing()
	{
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
		AFileBrowser browser = Robolectric.setupActivity(AFileBrowser.class);
		ListView list = listOf(browser);
		// With touch mode off the list keeps a selection: it goes to row 2, wide.jpg, and the up
		// key moves it to row 1, card.bmp.
		list.requestFocus();
		list.setSelection(2);
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));

		// The folder must still open although a file row is highlighted, and no dialog may appear.
		click(list, 0);

		assertEquals(List.of("inner.jpg"), names(list));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void pickingALargePictureScalesItAndReturnsItsPath() throws Exception
	{
		AFileBrowser browser = Robolectric.setupActivity(AFileBrowser.class);

		click(listOf(browser), 2);
		// The browser finishes only after the picture is handled, so the test polls isFinishing
		// for up to ten seconds and then idles the looper to deliver what was posted.
		for (int wait = 0; wait < 100 && !browser.isFinishing(); wait++)
			Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		String picked = AFileBrowser.getFileName(browser);
		// The returned path is the shared tmp_src.jpg, not wide.jpg, and that file measures 1600
		// by 800.
		assertEquals(Global.completeImagePath("tmp_src.jpg"), picked);
		ImageAdapter.ImageProperty size = new ImageAdapter().getProperty(picked);
		assertEquals(1600, size.mWidth);
		assertEquals(800, size.mHeight);
	}

	@Test
	public void cancelReturnsNothing()
	{
		AFileBrowser browser = Robolectric.setupActivity(AFileBrowser.class);

		// The first Button in the tree is the one that cancels, as the result code shows.
		TestSupport.find(browser.getWindow().getDecorView(), android.widget.Button.class).performClick();

		assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
		assertTrue(browser.isFinishing());
	}
}
