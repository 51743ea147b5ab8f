/*
 * Settings screen for the interface language and blur detection, both read from and written
 * through the static Setting class. onCreate inflates the layout, caches the views, shows the
 * stored values and then relabels the screen in the stored language. Picking a radio button
 * relabels the screen at once but only records the choice in mCurUiLanguage. The choice reaches
 * Setting and is saved when OK or Back is used, while Cancel drops it. The blur toggle instead
 * writes and saves on each click.
 */
package mellerel.net.moto;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

public class ASetting extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// findViews must run before setViews and updateUiLanguage, which both use the cached view
		// fields.
		setContentView(R.layout.setting);

		findViews();
		setViews();

		// Because mCurUiLanguage starts as English, a stored English choice changes nothing here
		// and the layout's own texts stay; a Chinese choice relabels every view.
		updateUiLanguage(Setting.getUiLanguage());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// The titles given here are replaced by onMenuOpened each time the menu opens.
		menu.add(0, MENU_ID_OK, 0, R.string.set_menu_ok).setIcon(R.drawable.ok);
		menu.add(0, MENU_ID_CANCEL, 1, R.string.set_menu_cancel).setIcon(R.drawable.cancel);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// OK copies the chosen language into Setting and saves; Cancel returns without saving it.
		// Any item, even one not listed, reaches the finish call below and closes the screen.
		switch (item.getItemId())
		{
		case MENU_ID_OK:
		{
			updateSetting();
			setResult(RESULT_OK);
		}
			break;
		case MENU_ID_CANCEL:
			setResult(RESULT_CANCELED);
		    break;
		}

        boolean sel = super.onOptionsItemSelected(item);
		this.finish();
		return sel;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		// Titles are set on each opening, so they follow a language picked while this screen is
		// shown; any value other than the two Chinese ones gets the default titles.
		switch (mCurUiLanguage)
		{
		case Setting.UI_LAN_CHINESE_S:
		{
		    menu.findItem(MENU_ID_OK).setTitle(R.string.ok_chs);
			menu.findItem(MENU_ID_CANCEL).setTitle(R.string.cancel_chs);
		}
			break;
		case Setting.UI_LAN_CHINESE_T:
		{
		    menu.findItem(MENU_ID_OK).setTitle(R.string.ok_cht);
		    menu.findItem(MENU_ID_CANCEL).setTitle(R.string.cancel_cht);
		}
			break;
		default:
			{
				menu.findItem(MENU_ID_OK).setTitle(R.string.ok);
				menu.findItem(MENU_ID_CANCEL).setTitle(R.string.cancel);
			}
			break;
		}
		return super.onMenuOpened(featureId, menu);
	}

	private void findViews()
	{
		mTvUiLanguage = (TextView) findViewById(R.id.set_tv_ui_language);
		mRgUiLanguage = (RadioGroup) findViewById(R.id.set_rg_ui_language);
		mRbUiEnglish = (RadioButton) findViewById(R.id.set_ui_english);
		mRbUiChs = (RadioButton) findViewById(R.id.set_ui_chinese_simplified);
		mRbUiCht = (RadioButton) findViewById(R.id.set_ui_chinese_traditional);
		
		// blur detection.
		mTvBlurDetection=(TextView) findViewById(R.id.set_tv_blur_detection);
		mTbBlurDetection=(ToggleButton) findViewById(R.id.set_tb_blur_detection);
	}

	private void setViews()
	{
		// A stored value outside the three known ones checks the English button.
		int lan = Setting.getUiLanguage();
		switch (lan)
		{
		case Setting.UI_LAN_ENGLISH:
		{
			mRbUiEnglish.setChecked(true);
		}
			break;
		case Setting.UI_LAN_CHINESE_S:
		{
			mRbUiChs.setChecked(true);
		}
			break;
		case Setting.UI_LAN_CHINESE_T:
		{
			mRbUiCht.setChecked(true);
		}
			break;
		default:
			mRbUiEnglish.setChecked(true);
			break;
		}
		
		// The toggle's shown text is set explicitly to its on or off label to match the stored
		// state.
		if(Setting.isBlurDetectionOn())
		{
			mTbBlurDetection.setChecked(true);
			mTbBlurDetection.setText(mTbBlurDetection.getTextOn());
		}
		else
		{
			mTbBlurDetection.setChecked(false);
			mTbBlurDetection.setText(mTbBlurDetection.getTextOff());
		}

		// Listeners are attached only after the initial checks, so showing the stored state
		// neither saves nor relabels.
		mTbBlurDetection.setOnClickListener(mLsnTbUlur);
		mRgUiLanguage.setOnCheckedChangeListener(mLsnUiLanguage);
	}

	private void updateUiLanguage(int language)
	{
		// Does nothing when the language is unchanged. Each branch sets the title, passes a fixed
		// code to Setting.setKeyLanguage, relabels the texts and toggle labels, then sets the
		// toggle's shown text again so it uses the new label for its current state.
		if (mCurUiLanguage != language)
		{
			switch (language)
			{
			case Setting.UI_LAN_CHINESE_S:
			{
				setTitle(R.string.set_title_chs);
				Setting.setKeyLanguage(1);
				mTvUiLanguage.setText(R.string.set_rg_ui_lan_title_chs);
				mRbUiEnglish.setText(R.string.set_ui_english_chs);
				mRbUiChs.setText(R.string.set_ui_chinese_simplified_chs);
				mRbUiCht.setText(R.string.set_ui_chinese_traditional_chs);
				mTvBlurDetection.setText(R.string.set_tv_blur_detection_chs);
				mTbBlurDetection.setTextOn(getResources().getText(R.string.on_chs));
				mTbBlurDetection.setTextOff(getResources().getText(R.string.off_chs));
				
				if(mTbBlurDetection.isChecked())
					mTbBlurDetection.setText(mTbBlurDetection.getTextOn());
				else
					mTbBlurDetection.setText(mTbBlurDetection.getTextOff());
			}
				break;
			case Setting.UI_LAN_CHINESE_T:
			{
				setTitle(R.string.set_title_cht);
				Setting.setKeyLanguage(3);
				mTvUiLanguage.setText(R.string.set_rg_ui_lan_title_cht);
				mRbUiEnglish.setText(R.string.set_ui_english_cht);
				mRbUiChs.setText(R.string.set_ui_chinese_simplified_cht);
				mRbUiCht.setText(R.string.set_ui_chinese_traditional_cht);
				mTvBlurDetection.setText(R.string.set_tv_blur_detection_cht);
				mTbBlurDetection.setTextOn(getResources().getText(R.string.on_cht));
				mTbBlurDetection.setTextOff(getResources().getText(R.string.off_cht));
				
				if(mTbBlurDetection.isChecked())
					mTbBlurDetection.setText(mTbBlurDetection.getTextOn());
				else
					mTbBlurDetection.setText(mTbBlurDetection.getTextOff());
			}
				break;
			// Covers English and any unknown value.
			default:
			{
				setTitle(R.string.set_title);
				Setting.setKeyLanguage(1);
				mTvUiLanguage.setText(R.string.set_rg_ui_lan_title);
				mRbUiEnglish.setText(R.string.set_ui_english);
				mRbUiChs.setText(R.string.set_ui_chs);
				mRbUiCht.setText(R.string.set_ui_cht);
				mTvBlurDetection.setText(R.string.set_tv_blur_detection);
				mTbBlurDetection.setTextOn(getResources().getText(R.string.on));
				mTbBlurDetection.setTextOff(getResources().getText(R.string.off));
				
				if(mTbBlurDetection.isChecked())
					mTbBlurDetection.setText(mTbBlurDetection.getTextOn());
				else
					mTbBlurDetection.setText(mTbBlurDetection.getTextOff());
			}
				break;
			}
			// updateSetting later copies this value into Setting.
			mCurUiLanguage = language;
		}
	}

	/**
	 * The only place the language choice is written back; called from the OK item and the Back
	 * key.
	 */
	private void updateSetting()
	{
		Setting.setUiLanguage(mCurUiLanguage);
		Setting.save();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        // Back acts like OK: it saves and returns RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
    		updateSetting();
    		setResult(RESULT_OK);
    		finish();
    		return true;
        }

		return super.onKeyDown(keyCode, event); 
	}

  	private RadioGroup.OnCheckedChangeListener mLsnUiLanguage = new RadioGroup.OnCheckedChangeListener()
  	{
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// No selection, or the English button, maps to English.
			int language = Setting.UI_LAN_ENGLISH;

			if (checkedId != RadioGroup.NO_ID)
			{
				switch (checkedId)
				{
				case R.id.set_ui_chinese_simplified:
				{
					language = Setting.UI_LAN_CHINESE_S;
				}
					break;
				case R.id.set_ui_chinese_traditional:
				{
					language = Setting.UI_LAN_CHINESE_T;
				}
					break;
				}
			}

			// Only relabels the screen and records the choice; nothing is saved until OK or Back.
			updateUiLanguage(language);
		}
	};
	
	private View.OnClickListener mLsnTbUlur = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Each click writes and saves at once, so a later Cancel does not undo this change.
			if(mTbBlurDetection.isChecked())
			{
				Setting.setBlurDetection(true);
				Setting.save();
			}
			else
			{
				Setting.setBlurDetection(false);
				Setting.save();
			}
		}
	};

	/**
	 * Menu item ids, also used by onMenuOpened to find the items to retitle.
	 */
	private static final int MENU_ID_OK = 1;
	private static final int MENU_ID_CANCEL = 2;
	private TextView mTvUiLanguage = null;
	private RadioGroup mRgUiLanguage = null;
	private RadioButton mRbUiEnglish = null;
	private RadioButton mRbUiChs = null;
	private RadioButton mRbUiCht = null;
	
	private TextView mTvBlurDetection = null;
	private ToggleButton mTbBlurDetection = null;

	/**
	 * Compared against in updateUiLanguage; it is not read from Setting.
	 */
	private int mCurUiLanguage = Setting.UI_LAN_ENGLISH;
}
