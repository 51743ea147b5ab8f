/*
 * Keeps the app's preferences in static fields and saves them to a plain text file of "tag=value"
 * lines. load() first makes sure the file exists through FsAdapter. It then either parses the file
 * into the fields or, for the zero status, writes the current values with save(). save() rewrites
 * the whole file from the fields in a fixed order. All values are static, so every Setting
 * instance and every static accessor share one state. Changes made through the setters or reset()
 * reach the file only when save() is called afterwards.
 */
package mellerel.net.moto;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class Setting
{
	private static final String NAME = "ocr-net.cfg";

	// config file tags
	private static final String TAG_TRIAL_TIMES = "Trialtimes";
	private static final String TAG_BLUR_DETECTION = "BlurDet";
	private static final String TAG_CamDictTip_Show = "CamDictTip";
	private static final String TAG_VideoDictTip_Show = "VideoDictTip";
	private static final String TAG_TranType_Show = "TranType";
	private static final String TAG_Cam_Vid = "Cam_Vid";
	private static final String TAG_SYS_LANGUAGE = "SysLan";
	private static final String TAG_UI_LANGUAGE = "UiLan";
	private static final String TAG_OCR_LANGUAGE = "OcrLan";
	private static final String TAG_AUTO_CAPTURE = "AutoCap";
	private static final String TAG_SOUR_LANGUAGE = "SouLan";
	private static final String TAG_TR_LANGUAGE = "TrLan";
	private static final String TAG_License = "License";
	
	// values
	public static String License = "";
	/**
	 * Raised by setTrialTimes() and loaded with Integer.parseInt, so any int can be stored here,
	 * but getTrialTimes() never returns a negative.
	 */
	private static int TRIAL_TIMES = 0;
	private static boolean mBlurDetectionOn = false;
	private static boolean mAutoCapture = true;
	private static int mOcrLanguage = 2; //Ocr识别语言
	/**
	 * When read from the UiLan tag, this is set in step with mUiLanguage: UI 1 or 2 pair with key
	 * 1, and UI 3 pairs with key 3.
	 */
	private static int mKeyLanguage = 1;
	private static int mUiLanguage = 1;
	/**
	 * Held only in memory: load() and save() neither read nor write this field, and reset() leaves
	 * it unchanged.
	 */
	private static int mSysLanguage = 1; //系统语言
	private static boolean mCamDictTipOn = true;
	private static boolean mVideoDictTipOn = true;
	
	private static boolean mTransType = false;
	private static int mTranLanguage = 1;
	private static int mSourceLanguage = 0;
	/**
	 * load() maps "0" to 0 and any other value to 1. save() writes only 0 or 1 and leaves the
	 * value empty otherwise, which load() then reads back as 1.
	 */
	private static int mCamVid = 0;
	
	// constants
	private static final String IMG_PATH = "/sdcard/mellerel";
	/**
	 * Codes 0 to 10, the same range that save() writes and load() accepts for TrLan.
	 */
	public static final int LANGUAGE_CHS2ENG = 0;
	public static final int LANGUAGE_ENG2CHS = 1;
	public static final int LANGUAGE_ENG2CHT = 2;
	public static final int LANGUAGE_ENG2FRE = 3;
	public static final int LANGUAGE_ENG2GER = 4;
	public static final int LANGUAGE_ENG2ITA = 5;
	public static final int LANGUAGE_ENG2SPA = 6;
	public static final int LANGUAGE_ENG2POR = 7;
	public static final int LANGUAGE_ENG2RUS = 8;
	public static final int LANGUAGE_ENG2JAP = 9;
	public static final int LANGUAGE_ENG2KOR = 10;
	
	/**
	 * Codes 1 to 3 match the UiLan and SysLan values handled by load() and save(); a UI language
	 * of 0 is saved as an empty value.
	 */
	public static final int UI_LAN_NONE = 0;
	public static final int UI_LAN_ENGLISH = 1;
	public static final int UI_LAN_CHINESE_S = 2;
	public static final int UI_LAN_CHINESE_T = 3;

	public static final int SYS_LAN_ENGLISH = 1;
	public static final int SYS_LAN_CHINESE_S = 2;
	public static final int SYS_LAN_CHINESE_T = 3;


	// constructor
	public Setting()
	{
	}
	
	// destructor
	public void finalize()
	{
	}

	/**
	 * Restores defaults in memory only, without saving. It is an instance method but changes the
	 * shared static fields. TRIAL_TIMES, License and mSysLanguage are untouched, and mOcrLanguage
	 * becomes 1 and mTransType true, unlike their initializers (2 and false).
	 */
	public void reset()
	{
		mCamDictTipOn = true;
        mVideoDictTipOn = true;
		mBlurDetectionOn = false;
		mTransType = true;
		mAutoCapture = true;
		mOcrLanguage = 1;
		mKeyLanguage = 1;
		mUiLanguage = 1;
		mTranLanguage = 1;
		mSourceLanguage = 0;
		mCamVid = 0;
	}

	// setTrialTimes
	public static void setTrialTimes()
	{
		// The new count reaches the file only on the next save(). Past Integer.MAX_VALUE the
		// increment wraps negative, which getTrialTimes() then turns into 0.
		TRIAL_TIMES++;
	}

	// getTrialTimes
	public static int getTrialTimes()
	{
		// A negative count, such as one loaded from "Trialtimes=-3", is stored back as 0, so later
		// increments start from 0.
		if (TRIAL_TIMES < 0)
		{
			TRIAL_TIMES = 0;
		}

		return TRIAL_TIMES;
	}

	// set license
	public static void setLicense(String liscense)
	{
		// Stored as given; save() appends it after "License=", so a null license is written as the
		// text "null".
		Setting.License = liscense;
	}

	// get license
	public static String getLicense()
	{
		return Setting.License;
	}

	public static void setSysLanguage(int language)
	{
		mSysLanguage = language;
	}
	
	public static int getSysLanguage()
	{
		return mSysLanguage;
	}


	public static void setCamVid(int language)
	{
		mCamVid = language;
	}
	
	public static int getCamVid()
	{
		return mCamVid;
	}
	
	public static void setSourceLanguage(int language)
	{
		mSourceLanguage = language;
	}
	
	public static int getSourceLanguage()
	{
		return mSourceLanguage;
	}
	
	/**
	 * Stored without a range check; save() writes only 0 to 10, so 11 is saved as an empty TrLan,
	 * which load() ignores.
	 */
	public static void setTranLanguage(int language)
	{
		mTranLanguage = language;
	}
	
	public static int getTranLanguage()
	{
		return mTranLanguage;
	}
	
	/**
	 * save() writes UiLan only for the pairs (UI 1, key 1), (2, 1) and (3, 3); other combinations
	 * set through these setters save an empty UiLan, which load() ignores.
	 */
	public static void setUiLanguage(int language)
	{
		mUiLanguage = language;
	}
	
	public static int getUiLanguage()
	{
		return mUiLanguage;
	}
	
	public static void setOcrLanguage(int language)
	{
		mOcrLanguage = language;
	}
	
	public static int getOcrLanguage()
	{
		return mOcrLanguage;
	}

	public static void setKeyLanguage(int language)
	{
		mKeyLanguage = language;
	}
	
	public static int getKeyLanguage()
	{
		return mKeyLanguage;
	}

	// setBlurDection
	public static void setBlurDetection(boolean on)
	{
		mBlurDetectionOn = on;
	}

	// isBlurDetection
	public static boolean isBlurDetectionOn()
	{
		return mBlurDetectionOn;
	}

	// set mCamDictTipOn
	public static void setmCamDictTipOn(boolean on)
	{
		mCamDictTipOn = on;
	}

	// get mCamDictTipOn
	public static boolean ismCamDictTipOn()
	{
		return mCamDictTipOn;
	}

	// set mVideoDictTipOn
	public static void setmVideoDictTipOn(boolean on)
	{
		mVideoDictTipOn = on;
	}

	// get mVideoDictTipOn
	public static boolean ismVideoDictTipOn()
	{
		return mVideoDictTipOn;
	}

	// setAutoCapture
	public static void setAutoCapture(boolean on)
	{
		mAutoCapture = on;
	}
	
	// isAutoCapture
	public static boolean isAutoCapture()
	{
		return mAutoCapture;
	}
	
	public static boolean ismTransType()
	{
		return mTransType;
	}
	
	public static void setmTransType(boolean hold)
	{
		Setting.mTransType = hold;
	}
	
	// getFilePath
	public static String getFilePath()
	{
		// Global.getImgDir() is consulted on every call, so load() and save() use whatever
		// directory it reports at that moment.
		String fileName = Global.getImgDir() + "/" + NAME;
		return fileName;
	}

	// load
	public static boolean load()
	{
		boolean ret = false;
		int status = 0;
		String filePath = getFilePath();

		// A negative status returns false with nothing read; zero goes to the save() branch, and
		// only a positive status parses the file.
		status = FsAdapter.makeSureFileExistEx(filePath);

		if (status >= 0)
		{
			ret = false;

			if (status > 0)
			{
				try
				{
					File file = new File(filePath);
					FileReader fileReader = new FileReader(file);
					BufferedReader bufferReader = new BufferedReader(fileReader);

					while (true)
					{
						String aLine = bufferReader.readLine();
						if (aLine == null)
						{
							break;
						}

						// Each line is trimmed, cut at the first ';', then split at the first '='.
						// For example "  BlurDet = 0 ; off" gives tag "BlurDet" and value "0".
						// Blank lines, comment-only lines, lines without '=' and unknown tags are
						// skipped.
						String aStr = aLine.trim();

						if (aStr.length() > 0)
						{
							int idx = aStr.indexOf(";");
							if (idx != -1)
							{
								// remove comments
								aStr = aStr.substring(0, idx).trim();
							}

							if (aStr.length() > 0)
							{
								idx = aStr.indexOf("=");
								if (idx != -1)
								{
									String tag = aStr.substring(0, idx).trim();
									String val = aStr.substring(idx + 1).trim();

									// Later lines overwrite earlier ones, so a repeated tag takes
									// its last value.
									if (tag.equals(TAG_TRIAL_TIMES))
									{
										// A non-numeric value makes parseInt throw; the catch
										// below then ends parsing, so fields from earlier lines
										// stay updated and load() returns false.
										TRIAL_TIMES = Integer.parseInt(val);
									}
									else if (tag.equals(TAG_BLUR_DETECTION))
									{
										// Boolean tags treat only "0" as off; any other value,
										// including an empty one, turns the option on.
										if (val.equals("0"))
										{
											mBlurDetectionOn = false;
										}
										else
										{
											mBlurDetectionOn = true;
										}
									}
									else if (tag.equals(TAG_CamDictTip_Show))
									{
										if (val.equals("0"))
										{
											mCamDictTipOn = false;
										}
										else
										{
											mCamDictTipOn = true;
										}
									}
									else if (tag.equals(TAG_VideoDictTip_Show))
									{
										if (val.equals("0"))
										{
											mVideoDictTipOn = false;
										}
										else
										{
											mVideoDictTipOn = true;
										}
									}
									else if (tag.equals(TAG_TranType_Show))
									{
										if (val.equals("0"))
										{
											mTransType = false;
										}
										else
										{
											mTransType = true;
										}
									}
									else if (tag.equals(TAG_Cam_Vid))
									{
										if (val.equals("0"))
										{
											mCamVid = 0;
										}
										else
										{
											mCamVid = 1;
										}
									}
									else if (tag.equals(TAG_SYS_LANGUAGE))
									{
										// SysLan values 1 to 3 are stored in mUiLanguage. save()
										// derives both UiLan and SysLan from mUiLanguage, so in a
										// file it wrote the two lines agree.
										if (val.equals("1"))
										{
											mUiLanguage = 1;
										}
										else if (val.equals("2"))
										{
											mUiLanguage = 2;
										}
										else if (val.equals("3"))
										{
											mUiLanguage = 3;
										}
									}
									else if(tag.equals(TAG_UI_LANGUAGE))
									{
										// Sets UI and key language as a pair: "1" gives (1, 1),
										// "2" gives (2, 1) and "3" gives (3, 3); other values
										// leave both unchanged.
										if (val.equals("2"))
										{
											mUiLanguage = 2;
											mKeyLanguage = 1;
										}
										else if (val.equals("3"))
										{
											mUiLanguage = 3;
											mKeyLanguage = 3;
										}
										else if (val.equals("1"))
										{
											mUiLanguage = 1;
											mKeyLanguage = 1;
										}
									}
									else if(tag.equals(TAG_OCR_LANGUAGE))
					                {
					                    if (val.equals("2"))
					                    {
					                        mOcrLanguage = 2;
					                    }
					                    else if (val.equals("1"))
					                    {
					                    	mOcrLanguage = 1;
					                    }
					                    else if (val.equals("3"))
					                    {
					                    	mOcrLanguage = 3;
					                    }
					                }
									else if(tag.equals(TAG_AUTO_CAPTURE))
									{
						                if (val.equals("0"))
						                {
						                	mAutoCapture = false;
						                }
						                else
						                {
						                	mAutoCapture = true;
						                }
									}
									else if(tag.equals(TAG_SOUR_LANGUAGE))
									{
										// At most one string can match, so these separate ifs act
										// as a chain; any value other than "0" or "1" keeps the
										// current source language.
										if (val.equals("0"))
						                {
											mSourceLanguage = 0;
						                }
										if (val.equals("1"))
						                {
											mSourceLanguage = 1;
						                }
									}
									else if(tag.equals(TAG_TR_LANGUAGE))
									{
										// Accepts "0" to "10" exactly; "07" or "11" matches none
										// and leaves mTranLanguage unchanged.
										if (val.equals("0"))
						                {
											mTranLanguage = 0;
						                }
										if (val.equals("1"))
						                {
											mTranLanguage = 1;
						                }
										if (val.equals("2"))
						                {
											mTranLanguage = 2;
						                }
										if (val.equals("3"))
						                {
											mTranLanguage = 3;
						                }
										if (val.equals("4"))
						                {
											mTranLanguage = 4;
						                }
										if (val.equals("5"))
						                {
											mTranLanguage = 5;
						                }
										if (val.equals("6"))
						                {
											mTranLanguage = 6;
						                }
										if (val.equals("7"))
						                {
											mTranLanguage = 7;
						                }
										if (val.equals("8"))
						                {
											mTranLanguage = 8;
						                }
										if (val.equals("9"))
						                {
											mTranLanguage = 9;
						                }
										if (val.equals("10"))
						                {
											mTranLanguage = 10;
						                }
									}
									else if(tag.equals(TAG_License))
									{
										// Any '=' inside the value is kept, since only the first
										// '=' splits the line, but text after a ';' has already
										// been dropped and surrounding spaces trimmed.
										Setting.License = val;
									}
								}
							}
						}
					}

					bufferReader.close();
					fileReader.close();

					ret = true;
				}
				catch (Exception e)
				{
					Log.e("Exception", e.getMessage());
				}
			}
			else
			{
				ret = save();
			}
		}

		return ret;
	}

	// save
	public static boolean save()
	{
		String filePath = getFilePath();
		boolean ret = false;

		try
		{
			// The whole file is built in memory and written in one call, with "\n" between lines
			// and no trailing newline.
			String data = "";
			
			
			File file = new File(filePath);
			// FileWriter truncates the existing file, so any value not appended below is gone from
			// the file after saving.
			FileWriter fileWriter = new FileWriter(file);
			BufferedWriter bufferWriter = new BufferedWriter(fileWriter);

			data = TAG_TRIAL_TIMES + "=";
			data += TRIAL_TIMES;
			
			data += "\n" + TAG_Cam_Vid + "=";
			if (mCamVid == 0)
			{
				data += "0";
			}
			if (mCamVid == 1)
			{
				data += "1";
			}
			
			data += "\n" + TAG_SOUR_LANGUAGE + "=";
			if (mSourceLanguage == 0)
			{
				data += "0";
			}
			if (mSourceLanguage == 1)
			{
				data += "1";
			}
			
			data += "\n" + TAG_TR_LANGUAGE + "=";
			if (mTranLanguage == 0)
			{
				data += "0";
			}
			if (mTranLanguage == 1)
			{
				data += "1";
			}
			if (mTranLanguage == 2)
			{
				data += "2";
			}
			if (mTranLanguage == 3)
			{
				data += "3";
			}
			if (mTranLanguage == 4)
			{
				data += "4";
			}
			if (mTranLanguage == 5)
			{
				data += "5";
			}
			if (mTranLanguage == 6)
			{
				data += "6";
			}
			if (mTranLanguage == 7)
			{
				data += "7";
			}
			if (mTranLanguage == 8)
			{
				data += "8";
			}
			if (mTranLanguage == 9)
			{
				data += "9";
			}
			if (mTranLanguage == 10)
			{
				data += "10";
			}
			
			data += "\n" + TAG_BLUR_DETECTION + "=";
			if (mBlurDetectionOn)
			{
				data += "1";
			}
			else
			{
				data += "0";
			}

			data += "\n" + TAG_CamDictTip_Show + "=";
			if (mCamDictTipOn)
			{
				data += "1";
			}
			else
			{
				data += "0";
			}
			
			data += "\n" + TAG_VideoDictTip_Show + "=";
			if (mVideoDictTipOn)
			{
				data += "1";
			}
			else
			{
				data += "0";
			}
			
			data += "\n" + TAG_TranType_Show + "=";
			if (mTransType)
			{
				data += "1";
			}
			else
			{
				data += "0";
			}

			data += "\n" + TAG_UI_LANGUAGE + "=";
            if (mUiLanguage == 2 && mKeyLanguage == 1)
            {
                data += "2";
            }
            else if (mUiLanguage == 3 && mKeyLanguage == 3)
            {
                data += "3";
            }
            else if (mUiLanguage == 1 && mKeyLanguage == 1)
            {
                data += "1";
            }
            
            data += "\n" + TAG_SYS_LANGUAGE + "=";
			if (mUiLanguage == 1)
			{
				data += "1";
			}
			else if (mUiLanguage == 2)
			{
				data += "2";
			}
			else if (mUiLanguage == 3)
			{
				data +="3";
			}

            data += "\n" + TAG_OCR_LANGUAGE + "=";
            if (mOcrLanguage == 2)
            {
                data += "2";
            }
            else if (mOcrLanguage == 1)
            {
                data += "1";
            }
            else if (mOcrLanguage == 3)
            {
            	data += "3";
            }

            
            data += "\n" + TAG_AUTO_CAPTURE + "=";
            if (mAutoCapture)
            {
                data += "1";
            }
            else
            {
                data += "0";
            }
            
            data += "\n" + TAG_License + "=";
            // Appended last; a license containing "\n" would spill onto its own line, which load()
            // parses as a separate tag line.
            data += License;

			bufferWriter.write(data);

			bufferWriter.close();
			fileWriter.close();

			ret = true;
		}
		catch (Exception e)
		{
			// Failures are only logged and the caller gets false; after truncation the file may be
			// empty or partly written.
			Log.e("Exception", e.getMessage());
		}

		return ret;
	}
}
