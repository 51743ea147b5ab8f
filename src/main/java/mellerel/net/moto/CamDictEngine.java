package mellerel.net.moto;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Wraps one native dictionary engine. Every call checks mCamDict and mDEngine first, so after
 * clear() methods return false, null, an empty Rect, 0 or -4 instead of reaching native code.
 */
public class CamDictEngine {

	protected int mLanguage = TRANS_NULL;
	protected NativeCamDict mCamDict = null;
	/**
	 * Native engine handle; 0 means no engine. Only reset() sets it and only clear() destroys it.
	 */
	protected long mDEngine = 0;
	

	/**
	 * Bit flags combined in the value returned by getLanSupport. For example 0x01|0x02 = 0x03
	 * means both English/Chinese directions.
	 */
	public static final int DICT_LAN_SUPPORT_NULL = 0x00;
	public static final int DICT_LAN_SUPPORT_ENG2CHS = 0x01;
	public static final int DICT_LAN_SUPPORT_CHS2ENG = 0x02;
	public static final int DICT_LAN_SUPPORT_JPN2ENG = 0x04;
	public static final int DICT_LAN_SUPPORT_ENG2JPN	= 0x08;
	public static final int DICT_LAN_SUPPORT_ENG2ENG = 0x10;

	 /**
	  * English->Chinese.
	  */
	public static final int TRANS_ENG2CHS = 1;  

	 /**
	  * Chinese->English.
	  */
	public static final int TRANS_CHS2ENG = 2; 

	  /**
	  * Japanese->English.
	  */
	public static final int TRANS_JPN2ENG = 6;

	  /**
	  * English->Japanese.
	  */
	public static final int TRANS_ENG2JPN = 7; 
	
	 /**
	  * English->English.
	  */
	public static final int TRANS_ENG2ENG = 8; 

	/**
	 * TRANS_ values are translation directions, not DICT_LAN_SUPPORT bits. Japanese->English is 6
	 * here but 0x04 there, so the two sets must not be mixed.
	 */
	public static final int TRANS_NULL = 0;
	/**
	 * Holds the status from the last getOutRect detection that reported 1 or 2. It starts at 0 and
	 * keeps its old value when detection fails.
	 */
	private int mDirection=0;
	/**
	 * Size of every native output buffer. No length is passed to the native calls, so results must
	 * fit in 1024 bytes.
	 */
	private static final int CHAR_LENGTH = 1024;
        
	/**
	 * Filled only by the *Ex methods, and only when they return true. Otherwise both fields keep
	 * whatever they held before.
	 */
	public static final class TranslationResult {
		public String mEtymology = null;
		public String mResult = null;
	}
	public CamDictEngine() {
		reset();
	}
	
	/**
	 * Releases the native engine at garbage collection if clear() was never called. This runs at
	 * no fixed time, so callers needing prompt release should call clear() themselves.
	 */
	@Override
	public void finalize() {
		clear();
	}
	
	/**
	 * The language goes back to TRANS_NULL, so the translation methods return null until
	 * setLanguage or initTranData succeeds.
	 */
	protected void reset() {
		mLanguage = TRANS_NULL;
		mCamDict = new NativeCamDict();
		mDEngine = mCamDict.constructDictEngine();
	}
	
	/**
	 * Calling this twice is harmless: the second call finds mCamDict null. After clear() every
	 * method is a no-op until reset() runs again.
	 */
	protected void clear() {
		if (mCamDict != null) {
			if (mDEngine != 0) {
				mCamDict.destructDictEngine(mDEngine);
				mDEngine = 0;
			}	
			mCamDict = null;
		}
		mLanguage = TRANS_NULL;
	}
	
