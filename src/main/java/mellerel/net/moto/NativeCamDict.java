package mellerel.net.moto;

import android.util.Log;

/**
 * JNI binding to the camdict library. Engine and word-segment handles are raw native addresses
 * held in a long. Every call after constructDictEngine passes that same value back as pEngine.
 */
public class NativeCamDict
{
	private static final String LIB = "camdict"; //$NON-NLS-1$

	static {
		try {
			// Runs once when the class is first initialised, and every native method below needs
			// the library loaded. A caught exception is only logged, so class initialisation still
			// completes.
			System.loadLibrary(LIB);
		}catch(Exception e) {
			Log.e("JNI", e.toString()); //$NON-NLS-1$
		}
	}

    // Constructs dict engine, and return handle of engine.
	public native long constructDictEngine();
    
    // Closes dict engine and all loaded resource.
	public native int destructDictEngine(long pEngine);
	
	// Load specific resource file of given language id.
	// Param:
	//		pEngine : Pointer of engine.
	//		language: Language id.
	public native int setLanguage(long pEngine, int language);
	
	// Close engine resources.
	// Param:
	//		pEngine : Pointer of engine.
	public native int closeEngine(long pEngine);

	// Translates English Word to Chinese Word.
	// Param:
	//		pEngine: Pointer of engine.
    //      szQueryWord: English Word for query
    //      szResult: result string
	public native int translation(long pEngine, byte[] szQueryWord, byte[] szResult);

	// Translates English Word to Chinese Word after process.
	// Param:
	//		pEngine: Pointer of engine.
    //      szQueryWord: English Word for query
    //      szResult: result string
	public native int translationAftProcess(long pEngine, byte[] szQueryWord, byte[] szResult);

	// Translates English Word to Chinese Word after process(fix).
	// Param:
	//		pEngine: Pointer of engine.
    //      szQueryWord: English Word for query
    //      szResult: result string
	public native int translationAftFix(long pEngine, byte[] szQueryWord, byte[] szResult);

	// Translates English Word to Chinese Word after process.
	// Param:
	//		pEngine: Pointer of engine.
    //      szQueryWord: English Word for query
    //      szResult: result string
    //      szPronounce: pronounce
	public native int translationAftProcessEx(long pEngine, byte[] szQueryWord, byte[] szResult, byte[] szPronounce);

	// Translates English Word to Chinese Word after process(fix).
	// Param:
	//		pEngine: Pointer of engine.
    //      szQueryWord: English Word for query
    //      szResult: result string
    //      szPronounce: pronounce
	public native int translationAftFixEx(long pEngine, byte[] szQueryWord, byte[] szResult, byte[] szPronounce);

	// Video character detection.
	// Param:
	//		pEngine: Pointer of engine.
    //      charWidth: Character width
    //      charHeight: Character height
	public native int videoCharDetection(long pEngine, int charWidth[], int charHeight[]);

	// Initiates dict data package.
	// Param:
	//		pEngine: Pointer of engine.
    //      dataByte: data buffer
    //      valueSize: size of data buffer
	public native int initTranData(long pEngine, byte[]dataByte, int valueSize);

	// close dict data package.
	// Param:
	//		pDataByte: Pointer of data package.
	public native int closeTranData(long pDataByte);

	// Starts image blur detection process.
	// Param:
	//		pEngine: Pointer of engine.
    //      isColorImage: 0-gray image, 1-color image
	public native int videoBlurDetection(long pEngine, int isColorImage[]);

	// Gets Bundle version string.
	// Param:
	//		pData: version buffer
    //      dataSize: size of version buffer
	public native int getVersionString(byte[] pData, int dataSize);

	// Construct word segment structure
	// Return: Pointer to wordSegment structure
	public native long constructWordSegmentStructure();

	// Destruct word segment structure
	// Param: pWordSegments, pointer to wordSegment structure
	public native int destructWordSegmentStructure(long pWordSegments);

	// Gets the word at the given index of word segment structure.
	// Param:
	//		pWordSegments: pointer to wordSegment structure
    //      index: position in word segment structure
	//		dstWord: word buffer
	//		dstInfo: extra word buffer
	public native int getWordSegment(long pWordSegments, int index, byte[]dstWord, byte[]dstInfo);

    // Splits query word into segments.
	// Param:
	//		pEngine: Pointer of engine.
    //      szQueryWord: English Word for query
    //      srcWord: word buffer
	public native int wordSegment(long pEngine, byte[]szQueryWord, byte[]srcWord);

    /**
     * Variant of wordSegment that takes a native handle, pKeyword, in place of the srcWord byte
     * buffer.
     */
    public native int wordSegmentEx(long pEngine, byte[]szQueryWord, long pKeyword);

	// Get number of words in the word segment structure.
	// Param:
	//		pWordSegments: pointer to wordSegment structure
	public native int getWordNumbers(long pWordSegments);
	
    // Loads image from memory.
	// Param:
	//		pEngine: Pointer of engine.
    //      data: image raw data
    //      width: image width
    //      height: image height
    public native int loadImageMem(long pEngine, long data, int width, int height);

    // Image Character Detection.
	// Param:
	//		pEngine: Pointer of engine.
    //      charWidth: Character width
    //      charHeight: Character height
    public native int  imageCharDetection(long pEngine, int charWidth[], int charHeight[]);

	// Gets Support Language string.
	// Param:
	//		pSpLan: support language array
    //      item: number of support language
	public native int  getLanSupport(byte[] pSpLan, int item[]);

	/**
	 * Releases nothing. Garbage collecting this object leaves any engine, data package or
	 * word-segment structure allocated until its own destruct or close method is called.
	 */
	public void finalize(){
	}
}
