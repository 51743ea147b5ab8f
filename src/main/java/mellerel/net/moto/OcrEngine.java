/*
 * Wraps one native recognition session and holds the engine, image and field handles between
 * calls. A caller starts the engine with startBCR, loads an image with loadImageMem and runs
 * doImageBCR. It then walks the resulting field list with getFieldId, getFieldText and
 * getNextField until isFieldEnd, and releases everything with freeBFields, freeImage and closeBCR.
 * Each handle is kept both in a one-element array, which the native side fills or clears, and in a
 * scalar copy used for ordinary calls. Progress and cancellation go through the static state in
 * NativeOcr.
 */
package mellerel.net.moto;

public class OcrEngine {

    /**
     * Named field id values, contiguous from 0 to 30.
     */
    public static final int BFID_NON = 0;
    public static final int BFID_NAME = 1;
    public static final int BFID_NAME_FIRST = 2;
    public static final int BFID_NAME_LAST = 3;
    public static final int BFID_DESIGNATION = 4;
    public static final int BFID_TITLE = 5;
    public static final int BFID_DEPARTMENT = 6;
    public static final int BFID_COMPANY = 7;
    public static final int BFID_ADDRESS = 8;
    public static final int BFID_POSTCODE = 9;
    public static final int BFID_CITY = 10;
    public static final int BFID_STATE = 11;
    public static final int BFID_COUNTRY = 12;
    public static final int BFID_POBOX = 13;
    public static final int BFID_TEL = 14;
    public static final int BFID_TELH = 15;
    public static final int BFID_HP = 16;
    public static final int BFID_DID = 17;
    public static final int BFID_FAX = 18;
    public static final int BFID_PAGER = 19;
    public static final int BFID_EMAIL = 20;
    public static final int BFID_WEB = 21;
    public static final int BFID_TAXCODE = 22;
    public static final int BFID_ACCOUNT = 23;
    public static final int BFID_BANK = 24;
    public static final int BFID_CHEQUE = 25;
    public static final int BFID_CABLE = 26;
    public static final int BFID_TELEX = 27;
    public static final int BFID_ICQ = 28;
    public static final int BFID_EXTRA = 29;
    public static final int BFID_MEMO = 30;

    /**
     * One-element holders passed to native calls as out parameters; the m_p* fields below mirror
     * their first slot.
     */
    protected long[]  m_ppEngine = null;
    protected long[]  m_ppImage  = null;
    protected long[]  m_ppField  = null;
    protected long    m_pEngine  = 0;
    protected long    m_pImage   = 0;
    protected long    m_pField   = 0;
    /**
     * Cursor into the field list; 0 marks its end.
     */
    protected long    m_pCurField= 0;
    protected NativeOcr mOcr     = null;
    /**
     * Set only by doImageBCR, when the native call returns 3.
     */
    protected boolean   mBeCancel= false;

    public OcrEngine() {
        m_ppEngine = new long[1];
        m_ppImage  = new long[1];
        m_ppField  = new long[1];

        mOcr = new NativeOcr();
    }

    /**
     * Drops Java references and zeroes handles without calling any native release; closeBCR,
     * freeImage and freeBFields do the releasing.
     */
    public void finalize(){
        m_ppEngine = null;
        m_ppImage  = null;
        m_ppField  = null;
        mOcr       = null;
        m_pEngine  = 0;
        m_pImage   = 0;
        m_pField   = 0;
    }

    public boolean startBCR(String workPath, String sdPath, int lan)
    {
        boolean result = false;
        // sdPath is passed first and workPath second. Only a return of exactly 1 counts as
        // success; any other value leaves m_pEngine unchanged.
        if(mOcr.startBCR(m_ppEngine,
                StringManager.convertUnicodeToAscii(sdPath),
                StringManager.convertUnicodeToAscii(workPath),
                lan) == 1)
        {
            m_pEngine = m_ppEngine[0];
            result    = true;
        }
        return result;
    }
    public long getYData(byte[] imgOriginalData,int width,int height)
    {
        return mOcr.getYData(imgOriginalData, width, height);
    }

    public void closeBCR()
    {
        if((m_ppEngine != null) && (mOcr != null))
        {
            // The native call receives the holder array, and both copies are zeroed afterwards so
            // later calls see no engine.
            mOcr.closeBCR(m_ppEngine);
            m_ppEngine[0] = 0;
            m_pEngine     = 0;
        }
    }