	/**
	  * get the language supported by Dictionary. 
	  * 
	  * @param path The path of dictionary root. 
	  * @return the language supported by Dictionary. 
	  */
	public int getLanSupport(String path) {
		// Returns 0 (DICT_LAN_SUPPORT_NULL) when cleared or when the native call does not report
		// 1. Unlike the other methods, this needs only mCamDict, not an engine handle.
		int language = DICT_LAN_SUPPORT_NULL;
		if (mCamDict != null) {
			// One-element out-parameter filled by the native call.
			int[] pLan = new int[1];
			if (mCamDict.getLanSupport(StringManager.convertUnicodeToAscii(path), pLan) == 1) {
				language = pLan[0];
			}
		}
		return language;
	}
	/**
	  * load image memory
	  * 
	  * @param pYData video GRAY DATA.
	  * @param w width 
	  * @param h height
	  * @return true if success, otherwise false.
	  */
	public boolean loadImageMem(long pYData,int w,int h) {
		// Only a native result of 1 counts as success.
		boolean isLoadMem = false;
		if (mCamDict != null) {
			if (mDEngine != 0) {
				if (mCamDict.loadImageMem(mDEngine, pYData,w,h) == 1) {
					isLoadMem = true;
				} else {
					isLoadMem = false;
				}
			}
		}		
		return isLoadMem;

	}
     	/**
	  * set Language.
	  * 
	  * @param language  the translation direction (one of the TRANS_ values).
	  */ 

	public void setLanguage(int language) {
		if (mCamDict == null || mDEngine == 0) {
			return;
		}
		// The native return value is ignored, so mLanguage follows the request even if the engine
		// rejected it.
		mCamDict.setLanguage(mDEngine, language);
		mLanguage = language;
	}
	
  	/**
	  * init translation and OCR data which to support OCR translation of character and words. 
	  * 
	  * @param dictPath  The path of dictionary root.
	  * @param language  the translation direction (one of the TRANS_ values).
	  * @return	 TRUE:init translation data Successful. FALSE:init translation data failure.
	  */
	public boolean initTranData(String dictPath, int language) {
		boolean r = false;
		// mLanguage changes only on success, so a failed init keeps the previous direction.
		if (mCamDict != null && mDEngine != 0) {
			if (mCamDict.initTranData(mDEngine, StringManager.convertUnicodeToAscii(dictPath), language) == 1) {
				mLanguage = language;
				r = true;
			} else {
				r = false;
			}
		}		
		
		return r;
	}

	public boolean initTranData(int language) {
		boolean r = false;
		if (mCamDict != null && mDEngine != 0) {
			// Same as the two-argument version, with the dictionary root taken from
			// Global.getSdcDir().
			String dictPath=Global.getSdcDir();
			mCamDict.initTranData(mDEngine, StringManager.convertUnicodeToAscii(dictPath), language);
			if (mCamDict.initTranData(mDEngine, StringManager.convertUnicodeToAscii(dictPath), language) == 1) {
				mLanguage = language;
				r = true;
			} else {
				r = false;
			}

		}		
	
		return r;
	
		}
	
	public void closeTranData(){
		// mDEngine is not zeroed here, so clear() still calls destructDictEngine afterwards.
		if (mCamDict != null && mDEngine != 0) {
			mCamDict.closeTranData(mDEngine);
		}
	}
       public void closeEngine(){
		if (mCamDict != null && mDEngine != 0) {
			mCamDict.closeEngine(mDEngine);
		}
	}
	
	/**
	  * get the position	  
	  * 
	  * @param  inputRect  input the touched rectangle.
	  * @return the rectangle of the position returned.
	  */
	public Rect getOutRect(Rect inputRect){
		// Returns an empty Rect (0,0,0,0) unless detection reports 1 or 2. Both rectangles are
		// passed as left, top, right, bottom.
		Rect RetRect = new Rect();
	 
		if (mCamDict != null && mDEngine != 0) {		
			int[] oCharRect = new int[4];
			final int[] iTouch = new int[4];
			iTouch[0]=inputRect.left;
            		iTouch[1]=inputRect.top;
			iTouch[2]=inputRect.right;
			iTouch[3]=inputRect.bottom;
			if (mCamDict.imageCharDetection(mDEngine, iTouch,oCharRect) == 1||mCamDict.imageCharDetection(mDEngine, iTouch,oCharRect) == 2) {
				RetRect.set(oCharRect[0],oCharRect[1],oCharRect[2],oCharRect[3]);
				mDirection=mCamDict.imageCharDetection(mDEngine, iTouch,oCharRect);
			}	
			
		}
		return RetRect;
	}
	
	
	/**
	  * get the position direction.
	  * @return the direction of the position returned.
	 */
	public int getDir(){
		return mDirection;
	}

