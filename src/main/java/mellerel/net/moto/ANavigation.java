/*
 * Main menu activity that creates the storage folders, localizes its buttons from saved settings,
 * and gates the capture, file-loading, video and settings screens behind a license-or-trial check.
 * onCreate must call findViews before setViews and updateUiLanguage, because both use the button
 * fields that findViews fills. Each gated listener re-runs Register.init and Setting.load and
 * compares the stored license with Register.calcLicense. It then either starts the target activity
 * or shows the registration tip from RegTip. In onActivityResult, a chosen file is forwarded to
 * ACamDict, and a settings change re-skins the buttons and saves Setting.
 */
package mellerel.net.moto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ANavigation extends Activity
{
    /**
     * Its background image carries the localized title; it and the five XButton fields below stay
     * null until findViews runs.
     */
    private  ViewGroup mOcr     = null;
    private  XButton   mVideo   = null;
    private  XButton   mSetting = null;
    private  XButton   mCapDict = null;
    private  XButton   mLoadDict= null;
    private  XButton   mAbout   = null;
    
    /**
     * makeDir creates this root folder before its nested images folders, whose paths repeat the
     * same prefix written out in full.
     */
    private static final String myCaptureFile  = "/sdcard/mellerel/";
    /**
     * These request codes are passed to startActivityForResult and matched in onActivityResult.
     * Only load-file and setting have result handling; capture has an empty case and video has no
     * case.
     */
    private static final int REQUEST_CODE_CAP_DICT  = 0;
    private static final int REQUEST_CODE_LOAD_DICT = 1;
    private static final int REQUEST_CODE_VIDEO     = 2;
    private static final int REQUEST_CODE_SETTING   = 3;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {  
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.navigation);      
        
        // Order matters: the folders exist before any screen may write into them, and views are
        // looked up before listeners and images are applied to them.
        makeDir();   
        findViews();
        setViews();

        // Language settings are applied only when saved settings load; otherwise the images from
        // the layout stay.
        if(Setting.load())
        {
            // This runs before updateUiLanguage, so a locale change has already rewritten the UI
            // language that is read next.
            updateSystemLanguage();
            updateUiLanguage(Setting.getUiLanguage());
        }
        
        // At startup, once Register.init succeeds and settings load, the registration tip appears
        // right away when there have been more than 10 trial uses and the stored license does not
        // match the computed one.
        if(Register.init(this))
        {
        	if(Setting.load())
            {
            	if (Setting.getTrialTimes() > 10)
                {
                	if(!Setting.getLicense().equals(Register.calcLicense()))
                    {
                        RegTip.setreg();
                        String mDeviceId = Register.getDeviceId();
                        RegTip.processSingleTip(this, mDeviceId);
                    }
                }
            }
        }
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		
		// onOptionsItemSelected handles item id 1; its title follows the current UI language, and
		// any value other than the two Chinese constants gets the English title.
		switch(Setting.getUiLanguage())
		{
			case Setting.UI_LAN_CHINESE_S:
				menu.add(Menu.NONE, 1, Menu.NONE, R.string.reg_menu_title_chs);
				break;
			case Setting.UI_LAN_CHINESE_T:
				menu.add(Menu.NONE, 1, Menu.NONE, R.string.reg_menu_title_cht);
				break;
			default:
				menu.add(Menu.NONE, 1, Menu.NONE, R.string.reg_menu_title);
				break;
		}
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The title is reset every time the menu is shown because ASetting can change the UI
		// language after the menu is created; getItem(0) relies on the single item added in
		// onCreateOptionsMenu.
		switch(Setting.getUiLanguage())
		{
			case Setting.UI_LAN_CHINESE_S:
				menu.getItem(0).setTitle(R.string.reg_menu_title_chs);
				break;
			case Setting.UI_LAN_CHINESE_T:
				menu.getItem(0).setTitle(R.string.reg_menu_title_cht);
				break;
			default:
				menu.getItem(0).setTitle(R.string.reg_menu_title);
				break;
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
            case 1:
            {
            	// A mismatched license opens the registration tip; a matching one opens the tip
            	// variant that also receives the stored license.
            	if(!Setting.getLicense().equals(Register.calcLicense()))
                {
                    RegTip.setreg();
                    String mDeviceId = Register.getDeviceId();
                    RegTip.processSingleTip(this, mDeviceId);
                }
                else
                {
                	String mDeviceId = Register.getDeviceId();
                	RegTip.processSingleTip(this, mDeviceId, Setting.getLicense());
                }
            	
            	break;

            }
		}
	    
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Each mkdir makes one level only, so the three folders are created parent first; the returned
	 * booleans are not checked.
	 */
	private void makeDir(){
		File fileFirst= new File(myCaptureFile);
		if(!fileFirst.exists())
			fileFirst.mkdir();

		File fileSecond = new File("/sdcard/mellerel/images/");
		if(!fileSecond.exists()) 
			fileSecond.mkdir();
		
		File filethird = new File("/sdcard/mellerel/images/ocr-net/");
		if(!filethird.exists())
			filethird.mkdir();
	}
	
	/**
	 * Maps the device locale's country code to system and UI languages: US to English, TW to
	 * traditional Chinese, CN to simplified Chinese. Settings change and are saved only when the
	 * stored system language differs, so a UI language picked in ASetting survives restarts until
	 * the country changes. Any other country leaves settings untouched.
	 */
	private void updateSystemLanguage()
	{
		String Local = getResources().getConfiguration().locale.getCountry();

		if (Local.equals("US"))
		{
			if (Setting.getSysLanguage() != Setting.SYS_LAN_ENGLISH)
			{
				Setting.setSysLanguage(Setting.SYS_LAN_ENGLISH);
				Setting.setUiLanguage(Setting.UI_LAN_ENGLISH);
				Setting.save();
			}
		}
		else if (Local.equals("TW"))
		{
			if (Setting.getSysLanguage() != Setting.SYS_LAN_CHINESE_T)
			{
				Setting.setSysLanguage(Setting.SYS_LAN_CHINESE_T);
				Setting.setUiLanguage(Setting.UI_LAN_CHINESE_T);
				Setting.save();
			}
		}
		else if (Local.equals("CN"))
		{
			if (Setting.getSysLanguage() != Setting.SYS_LAN_CHINESE_S)
			{
				Setting.setSysLanguage(Setting.SYS_LAN_CHINESE_S);
				Setting.setUiLanguage(Setting.UI_LAN_CHINESE_S);
				Setting.save();
			}
		}
	}
	
	/**
	 * Swaps the title background and all five button images to the set for the given language, and
	 * any value other than the two Chinese constants gets the English images. findViews must have
	 * run first.
	 */
	private void updateUiLanguage(int language)
	{
		switch(language)
		{
			case Setting.UI_LAN_CHINESE_S:
				mOcr.setBackgroundResource(R.drawable.mainpage_chs_title);
				mCapDict.setImageResource(R.drawable.ic_ocr_camre_chs);
				mLoadDict.setImageResource(R.drawable.ic_ocr_load_chs);
				mVideo.setImageResource(R.drawable.ic_ocr_video_chs);
				mSetting.setImageResource(R.drawable.ic_ocr_setting_chs);
				mAbout.setImageResource(R.drawable.ic_ocr_about_chs);
				break;
			
			case Setting.UI_LAN_CHINESE_T:
				mOcr.setBackgroundResource(R.drawable.mainpage_cht_title);
				mCapDict.setImageResource(R.drawable.ic_ocr_camre_cht);
				mLoadDict.setImageResource(R.drawable.ic_ocr_load_cht);
				mVideo.setImageResource(R.drawable.ic_ocr_video_cht);
				mSetting.setImageResource(R.drawable.ic_ocr_setting_cht);
				mAbout.setImageResource(R.drawable.ic_ocr_about_cht);
				break;
				
			default:
				mOcr.setBackgroundResource(R.drawable.mainpage_eng_title);
				mCapDict.setImageResource(R.drawable.ic_ocr_camre_eng);
				mLoadDict.setImageResource(R.drawable.ic_ocr_load_eng);
				mVideo.setImageResource(R.drawable.ic_ocr_video_eng);
				mSetting.setImageResource(R.drawable.ic_ocr_setting_eng);
				mAbout.setImageResource(R.drawable.ic_ocr_about_eng);
				break;
		}
	}
	
    protected void onStart() 
    {
        super.onStart();
    }
    
    /**
     * About has no license check, while the other four listeners each run one.
     */
    private void setViews() 
    {
    	mCapDict.setOnClickListener(mLsnCapDict);
    	mLoadDict.setOnClickListener(mLsnLoadDict);
      	mSetting.setOnClickListener(mLsnSetting);
    	mVideo.setOnClickListener(mLsnVideo);
    	mAbout.setOnClickListener(mLsnAbout);
    }

    private void findViews() 
    {
    	mOcr = (ViewGroup)findViewById(R.id.ocr);
    	mCapDict = (XButton)findViewById(R.id.btn_cap_dict);
    	mLoadDict = (XButton)findViewById(R.id.btn_load_dict);
    	mSetting = (XButton)findViewById(R.id.btn_setting);
    	mVideo = (XButton)findViewById(R.id.btn_video);
    	mAbout = (XButton)findViewById(R.id.btn_about);
    }
    
    private View.OnClickListener mLsnCapDict = new View.OnClickListener() 
    {
        public void onClick(View v)
        {
        	// Registration state and settings are reloaded on every click, so a license entered or
        	// a trial count changed since startup is seen here.
        	Register.init(ANavigation.this);
            Setting.load();
            
            // Formatting today as yyyyMMdd and parsing it as a long makes calendar order match
            // numeric order, so one comparison with the fixed cutoff decides whether the trial
            // period has passed.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");                    
            Date date = new Date();    
            String dateFormat = simpleDateFormat.format(date);    
            long dataTip = Long.parseLong(dateFormat);
            
            // A license matching Register.calcLicense opens the capture screen with no trial-count
            // or date limit.
            if(!Setting.getLicense().equals(Register.calcLicense()))
            {
            	// Unlicensed: allowed only within the trial limits
            	if(Setting.getTrialTimes() <= 10 && dataTip <= 20110531L)
            	{
            		// Launch failures are only logged, so the click then does nothing visible.
            		try
            		{
            			Intent intent = new Intent(ANavigation.this, ACapture.class);
            			startActivityForResult(intent, REQUEST_CODE_CAP_DICT);
            		}
            		catch (Exception e)
            		{
            			Log.e("Exception", e.getMessage());
            		}
            	}
            	else
            	{
                    // When the trial count or date limit is exceeded, setreg is called and the tip
                    // is shown with the device id.
                    RegTip.setreg();
                    String mDeviceId = Register.getDeviceId();
                    RegTip.processSingleTip(ANavigation.this, mDeviceId);
            	}
            }
            else
            {
            	try
        		{
        			Intent intent = new Intent(ANavigation.this, ACapture.class);
        			startActivityForResult(intent, REQUEST_CODE_CAP_DICT);
        		}
        		catch (Exception e)
        		{
        			Log.e("Exception", e.getMessage());
        		}
            }
        }
    };
    
    
    /**
     * Uses the same gate as the capture button but opens AFileBrowser; onActivityResult handles
     * the chosen file under REQUEST_CODE_LOAD_DICT.
     */
    private View.OnClickListener mLsnLoadDict = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	Register.init(ANavigation.this);
            Setting.load();
            
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");                    
            Date date = new Date();    
            String dateFormat = simpleDateFormat.format(date);    
            long dataTip = Long.parseLong(dateFormat);
            if(!Setting.getLicense().equals(Register.calcLicense()))
            {
            	if(Setting.getTrialTimes() <= 10 && dataTip <= 20110531L)
            	{
    	        	try
    	    		{
    	    			Intent intent = new Intent(ANavigation.this, AFileBrowser.class);  
    	    			startActivityForResult(intent, REQUEST_CODE_LOAD_DICT);
    	    		}
    	    		catch (Exception e)
    	    		{
    	    			Log.e("Exception", e.getMessage());
    	    		}
            	}
            	else
            	{
                    RegTip.setreg();
                    String mDeviceId = Register.getDeviceId();
                    RegTip.processSingleTip(ANavigation.this, mDeviceId);
            	}
            }
            else
            {
            	try
	    		{
            		Intent intent = new Intent(ANavigation.this, AFileBrowser.class);
	    			startActivityForResult(intent, REQUEST_CODE_LOAD_DICT);
	    		}
	    		catch (Exception e)
	    		{
	    			Log.e("Exception", e.getMessage());
	    		}
            }
        }
    };
    
    /**
     * Uses the same gate again. When allowed, the video screen opens directly unless the video tip
     * flag is on; in that case processSingleTip shows a dialog whose start button opens the screen
     * instead.
     */
    private View.OnClickListener mLsnVideo = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	Register.init(ANavigation.this);
            Setting.load();
            
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");                    
            Date date = new Date();    
            String dateFormat = simpleDateFormat.format(date);    
            long dataTip = Long.parseLong(dateFormat);
        	
            if(!Setting.getLicense().equals(Register.calcLicense()))
            {
            	if(Setting.getTrialTimes() <= 10 && dataTip <= 20110531L)
            	{
            		// Setting.load runs a second time here, and if it returns false the tip is
            		// skipped and CaptureActivity starts directly.
            		if(Setting.load() && Setting.ismVideoDictTipOn())
		    		{
		    			processSingleTip();
		    		}
		    		else 
		    		{
		    			try
		        		{
		        			Intent intent = new Intent(ANavigation.this, CaptureActivity.class);
		        	    	startActivityForResult(intent, REQUEST_CODE_VIDEO);
		        		}
		        		catch (Exception e)
		        		{
		        			Log.e("Exception", e.getMessage());
		        		}
		    		}
            	}
            	else
            	{
                    RegTip.setreg();
                    String mDeviceId = Register.getDeviceId();
                    RegTip.processSingleTip(ANavigation.this, mDeviceId);
            	}
            }
            else
            {
            	if(Setting.load() && Setting.ismVideoDictTipOn())
	    		{
	    			processSingleTip();
	    		}
	    		else 
	    		{
	    			try
	        		{
	        			Intent intent = new Intent(ANavigation.this, CaptureActivity.class);
	        	    	startActivityForResult(intent, REQUEST_CODE_VIDEO);
	        		}
	        		catch (Exception e)
	        		{
	        			Log.e("Exception", e.getMessage());
	        		}
	    		}
            }

    	}
    };
    
    /**
     * Gated like the others; a RESULT_OK from ASetting triggers the re-skin in onActivityResult.
     */
    private View.OnClickListener mLsnSetting = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	Register.init(ANavigation.this);
            Setting.load();
            
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");                    
            Date date = new Date();    
            String dateFormat = simpleDateFormat.format(date);    
            long dataTip = Long.parseLong(dateFormat);
        	
            if(!Setting.getLicense().equals(Register.calcLicense()))
            {
            	if(Setting.getTrialTimes() <= 10 && dataTip <= 20110531L)
            	{
    	        	try
    	    		{
    	    			Intent intent = new Intent(ANavigation.this, ASetting.class);
    	    			startActivityForResult(intent, REQUEST_CODE_SETTING);
    	    		}
    	    		catch (Exception e)
    	    		{
    	    			Log.e("Exception", e.getMessage());
    	    		}
            	}
            	else
            	{
                    RegTip.setreg();
                    String mDeviceId = Register.getDeviceId();
                    RegTip.processSingleTip(ANavigation.this, mDeviceId);
            	}
            }
            else
            {
            	try
	    		{
            		Intent intent = new Intent(ANavigation.this, ASetting.class);
	    			startActivityForResult(intent, REQUEST_CODE_SETTING);
	    		}
	    		catch (Exception e)
	    		{
	    			Log.e("Exception", e.getMessage());
	    		}
            }
        }
    };
    
    /**
     * Uses startActivity rather than startActivityForResult, so nothing from AAbout reaches
     * onActivityResult.
     */
    private View.OnClickListener mLsnAbout = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	try
    		{
    			Intent intent = new Intent(ANavigation.this, AAbout.class);
    			startActivity(intent);
    		}
    		catch (Exception e)
    		{
    			Log.e("Exception", e.getMessage());
    		}
        }
    };
    
    /**
     * Capture results are ignored, and video results match no case and fall through.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
        case REQUEST_CODE_CAP_DICT:
        	break;
        	
        case REQUEST_CODE_LOAD_DICT:
            if(RESULT_OK == resultCode)
            {
                // The path is read back through AFileBrowser.getFileName, not from data, and
                // passed to ACamDict under the key file_path.
                String filepath = AFileBrowser.getFileName(this);
                Intent intent = new Intent(ANavigation.this, ACamDict.class);
                
                Bundle bundle = new Bundle();
                bundle.putString("file_path", filepath);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
            
        case REQUEST_CODE_SETTING:
            if(RESULT_OK == resultCode)
            {
                // The new UI language is applied to the buttons before the settings are saved.
                updateUiLanguage(Setting.getUiLanguage());
                Setting.save();
            }
            break;
        }
    }
    
    /**
     * Picks the title, body and checkbox strings for the current UI language; any value other than
     * the two Chinese constants uses English.
     */
    private void processSingleTip()
    {
        switch(Setting.getUiLanguage())
        {
            case Setting.UI_LAN_CHINESE_S:
                showSimpleDialog(R.string.pic_dialog_tip_chs, R.string.video_choose_word_chs, R.string.dont_show_again_chs);
                break;
                
            case Setting.UI_LAN_CHINESE_T:
                showSimpleDialog(R.string.pic_dialog_tip_cht, R.string.video_choose_word_cht, R.string.dont_show_again_cht);
                break;
                
            default:
                showSimpleDialog(R.string.pic_dialog_tip, R.string.video_choose_word_eng, R.string.dont_show_again_eng);
                break;
        }
    }
    
    /**
     * Builds the dialog body in code: a text view above a checkbox in a vertical LinearLayout,
     * which is then set as the dialog's view.
     */
    private void showSimpleDialog(int titleId, int textId, int checkBoxId)
    {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.LEFT);
		tv.setPadding(5, 5, 5, 5);
		tv.setText(textId);
		tv.setTextSize(15);
		linearLayout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		final CheckBox cb = new CheckBox(this);
		cb.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		cb.setText(checkBoxId);

        View.OnClickListener mLstCheck = new View.OnClickListener()
        {
			public void onClick(View v)
            {
				// A checked box means do not show again, so the tip flag is stored as the inverse
				// of the box and saved on every toggle; the next video click reads it through
				// ismVideoDictTipOn.
				if(cb.isChecked())
				{
					Setting.setmVideoDictTipOn(false);
					Setting.save();
				}
				else
				{
					Setting.setmVideoDictTipOn(true);
					Setting.save();
				}
			}
		};
		cb.setOnClickListener(mLstCheck);
		
		linearLayout.addView(cb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		AlertDialog alert = dialogCreate(titleId);
		alert.setView(linearLayout);
		alert.show();
    }

    /**
     * The dialog has only a positive button, which starts CaptureActivity with REQUEST_CODE_VIDEO
     * and then dismisses the dialog.
     */
    private AlertDialog dialogCreate(int titleId)
    {
    	return new AlertDialog.Builder(ANavigation.this)
		.setTitle(titleId)
		.setPositiveButton(getOkId(), new DialogInterface.OnClickListener()
		{
			  public void onClick(DialogInterface dialog, int whichButton)
			  {
				  if(dialog != null)
				  {
					  try 
					  {
						Intent intent = new Intent(ANavigation.this, CaptureActivity.class);
						startActivityForResult(intent, REQUEST_CODE_VIDEO);
					  }
					  catch (Exception e)
					  {
			 			Log.e("Exception", e.getMessage());
					  }
					  dialog.dismiss();
				  }
			  }
		}).create();
    }
    
    /**
     * Returns the start-button label for the UI language; the initial 0 is always replaced because
     * the default branch covers every other value.
     */
    private int getOkId()
    {
    	int id = 0;
    	switch(Setting.getUiLanguage())
    	{
		case Setting.UI_LAN_CHINESE_S:
			id = R.string.start_chs;
			break;
		case Setting.UI_LAN_CHINESE_T:
			id = R.string.start_cht;
			break;
    	default:
			id = R.string.start;
			break;
    	}
    	return id;
    }

}
