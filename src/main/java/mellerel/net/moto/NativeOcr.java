/*
 * Binds the native OCR library and keeps the static progress and cancel state that its progress
 * callback reads and writes. Because mProgress and mCancel are static, every instance and every
 * running recognition share them, and constructing an instance clears both. The native engine
 * calls Progress as work advances. Progress forwards the running total to OcrAdapter.processing
 * and tells the engine to stop once setCancel(true) has been called. Engine, image and field
 * handles travel as long values, with one-element long arrays as out parameters.
 */
package mellerel.net.moto;

import android.util.Log;

public class NativeOcr {
    private final static String LIB = "ocrengine"; //$NON-NLS-1$
    /**
     * Running progress total, either replaced or summed depending on the relative flag passed to
     * Progress.
     */
    private static int        mProgress = 0;
    private static boolean    mCancel   = false;

    static {
        try {
            System.loadLibrary(LIB);
        } catch(Exception e) {
            Log.e("JNI", e.toString());
        }
    }

    /**
     * A new instance starts from zero progress with no pending cancel, even if an earlier run left
     * a cancel set.
     */
    public NativeOcr()
    {
        reset();
    }

    public void finalize(){
    }

    public static int getProgress() {
        return mProgress;
    }

    public static void setCancel(boolean canceled) {
        mCancel = canceled;
    }

    public static void reset() {
        mProgress = 0;
        mCancel = false;
    }

    // Progress callback from the native engine; returns 0 to stop, 1 to continue.
    public static int Progress(int progress, int relative)
    {
        // A nonzero relative adds to the total and zero replaces it: Progress(10, 0) followed by
        // Progress(5, 1) leaves 15.
        if(relative != 0)
        {
            mProgress += progress;
        }
        else
        {
            mProgress = progress;
        }
        OcrAdapter.processing(mProgress);
        int result;
        // The cancel is one-shot: the state is reset before 0 is returned, so the next run starts
        // uncancelled and at zero.
        if(mCancel)
        {
            reset();
            result = 0;
        }
        else
        {
            result = 1;
        }
        return result;
    }

    public native int  startOCR(long[] ppEngine,
                                byte[] szSdPath,
                                byte[] szWorkPath,
                                int lan,
                                int gray);
    public native int  closeOCR(long[] ppEngine);
    public native long loadImageMem(long pEngine,long rgbData,int imgWidth,int imgHeight);
    public native long loadImageMemRect(long pEngine, long pData,
                                        int width,  int height, int rx, int ry, int rw, int rh);
    public native long getYData(byte[] imgOriginalData,int width,int height);
    public native int  imageChecking(long pEngine,long pImage,int nType);
    public native int  doImageOCR(long pEngine, long pImage, long[] ppFields);
    public native void setProgressFunc(long pEngine, boolean install);

    public native int  freeImage(long pEngine, long[] ppImage);
    public native void freeBField(long pEngine, long pField, int size);
    public native int  getLastErr(long pEngine, byte[] szError, int size);
    public native int  removeUnderLine(long pEngine, int enable);
    public native int  OcrENWordDetect(long pEngine,int[] pData,int[]iLen,byte[] szWords);

    public native int  enableRotate(long pEngine, int enable);
    public native int  setImgType(long pEngine, int imgType);
    public native int  getPinYin(long pField, byte[] szBuffer, int size);
    public native int  getFieldText(long pField, byte szBuffer[], int size);
    public native int  hasPinYin(long pField);
    public native int  getFieldId(long pField);
    public native long getNextField(long pField);
    /**
     * OcrEngine treats a return of 1 as success and then reads the engine handle from ppEngine[0].
     */
    public native int  startBCR(long[] ppEngine, byte[] szDictFile, byte[] szConfig, int language);
    /**
     * As OcrEngine reads the codes, 1 means ppFields[0] holds the head of a field list walked with
     * getNextField, and 3 means cancelled.
     */
    public native int  doImageBCR(long pEngine, long pImage, long[] ppFields);
    public native int  closeBCR(long[] ppEngine);
    public native int  codeConvert(long pEngine, byte pBuffer[], int language);
    public native int  enableMultiLine(long pEngine, int enable);
    public native int  doLineOCR(long pEngine, long pImage, long[] ppFields, byte[] szLan, int enable);
    public native int  getVersionString(byte[] szVersion, int size);
}