	/**
	  * auto select character for word.
	  * @param pt     input   the touched point.
	  * @param rect   output  the character rectangle, set when the result is 1.
	  * @return  the native detection status, -4 if the engine is not ready.
	  */

	public int videoCharDetection(Point pt,Rect rect){
		 // "r" indicates the direction or status.
		int r = -4;
		if (mCamDict != null && mDEngine != 0) {		
			int[] oCharRect = new int[4];
			// Only x and y are passed here, unlike the four-int rectangle used by getOutRect.
			final int[] iTouch = new int[2];
			iTouch[0]=pt.x;
              		iTouch[1]=pt.y;
			r=mCamDict.videoCharDetection(mDEngine, iTouch,oCharRect);
			if (r==1) {
				// The caller's rect is written only for status 1; otherwise it stays unchanged.
				rect.set(oCharRect[0],oCharRect[1],oCharRect[2],oCharRect[3]);
			}			
		}
		
		return r ;	
	}

	/**
	 * Same detection as videoCharDetection, but the status is dropped. The Rect stays empty unless
	 * the status is 1.
	 */
	public Rect getVideoSelectRectangle(Point pt){
		Rect RetRect = new Rect();
		if (mCamDict != null && mDEngine != 0) {		
			int[] oCharRect = new int[4];
			final int[] iTouch = new int[2];
			iTouch[0]=pt.x;
              		iTouch[1]=pt.y;
			if (mCamDict.videoCharDetection(mDEngine, iTouch,oCharRect) ==1) {
				RetRect.set(oCharRect[0],oCharRect[1],oCharRect[2],oCharRect[3]);
			}
		}
		return RetRect;
	}

	public  boolean videoBlurDetection(Rect inputRectangle){

		// A cleared engine reports false, which reads as not blurred.
		boolean ret=false;
		if (mCamDict != null && mDEngine != 0) {						
			final int[] iRect = new int[4];
			iRect[0]=inputRectangle.left;
			iRect[1]=inputRectangle.top;
			iRect[2]=inputRectangle.right;
			iRect[3]=inputRectangle.bottom;
			int flag=mCamDict.videoBlurDetection(mDEngine, iRect);
			// the native code reports a blurred area with -2
			if(flag==-2)
				ret=true;
		}
		return ret;
		
	}
		
  	/**
	  * word translation. 
	  * 
	  * @param recogString  The recogString is the character recognition string. 
	  * @return    The  translation data of the character recognition string after processing.
	  */
	public String translation(String recogString) {
		if (mCamDict == null || mDEngine == 0) {
			return null;
		}
		String result = null;
		// Only ENG2CHS and CHS2ENG translate; every other direction returns null. English input is
		// sent as ASCII and Chinese input as GBK, and the output is always decoded as GBK.
		switch (mLanguage) {
		case TRANS_ENG2CHS:
			// do/while(false) lets break jump to the end when input conversion fails, without
			// nesting.
			do {
				byte[] bStr = StringManager.convertUnicodeToAscii(recogString);
				if (bStr == null) {
					break;
				}
				byte[] eResult = new byte[CHAR_LENGTH];				
				int ret = mCamDict.translation(mDEngine, bStr, eResult);
				if (ret == 1) {
					result = StringManager.convertGbkToUnicode(eResult); 
				}
			} while (false);
			break;
		case TRANS_CHS2ENG:
			do {
				byte[] bStr = StringManager.convertUnicodeToGbk(recogString);
				if (bStr == null) {
					break;
				}
				byte[] eResult = new byte[CHAR_LENGTH];				
				int ret = mCamDict.translation(mDEngine, bStr, eResult);
				if (ret == 1) {
					result = StringManager.convertGbkToUnicode(eResult); 
				}
			} while (false);
			break;
		default:
			break;
		}		
		return result;
	}

