/*
 * Wraps NativeOcr calls and keeps the engine, image and field handles both as longs and as
 * one-element arrays that the native calls fill in. The call order is startOcr, any settings,
 * loadImageMemRect, then doLineOcr or doImageOcr, then freeImage, and closeOcr at the end.
 * Recognised text comes back as GBK bytes, which StringManager turns into a String.
 */
package mellerel.net.moto;

import android.graphics.Rect;
import android.util.Log;

public class DocEngine {

  /**
   * Language codes go to startOcr unchanged, and no constant has the value 5.
   */
  public final static int OCR_LAN_NIL			  = 0;
  public final static int OCR_LAN_ENGLISH		= 1;
  public final static int OCR_LAN_CHINESE		= 2;
  public final static int OCR_LAN_EUROPEAN	  = 3;
  public final static int OCR_LAN_RUSSIAN		  = 4;
  public final static int OCR_LAN_JAPAN     	= 6;
  public final static int OCR_LAN_CENTEURO	  = 7;
  
  public final static int READER_OCR        	= 2;
  public final static int READER_DOC        	= 3;
  
  /**
   * Each array holds one handle written by a native call. The matching long below is the copy that
   * the other calls pass.
   */
  protected long[] m_ppEngine = null;	  
  protected long[] m_ppImage = null; 
  protected long[] m_ppField = null;
  
  protected long m_pEngine = 0;   
  protected long m_pImage = 0;
  protected long m_pField = 0;

  protected NativeOcr	mDoc = null;
  public Rect out = null;

  public DocEngine() {
    reset();    
  }

  public void finalize() {
    clear();
  }

  protected void reset() {
    m_ppEngine = new long[1];	
    m_ppImage = new long[1];
    m_ppField = new long[1];
    
    m_pEngine = 0;
    m_pImage = 0;
    m_pField = 0;
    mDoc = new NativeOcr();
  }
  
  protected void clear() 
  {
    m_ppEngine = null;	
    m_ppImage = null;
    m_ppField = null;
    
    m_pEngine = 0;
    m_pImage = 0;
    m_pField = 0;
    // After clear, mDoc is null. From then on, startOcr, getYData, doImageOcr, OcrENWordDetect and
    // the enable and set methods throw NullPointerException, while the rest return false, null or
    // nothing.
    mDoc = null;
  }
  
  public boolean startOcr(String cfgpath, String recogpath, int language, int reader)
  {
    boolean res = false;
    // Note the argument order: the recognition folder comes first, then the config path, both
    // converted to ASCII. Success means a native result of exactly 1.
    if(1 == mDoc.startOCR(m_ppEngine, StringManager.convertUnicodeToAscii(recogpath), 
        StringManager.convertUnicodeToAscii(cfgpath), language, reader)){									
      m_pEngine = m_ppEngine[0];		
      res = true;
    }		
    return res;
  }
  
  public void closeOcr()
  {
    if (m_ppEngine != null) {
      if (mDoc != null) {
        mDoc.closeOCR(m_ppEngine);
        m_ppEngine[0] = 0;
        m_pEngine = 0;
      }
    }
  }
  
  public boolean loadImageMemRect(long pBuf, int w, int h, Rect rect)
  {
    boolean res = false;

    if (mDoc != null) {
      // The Rect is passed as left, top, width and height, so Rect(20,10,220,110) is sent as 20,
      // 10, 200, 100.
      if (m_pEngine != 0) {
        // load image from buffer,return imagehandle
        m_pImage = mDoc.loadImageMemRect(m_pEngine, pBuf, w, h, rect.left, rect.top, rect.width(), rect.height());
        if (m_pImage !=  0) {
          m_ppImage[0] = m_pImage;
          res = true;
         }
      }
    }

    return res;
  }
  
  public String doLineOcr()
  {
    String out = null;
    
    if (m_pImage != 0 && m_pEngine != 0) {
      try {
        // Output is capped at a 1024-byte GBK buffer.
        byte[] text_out= new byte[1024];		
        if (1 == mDoc.doLineOCR(m_pEngine, m_pImage, m_ppField, text_out, text_out.length)) {
          out = StringManager.convertGbkToUnicode(text_out);
        }
      } catch(Exception e) {
        Log.e("Exception", e.getMessage());
      }
    }	
    
    return out;
  }
  
  public long getYData(byte[] rotatedata, int w, int h) {
    return mDoc.getYData(rotatedata, w, h);
  }
  
  public void freeImage()
  {
    if (mDoc != null) {
      if (m_pImage != 0) {
        mDoc.freeImage(m_pEngine, m_ppImage);
        m_ppImage[0] = 0;
        m_pImage = 0;
      }
    }
  }
  
  /**
   * These settings pass m_pEngine as it stands, so they reach an engine only after startOcr has
   * succeeded.
   */
  public void enableMultiLine(boolean bEnable)
  {
    mDoc.enableMultiLine(m_pEngine, bEnable ? 1 : 0);
  }
  
  public void enableRotate(boolean bRotate)
  {
    mDoc.enableRotate(m_pEngine, bRotate ? 1 : 0);
  }
  
  public void setImageType(boolean iSSmallImg)
  {
    mDoc.setImgType(m_pEngine, iSSmallImg ? 1 : 0);
  }
  
  public void removeUnderLine(boolean rmUnderLine)
  {
    mDoc.removeUnderLine(m_pEngine, rmUnderLine ? 1 : 0);
  }
  
  public String doImageOcr(Rect rect)
  {	
    String out=null;
    
    // If the native call does not return 1, the result is null and out keeps whatever it held
    // before.
    if (1 == mDoc.doImageOCR(m_pEngine, m_pImage, m_ppField)) {
      m_pField = m_ppField[0];  
      if(m_pField != 0) {
        if(rect != null) {
          out = OcrENWordDetect(rect);
        }                
        else {
          byte[] text_in = new byte[1024];
          this.out = null;
          mDoc.getFieldText(m_pField, text_in, 1024);
          out = StringManager.convertGbkToUnicode(text_in);
        }
      }
    }
    return out;
  }
  
  public String OcrENWordDetect(Rect in)
  {
    String out = null;
    int[] dstPoint = new int[4];
    int[] pWordRect = new int[4];
    byte[] pWordStr = new byte[64];
    
    // The point or line is packed as left, top, right, bottom. The native call fills pWordRect in
    // the same order and writes up to 64 GBK bytes of word text.
    dstPoint[0] = in.left;
    dstPoint[1] = in.top;
    dstPoint[2] = in.right;
    dstPoint[3] = in.bottom;
      
    if (1 == mDoc.OcrENWordDetect(m_pField, dstPoint, pWordRect, pWordStr)) {
      this.out = new Rect(pWordRect[0], pWordRect[1], pWordRect[2], pWordRect[3]);
      out = StringManager.convertGbkToUnicode(pWordStr);
    }
    return out;
  }
  
  public boolean isBlurImage()
  {
    boolean res = false;
    // Blur is reported only when imageChecking returns exactly 2.
    if ((mDoc != null)
        && (2 == mDoc.imageChecking(m_pEngine, m_pImage, 0)))
      res = true;
    return res;
  }
}
