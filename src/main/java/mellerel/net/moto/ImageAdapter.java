/*
 * Delegates image loading, scaling and pixel access to an ImageEngine it owns. After load fills
 * the engine, width, height, component count and the data address describe that image. getProperty
 * reads a file's size and components through a separate engine and leaves the loaded image
 * untouched.
 */
package mellerel.net.moto;

public class ImageAdapter 
{
	public static final int IMG_FMT_UNK			= 0;
	public static final int IMG_FMT_BMP			= 1;
	public static final int IMG_FMT_JPG			= 2;
	public static final int IMG_COMPONENT_GRAY	= 1;
	public static final int IMG_COMPONENT_RGB	= 3;

	private ImageEngine mEngine = null;

	public class ImageProperty
	{
		public int mWidth = 0;
		public int mHeight = 0;
		/**
		 * Holds a component count, 1 for gray and 3 for RGB, and starts at 0 for unknown.
		 */
		public int mComponent = IMG_FMT_UNK;
	}

	public ImageAdapter()
	{
		mEngine = new ImageEngine();
	}

	public void finalize()
	{
		if (mEngine != null)
		{
			mEngine.finalize();
			// After finalize, every other method except getProperty throws NullPointerException.
			mEngine = null;
		}
	}

	public boolean init(int nComponents, int nQuality)
	{
		return mEngine.init(nComponents, nQuality);
	}

	public boolean load(String imagePath)
	{
		return mEngine.load(imagePath);
	}

	public int getWidth()
	{
		return mEngine.getWidth();
	}

	public int getHeight()
	{
		return mEngine.getHeight();
	}

	public int getComponent()
	{
		return mEngine.getComponent();
	}

	public long getData()
	{
		return mEngine.getDataEx();
	}

	public boolean scale(String source, String target, int dstWidth, int dstHeight)
	{
		return mEngine.scale(source, target, dstWidth, dstHeight);
	}

	/**
	 * Returns null when the file's properties cannot be read.
	 */
	public ImageProperty getProperty(String filePath)
	{
		ImageProperty property = null;
		
		ImageEngine engine = new ImageEngine();
		
		if (engine.getProperty(filePath))
		{
			property = new ImageProperty();
			
			property.mWidth = engine.getWidth();
			property.mHeight = engine.getHeight();
			property.mComponent = engine.getComponent();
		}

		return property;
	}
}
