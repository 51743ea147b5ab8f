/*
 * Owns one DocEngine and runs OCR over a rectangle of an image already in memory. initLineOcr must
 * succeed first, because loading an image needs a started engine. Each OCR call loads the region,
 * recognises it and frees it. freeLineOcr closes the session.
 */
package mellerel.net.moto;

import android.graphics.Rect;

public class DocAdapter 
{
  protected DocEngine mEngine = null;
  public Rect rect = new Rect();

  public DocAdapter()
  {    
    mEngine = createEngine();
  }

  public void finalize()
  {
    deleteEngine(mEngine);
  }

  public static DocEngine createEngine() {
    return new DocEngine();
  }

  public static void deleteEngine(DocEngine pEngine) {
    if(pEngine != null) {
      pEngine.finalize();
    }
  }

  public boolean initLineOcr( int language, int imgtype)
  {
    boolean res = false;
    // The config path resolves to /sdcard/mellerel/trandata/ScanPen_mob_ch.cfg. An imgtype of 0
    // sets the small-image flag to false, and any other value sets it to true.
    if(mEngine.startOcr(Global.getSdcDir() + "/ScanPen_mob_ch.cfg", Global.getSdcDir(), language, DocEngine.READER_OCR)){        
      mEngine.enableMultiLine(true); //Enable LineOcr
      mEngine.enableRotate(false);
      if(imgtype == 0)mEngine.setImageType(false);
      else mEngine.setImageType(true);
      mEngine.removeUnderLine(true);
      res = true;
    }
    return res;
  }

  public String doLineOcr(long addr, int w, int h, Rect rect)
  {
    String res = null;
    //load image
    if (mEngine.loadImageMemRect(addr, w, h, rect)) {
      res = mEngine.doLineOcr();
      mEngine.freeImage();
    }
    return res;
  }

  public String doImageOcr(long addr, int w, int h, Rect rect, Rect sourcerect)
  {
    String res = null;
    if (mEngine.loadImageMemRect(addr, w, h, rect)) {
      Rect tmp_rect = null;
      // Only a zero-width source rectangle is passed on, shifted into the region's coordinates.
      // For example, (100,50,100,60) with a region at left 20, top 10 becomes (80,40,80,50).
      // Otherwise null asks for the whole field's text.
      if(sourcerect != null && (sourcerect.left==sourcerect.right)){
        tmp_rect = new Rect(sourcerect.left - rect.left, sourcerect.top - rect.top,                           
            sourcerect.right - rect.left, sourcerect.bottom - rect.top);
      }
      res = mEngine.doImageOcr(tmp_rect);
      // Takes the engine's word rectangle, or null after a whole-field read.
      this.rect = mEngine.out;
      mEngine.freeImage();
    }
    return res;
  }

  public long getYData(byte[] rotatedata, int w, int h)
  {
    return mEngine.getYData(rotatedata, w, h);
  }

  public void freeLineOcr()
  {
    mEngine.closeOcr();
  }
}
