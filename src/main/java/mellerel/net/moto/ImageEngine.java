/*
 * Wraps one native engine handle from NativeImage. The constructor creates it, every call except
 * scale passes it on, and finalize closes it. Paths go in as NUL-terminated ASCII bytes from
 * StringManager. Native calls report success as 1, which the boolean methods turn into true.
 */
package mellerel.net.moto;

/**
 * One native image engine of the imageengine library. The engine holds one image at a time, 8-bit
 * gray, rows without padding; getDataEx hands out a small handle to its pixels that the OCR and
 * dictionary engines resolve.
 */
public class ImageEngine
{
	private NativeImage mImage = new NativeImage();
	/**
	 * A value of 0 means there is no engine: init then returns false and finalize skips closing.
	 */
	private long mEngine = 0;

	public ImageEngine()
	{
		mEngine = mImage.createEngine();
	}

	/**
	 * Frees the image and the engine; calling it again does nothing.
	 */
	public void finalize()
	{
		if (mEngine != 0)
		{
			mImage.closeEngine(mEngine);
			// Zeroing the handle makes a second call do nothing and makes init return false from
			// then on.
			mEngine = 0;
		}
	}

	/**
	 * The engine decodes into gray only, so only IMG_COMPONENT_GRAY is accepted. Pictures it writes
	 * (scale) use its own JPEG quality.
	 */
	public boolean init(int nComponents, int nQuality)
	{
		// nQuality is not used.
		return mEngine != 0 && nComponents == ImageAdapter.IMG_COMPONENT_GRAY;
	}

	public boolean load(String imagePath)
	{
		return mImage.loadImage(mEngine, StringManager.convertUnicodeToAscii(imagePath)) == 1;
	}

	public int getWidth()
	{
		return mImage.getImageWidth(mEngine);
	}

	public int getHeight()
	{
		return mImage.getImageHeight(mEngine);
	}

	public int getComponent()
	{
		return mImage.getImageComponent(mEngine);
	}

	public long getDataEx()
	{
		return mImage.getImageDataEx(mEngine);
	}

	/**
	 * Writes source resized to dstWidth x dstHeight as a JPEG at target.
	 */
	public boolean scale(String source, String target, int dstWidth, int dstHeight)
	{
		// scale gets no engine handle, only the two paths and the target size.
		return mImage.scale(StringManager.convertUnicodeToAscii(source),
				StringManager.convertUnicodeToAscii(target), dstWidth, dstHeight) == 1;
	}

	/**
	 * Reads only the size and the components of the file, without decoding its pixels.
	 */
	public boolean getProperty(String filePath)
	{
		return mImage.getProperty(mEngine, StringManager.convertUnicodeToAscii(filePath)) == 1;
	}
}
