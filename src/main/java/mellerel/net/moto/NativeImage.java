/*
 * Declares the Java side of the native image library, which is loaded when the class is first
 * used. Engine and image handles are plain long values that the caller passes back in.
 * createEngine yields an engine handle and closeEngine releases it. The other methods act on an
 * image handle: they read its size, pixels and gray state, load or save it through byte buffers,
 * and scale a raw buffer.
 */
package mellerel.net.moto;

import android.util.Log;

public class NativeImage {
    private final static String LIB = "imageengine"; //$NON-NLS-1$

    static {
        try {
            System.loadLibrary(LIB);
        } catch(Exception e) {
            Log.e("JNI", e.toString());
        }
    }

    public NativeImage(){

    }

    public native long   createEngine();
    public native int    closeEngine(long pEngine);
    public native int    initImage(long pImage, int width, int height);
    public native int    getImageComponent(long pImage);
    public native int    freeImage(long pImage);
    public native int    saveImage(long pImage, byte[] pData);
    public native int    setSaveParams(long pImage, byte[] pData,int format, int minimum, int maximum);
    public native int    getImageWidth(long pImage);
    public native int    getImageHeight(long pImage);
    public native byte[] getImageData(long pImage);
    public native int    loadImage(long pImage, byte[] pData);
    public native int    getProperty(long pImage, byte[] pData);
    public native int    isGrayImage(long pImage);
    public native long   getImageDataEx(long pImage);
    public native int    setSaveParamsEx(long pImage, long pData,int format, int minimum, int maximum);
    public native int    scale(byte[] data, byte[] rsltData, int width, int height);

    public void finalize(){
    }
}