	/**
	  * dictionary-word segment. 
	  * 
	  * @param recogString  The recogString is the character recognition string. 
	  * @return	 The word-segment for the recognition string.
	  */
	public String wordSegment(String recogString) {
		if (mCamDict == null || mDEngine == 0) {
			return null;
		}
		String result = null;
		// Segmentation works only in CHS2ENG; other directions return null.
		switch (mLanguage) {
		case TRANS_CHS2ENG:
			do {
			    byte[] bStr = StringManager.convertUnicodeToGbk(recogString);
				if (bStr == null) {
					break;
				}
				byte[] eResult = new byte[CHAR_LENGTH];
				int ret = mCamDict.wordSegment(mDEngine, bStr, eResult);
				if (ret == 1) {
					result = StringManager.convertGbkToUnicode(eResult); 
				}
			} while (false);
			break;
		default:
			break;
		}		
		return result;		
	}
		
	
	/**
	  * dictionary-word segment.
	  * 
	  * @param recogString:  The recogString is the character recognition string. 
	  * @return	 The word-segments.
	  */
	public String[] wordSegmentEx(String recogString) {
		if (mCamDict == null || mDEngine == 0) {
			return null;
		}
		String[] result = null;
		switch (mLanguage) {
		case TRANS_CHS2ENG:
			do {
				byte[] bStr = StringManager.convertUnicodeToGbk(recogString);
				if (bStr == null) {
					break;
				}

				// From here on, the native structure must be destroyed on every path. The failure
				// branch destroys it before break, and the success path destroys it after the
				// loop.
				long pWs = mCamDict.constructWordSegmentStructure();
				if (pWs == 0) {
					break;
				}

				int ret = mCamDict.wordSegmentEx(mDEngine, bStr, pWs);
				if (ret != 1) {
					mCamDict.destructWordSegmentStructure(pWs);					
					break;
				}

				int num = mCamDict.getWordNumbers(pWs);			
				// A count of 0 or less leaves result null rather than an empty array.
				if (num > 0) {
					// One buffer is reused for every segment.
					byte[] seg = new byte[CHAR_LENGTH];
					result = new String[num];
					for (int i = 0; i < num; i++) {
						ret = mCamDict.getWordSegment(pWs, i, bStr, seg); 
						if (ret == 1) {
							result[i] = StringManager.convertGbkToUnicode((byte[])seg);
						} else {
							// A failed segment becomes "", so the array length stays num and
							// indexes match the native word order.
							result[i] = "";
						}					
					}
					seg = null;
					bStr = null;
				}
				mCamDict.destructWordSegmentStructure(pWs);
			} while (false);
			break;
		default:
			break;
		}		
		return result;		
	}

  	/**
	  * bilingual-translation. Support single words(char),phrases,sentence.
	  * 
	  * @param preStr   This string must be from the sentence in english.
	  * @return	Bilingual-Data by the language for developer. 
	  */
	public String translationAftProcess(String preStr) {
		if (mCamDict == null || mDEngine == 0) {
			return null;
		}		
		String result = null;
		// Only ENG2CHS is handled; other directions return null.
		switch (mLanguage) {
		case TRANS_ENG2CHS:
			do {
				byte[] bStr = StringManager.convertUnicodeToAscii(preStr); 
				if (bStr == null) {
					break;
				}
				byte[] eResult = new byte[CHAR_LENGTH];
				int ret = mCamDict.translationAftProcess(mDEngine, bStr, eResult);
				if (ret == 1) {
					result = StringManager.convertGbkToUnicode(eResult); 
				}
				
				bStr = null;
			} while (false);
			break;
		default:
			break;
		}		
		return result;
	}
	
