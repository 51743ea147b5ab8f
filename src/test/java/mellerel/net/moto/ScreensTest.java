/*
 * Opens the help screen once per interface language, and the note editor, with Robolectric. Help
 * must load the page from that language's asset folder, and the asset must exist. The note editor
 * takes its text from the static NoteEditor.init before it opens, and returns the edited text
 * under "result".
 */
package mellerel.net.moto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help pages and the note editor. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	@Test
	public void helpLoadsThePageOfTheInterfaceLanguage() throws Exception
	{
		String[] folders = {"en", "chs", "cht"};
		// Language n uses folders[n - 1], so 1, 2 and 3 give en, chs and cht; for example, 2 loads
		// help/chs/bcr_android_help.htm.
		for (int language = 1; language <= 3; language++)
		{
			Setting.setUiLanguage(language);
			AAbout help = Robolectric.setupActivity(AAbout.class);

			String page = "help/" + folders[language - 1] + "/bcr_android_help.htm";
			assertEquals("file:///android_asset/" + page, shadowOf((WebView) help.findViewById(R.id.help_contents)).getLastLoadedUrl());
			assertNotNull(help.getAssets().open(page));
			help.findViewById(R.id.done_button).performClick();
			assertTrue(help.isFinishing());
		}
	}

	@Test
	public void noteEditorHandsBackTheEditedText()
	{
		// init runs before the activity is set up, since the text field is already filled right
		// after creation.
		NoteEditor.init("helo world");
		NoteEditor editor = Robolectric.setupActivity(NoteEditor.class);
		EditText note = (EditText) editor.findViewById(R.id.note);
		assertEquals("helo world", note.getText().toString());

		note.setText("hello world");
		// Menu 1 returns RESULT_OK with the text; menu 2 cancels, returns nothing and finishes.
		shadowOf(editor).clickMenuItem(1);

		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertEquals("hello world", shadowOf(editor).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void noteEditorCancelHandsBackNothing()
	{
		NoteEditor editor = Robolectric.setupActivity(NoteEditor.class);

		shadowOf(editor).clickMenuItem(2);

		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
	}
}