    public boolean loadImageMem(long pImage, int width, int height)
    {
        boolean result = false;
        // A zero pointer is rejected without calling native code, which leaves the previous
        // m_pImage in place; m_ppImage[0] changes only on success.
        if(pImage != 0)
        {
            m_pImage = mOcr.loadImageMem(m_pEngine, pImage, width, height);
            if(m_pImage != 0)
            {
                m_ppImage[0] = m_pImage;
                result       = true;
            }
        }
        return result;
    }

    public boolean doImageBCR()
    {
        boolean result = false;
        // Cleared first so that isCancel reflects only this run.
        mBeCancel      = false;
        int ret   = mOcr.doImageBCR(m_pEngine, m_pImage, m_ppField);
        if(ret == 1)
        {
            // Success places the cursor at the head of the new field list.
            m_pField    = m_ppField[0];
            m_pCurField = m_pField;
            result      = true;
        }else if(ret == 3)
        {
            // Code 3 is reported as a cancel; other failure codes just return false.
            mBeCancel = true;
        }
        return result;
    }

    public boolean isCancel()
    {
        return mBeCancel;
    }

    public void freeImage()
    {
        if(mOcr != null)
        {
            mOcr.freeImage(m_pEngine, m_ppImage);
            m_ppImage[0] = 0;
            m_pImage     = 0;
        }
    }

    public void freeBFields()
    {
        if(mOcr != null)
        {
            // After this m_pCurField is 0, so isFieldEnd reports true until the next successful
            // doImageBCR.
            mOcr.freeBField(m_pEngine, m_pField, 0);
            m_ppField[0] = 0;
            m_pField     = 0;
            m_pCurField  = 0;
        }
    }

    public boolean isBlurImage() {
        boolean result = false;
        // Check type 0 with a result of 2 counts as blurred; any other result, or a null mOcr,
        // gives false.
        if((mOcr != null) && (mOcr.imageChecking(m_pEngine, m_pImage, 0) == 2))
        {
            result = true;
        }
        return result;
    }

    public int  getFieldId()
    {
        return mOcr.getFieldId(m_pCurField);
    }

    public String getFieldText(int keyLanguage)
    {
        String result   = null;
        byte text[]     = new byte[256];
        mOcr.getFieldText(m_pCurField,text,256);
        // Decoding depends on both languages. keyLanguage 3 with OCR language 2 converts the bytes
        // in place and then decodes them as Big5. Otherwise OCR language 3 decodes as ASCII and
        // everything else as GBK, so keyLanguage 3 with OCR language 1 ends up as GBK.
        if((keyLanguage == 3) && (Setting.getOcrLanguage() == 2)){
            mOcr.codeConvert(m_pEngine, text, keyLanguage);
            result = StringManager.convertBig5ToUnicode(text);
        }else if(Setting.getOcrLanguage() == 3){
            result = StringManager.convertAscIIToUnicode(text);
        }else{
            result = StringManager.convertGbkToUnicode(text);
        }

        return result;
    }

    public void getNextField()
    {
        // The guard keeps the cursor at 0 once the list is exhausted, so extra calls do nothing.
        if(!isFieldEnd()){
            m_pCurField = mOcr.getNextField(m_pCurField);
        }
    }

    public boolean hasPinYin()
    {
        // Only a native result of 1 counts as true.
        return mOcr.hasPinYin(m_pCurField) == 1;
    }

    public String getPinYin()
    {
        byte text[] = new byte[256];
        mOcr.getPinYin(m_pCurField,text,256);
        // Pinyin is always decoded as GBK, whatever the OCR language is.
        return StringManager.convertGbkToUnicode(text);
    }

    public boolean isFieldEnd()
    {
        return (m_pCurField == 0);
    }

    public void setProgressFunc(boolean install) {
        // Ignored until startBCR has set an engine handle.
        if((m_pEngine != 0) && (mOcr != null))
        {
            mOcr.setProgressFunc(m_pEngine, install);
        }
    }

    public static void cancel()
    {
        // Static, so it stops whichever recognition is running; the flag is consumed by the next
        // NativeOcr.Progress call.
        NativeOcr.setCancel(true);
    }

    public static int getProgress()
    {
        return NativeOcr.getProgress();
    }
}
