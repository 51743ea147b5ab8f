/*
 * Opens the picture dictionary ACamDict on a drawn page whose single line "hello world" starts at
 * LEFT, TOP. The English source, the English-to-Chinese direction and the transType flag are saved
 * beforehand. Touches are placed by measuring the text with the font metrics used to draw it, then
 * dividing by the editor's page-to-screen ratios, so a point lands on a chosen letter whatever the
 * scaling. Results are read only after idling the main looper, because the screen posts its list
 * of "[word]translation" items. The translation service is started before each test and stopped
 * after it.
 */
package mellerel.net.moto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.TranslatorStub;

/** The picture dictionary on a page that says "hello world". */
@RunWith(RobolectricTestRunner.class)
public class PictureDictionaryTest
{
	/**
	 * Page position where the line is drawn; atText measures from here.
	 */
	private static final int LEFT = 100, TOP = 400;
	private TranslatorStub mTranslator;
	private ACamDict mDictionary;
	private FontMetrics mMetrics;

	@Before
	public void open() throws Exception
	{
		Phone.freshPhone();
		// Kept so close can stop it after each test.
		mTranslator = Phone.translator();
		Setting.setSourceLanguage(1);
		Setting.setTranLanguage(Setting.LANGUAGE_ENG2CHS);
		Setting.setmTransType(true);
		Setting.save();

		BufferedImage page = Phone.page(1600, 1200, LEFT, TOP, "hello world");
		// Metrics of the same font the page was drawn in, so widths measured here match the drawn
		// pixels.
		mMetrics = page.createGraphics().getFontMetrics(Phone.FONT);
		Intent intent = new Intent().putExtra("file_path", Phone.save(page, "page.jpg", "jpg"));
		mDictionary = Robolectric.buildActivity(ACamDict.class, intent).setup().get();
	}

	@After
	public void close()
	{
		mTranslator.stop();
	}

	private BitmapEditor editor()
	{
		return (BitmapEditor) mDictionary.findViewById(R.id.cap_iv_image);
	}

	/** Where a place on the page shows on the screen. */
	private float[] onScreen(int x, int y)
	{
		// Dividing page coordinates by the editor's ratios gives screen coordinates; for example,
		// with a ratio of 2, page x 100 shows at screen x 50.
		return new float[] {x / editor().getRatioX(), y / editor().getRatioY()};
	}

	private float[] atText(String before)
	{
		// Horizontally this is the end of the prefix before, and vertically half the ascent from
		// TOP. atText("hello w") therefore lands on the o of world, inside the second word.
		return onScreen(LEFT + mMetrics.stringWidth(before), TOP + mMetrics.getAscent() / 2);
	}

	private void touch(int action, float[] at)
	{
		Phone.touch(editor(), action, at);
	}

	private void tap(float[] at)
	{
		// A down and an up at one point, which the tests below expect to pick the single word
		// under it.
		touch(MotionEvent.ACTION_DOWN, at);
		touch(MotionEvent.ACTION_UP, at);
	}

	private void dragOverTheLine()
	{
		// Down at the left end of the line and moved to its right end, which selects the whole
		// line and not one word.
		touch(MotionEvent.ACTION_DOWN, atText(""));
		touch(MotionEvent.ACTION_MOVE, atText("hello world"));
		touch(MotionEvent.ACTION_UP, atText("hello world"));
	}

	private List<String> results()
	{
		// Runs posted work first so the result list exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return TestSupport.listed((LinearLayout) mDictionary.findViewById(R.id.contents_view));
	}

	@Test
	public void tapOnAWordGivesItsTranslation()
	{
		tap(atText("hello w"));

		assertEquals(List.of("[world]世界"), results());
	}

	@Test
	public void withoutTheDataPackATouchReadsNothingAndTheNextTouchLoadsItOnceInstalled() throws Exception
	{
		// With words.txt removed, the first tap lists nothing. Once the file is copied back, the
		// next tap translates without reopening the screen, so the pack must be looked for again
		// on a later touch.
		File pack = new File(Global.getSdcDir(), "words.txt");
		pack.delete();
		float[] world = atText("hello w");
		tap(world);
		assertEquals(List.of(), results());

		Files.copy(TranslatorStub.WORDS, pack.toPath());
		tap(world);
		assertEquals(List.of("[world]世界"), results());
	}