  	/**
	  * bilingual-translation. Support single words(char),phrases,sentence.
	  * 
	  * @param preStr  This string must be from the sentence in english.
	  * @param passResultStruct  receives the etymology and the translation. 
	  * @return	 TRUE if passResultStruct was filled, FALSE otherwise.
	  */
	public boolean translationAftProcessEx(String preStr, TranslationResult passResultStruct) {
		if (mCamDict == null || mDEngine == 0) {
			return false;
		}		
		boolean ret = false; 
		switch (mLanguage) {
		case TRANS_ENG2CHS:
			do {
				byte[] bStr = StringManager.convertUnicodeToAscii(preStr);
				if (bStr == null) {
					break;
				}
				byte[] eResult0 = new byte[CHAR_LENGTH];
				byte[] eResult1 = new byte[CHAR_LENGTH];
				int r = mCamDict.translationAftProcessEx(mDEngine, bStr, eResult0, eResult1);
				// passResultStruct is touched only on success, but it must be non-null whenever
				// the native call returns 1.
				if (r == 1) {
					passResultStruct.mEtymology = StringManager.convertGbkToUnicode(eResult0);
					passResultStruct.mResult = StringManager.convertGbkToUnicode(eResult1);
					ret = true;
				}	
				bStr = null;
			} while (false);
			break;
		default:
			break;
		}		
		return ret;
	}

	/**
	  * bilingual-translation. Support words(char & words).
	  * 
	  * @param preStr  This string must be from the sentence in english.
	  * @return	 Bilingual-Data by the language for developer.
	  */
	public String translationAftFix(String preStr) {
		if (mCamDict == null || mDEngine == 0) {
			return null;
		}
		String result = null;
		switch (mLanguage) {
		case TRANS_ENG2CHS:
			do {
				byte[] bStr = StringManager.convertUnicodeToAscii(preStr); 
				if (bStr == null) {
					break;
				}
				byte[] eResult = new byte[CHAR_LENGTH];
				int ret = mCamDict.translationAftFix(mDEngine, bStr, eResult);
				if (ret == 1) {
					result = StringManager.convertGbkToUnicode(eResult);
				}
				bStr = null;
			} while (false);
			break;
		default:
			break;
		}		
		return result;
	}

	/**
	  * bilingual-translation 
	  * 
	  * @param preStr  the correct  data for the translation.
	  * @param passResultStruct  receives the etymology and the translation. 
	  * @return	TRUE if passResultStruct was filled, FALSE otherwise.
	  */
	public boolean translationAftFixEx(String preStr, TranslationResult passResultStruct) {
		if (mCamDict == null || mDEngine == 0) {
			return false;
		}		
		boolean ret = false;
		// ENG2CHS and ENG2ENG take identical paths, and both decode the results as GBK.
		switch (mLanguage) {
		case TRANS_ENG2CHS:
			do {
				byte[] bStr = StringManager.convertUnicodeToAscii(preStr);
				if (bStr == null) {
					break;
				}
				byte[] eResult0 = new byte[CHAR_LENGTH];
				byte[] eResult1 = new byte[CHAR_LENGTH];
				int r = mCamDict.translationAftFixEx(mDEngine, bStr, eResult0, eResult1);
				if (r == 1) {
					passResultStruct.mEtymology = StringManager.convertGbkToUnicode(eResult0);
					passResultStruct.mResult = StringManager.convertGbkToUnicode(eResult1);
					ret = true;
				}	
				eResult0 = null;
				eResult1 = null;
				bStr = null;
			} while (false);
			break;
		case TRANS_ENG2ENG:
			do {
				byte[] bStr = StringManager.convertUnicodeToAscii(preStr);
				if (bStr == null) {
					break;
				}
				byte[] eResult0 = new byte[CHAR_LENGTH];
				byte[] eResult1 = new byte[CHAR_LENGTH];
				int r = mCamDict.translationAftFixEx(mDEngine, bStr, eResult0, eResult1);
				if (r == 1) {
					passResultStruct.mEtymology = StringManager.convertGbkToUnicode(eResult0);
					passResultStruct.mResult = StringManager.convertGbkToUnicode(eResult1);
					ret = true;
				}
				eResult0 = null;
				eResult1 = null;
				bStr = null;
			} while (false);
			break;
		default:
			break;
		}		
		return ret;
	}
}
