/*
 * Passes text to the editor through a static field. A caller sets it with init(String) before
 * starting the activity, and onCreate copies it into the EditText. The options menu then ends the
 * activity with or without the edited text, and its labels follow Setting's UI language.
 * init(String, String[]) only builds a string to share and leaves the field alone.
 */
package mellerel.net.moto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * Editor for the recognised text. Save closes it with RESULT_OK and the edited text as extra
 * "result"; Cancel closes it with RESULT_CANCELED.
 */
public class NoteEditor extends Activity
{
	private static final int MENU_SAVE_ID = Menu.FIRST;
	private static final int MENU_CANCEL_ID = Menu.FIRST + 1;

	/**
	 * The field is static, so it outlives each editor: every editor that opens shows the last text
	 * given to init.
	 */
	private static String mText = "";
	private EditText mNote = null;

	/**
	 * Hands the text to the next editor that opens.
	 */
	public static void init(String text)
	{
		mText = text;
	}

	/**
	 * Returns the text to share: the recognised text, then each translation segment on a line of
	 * its own.
	 */
	public static String init(String text, String[] segments)
	{
		// Example: text "hello" with segments {"a", "", "b"} gives "hello\na\nb". Empty segments
		// add no line.
		StringBuffer share = new StringBuffer(text);
		if (segments != null)
		{
			for (String segment : segments)
			{
				if (segment.length() > 0)
					share.append("\n").append(segment);
			}
		}
		return share.toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_editor);

		mNote = (EditText) findViewById(R.id.note);
		mNote.setText(mText);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// Simplified and traditional Chinese get their own labels, and any other language falls
		// back to English.
		switch (Setting.getUiLanguage())
		{
		case Setting.UI_LAN_CHINESE_S:
			menu.add(Menu.NONE, MENU_SAVE_ID, 0, R.string.btn_save_chs);
			menu.add(Menu.NONE, MENU_CANCEL_ID, 1, R.string.btn_cancle_chs);
			break;
		case Setting.UI_LAN_CHINESE_T:
			menu.add(Menu.NONE, MENU_SAVE_ID, 0, R.string.btn_save_cht);
			menu.add(Menu.NONE, MENU_CANCEL_ID, 1, R.string.btn_cancle_cht);
			break;
		default:
			menu.add(Menu.NONE, MENU_SAVE_ID, 0, R.string.btn_save_eng);
			menu.add(Menu.NONE, MENU_CANCEL_ID, 1, R.string.btn_cancle_eng);
			break;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case MENU_SAVE_ID:
			Intent result = new Intent();
			// The text is read when Save is chosen, so the result includes every edit made since
			// onCreate.
			result.putExtra("result", mNote.getText().toString());
			setResult(RESULT_OK, result);
			finish();
			break;
		case MENU_CANCEL_ID:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