	@Test
	public void afterSwitchingToChineseADragReadsTheLineAndNotTheWordTouchedBefore()
	{
		tap(atText("hello w"));
		results();
		// The editor is marked as showing a result, then source position 0 is chosen. After that,
		// a drag must put the dragged line's text in the text view, not the word from the earlier
		// tap.
		editor().IsResult(true);
		Spinner source = ReflectionHelpers.getField(mDictionary, "mSpinnersourLan");
		source.getOnItemSelectedListener().onItemSelected(source, null, 0, 0);

		dragOverTheLine();
		results();

		assertEquals("hello world\n", ((TextView) mDictionary.findViewById(R.id.contents_strtext_view)).getText().toString());
	}

	@Test
	public void aFileThatDoesNotDecodeLeavesThePageShown()
	{
		int width = editor().getCurWidth();

		// A file that does not decode makes load return false, and the previous width and picture
		// stay.
		assertFalse(editor().load(Global.completeImagePath("missing.jpg")));
		assertEquals(width, editor().getCurWidth());
		assertTrue(editor().getDrawable() != null);
	}

	@Test
	public void dragOverTheLineGivesBothWordsThatEditShareAndBackWorkOn() throws Exception
	{
		dragOverTheLine();
		// Menu 1 opens NoteEditor, and its returned text is translated again word by word. Menu 2
		// shares the text followed by each result line. Back is consumed, empties the results and
		// hides the text strip.
		assertEquals(List.of("[hello]你好", "[world]世界"), results());

		shadowOf(mDictionary).clickMenuItem(1);
		Intent edit = shadowOf(mDictionary).getNextStartedActivityForResult().intent;
		assertEquals(NoteEditor.class.getName(), edit.getComponent().getClassName());
		shadowOf(mDictionary).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("result", "good morning"));
		assertEquals(List.of("[good]好", "[morning]早上"), results());

		shadowOf(mDictionary).clickMenuItem(2);
		Intent share = shadowOf(mDictionary).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("good morning\n[good]好\n[morning]早上", share.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(mDictionary.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(List.of(), results());
		assertEquals(View.GONE, mDictionary.findViewById(R.id.ll_strtext_view).getVisibility());
	}

	@Test
	public void resultItemSearchesTheWebForItsWord()
	{
		tap(atText("he"));
		results();

		ListView list = (ListView) ((LinearLayout) mDictionary.findViewById(R.id.contents_view)).getChildAt(0);
		// Clicking an item starts a web search for its word, here "hello" from the tap on "he".
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		Intent search = shadowOf(mDictionary).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		assertEquals("hello", search.getStringExtra("query"));
	}

	@Test
	public void firstUseTipCanBeTurnedOff()
	{
		// The first-use tip shows on opening. Its third child is the don't-show checkbox, which
		// turns the setting off and writes it, so a reload keeps it off.
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tip.isShowing());

		CheckBox dontShow = (CheckBox) ((LinearLayout) shadowOf(tip).getView()).getChildAt(2);
		dontShow.performClick();

		assertFalse(Setting.ismCamDictTipOn());
		assertTrue(Setting.load());
		assertFalse(Setting.ismCamDictTipOn());
	}

	@Test
	public void zoomAndMoveChangeTheFrame()
	{
		int width = editor().getCurWidth();
		mDictionary.findViewById(R.id.cap_ib_zoom_out).performClick();
		// Zoom-out grows the current width by half and zoom-in brings it back; for example, 800
		// becomes 1200 and then 800 again. The move toggle sets mIsMove in both the editor and the
		// frame view.
		assertEquals(width * 3 / 2, editor().getCurWidth());
		mDictionary.findViewById(R.id.cap_ib_zoom_in).performClick();
		assertEquals(width, editor().getCurWidth());

		mDictionary.findViewById(R.id.set_ismove).performClick();
		assertTrue(editor().mIsMove);
		assertTrue((Boolean) ReflectionHelpers.getField(mDictionary.findViewById(R.id.cap_frame), "mIsMove"));
	}
}
