/*
 * Static helpers that build fixed storage paths and file names. Image, thumb and icon folders sit
 * under /sdcard/mellerel, data files under /data/data/mellerel.ocr, and OCR data under
 * /sdcard/mellerel/trandata. The name helpers add or strip the thumb_, icon_ and load_ prefixes,
 * and parseImageName takes the last path segment.
 */
package mellerel.net.moto;

/**
 * Fixed paths joined with "/". completeImagePath("a.jpg") gives
 * "/sdcard/mellerel/images/ocr-net/a.jpg".
 */
public class Global 
{
	private final static String APP_PATH			    = "/data/data/mellerel.ocr";
	private final static String SDCARD_PATH			  = "/sdcard/mellerel/trandata";
	private final static String IMG_PATH			    = "/sdcard/mellerel";
	private final static String IMAGE_FOLDER		  = "images/ocr-net";
	private final static String THUMB_FOLDER		  = "thumbs";
	private final static String ICON_FOLDER			  = "icons";
	private final static String LIB_FOLDER			  = "lib";
	private final static String ROOT_PATH			    = "/";

	private final static String BIZCARD_DATABASE	= "hcocr.ncd";
	private final static String BIZCARD_DB_BACKUP	= "hcocr.bak";
  
	private final static String THUMB_PREFIX		    = "thumb_";
	private final static String ICON_PREFIX			    = "icon_";
  private final static String LOAD_PREFIX		      = "load_";
	/**
	 * GoogleNetTranslator uses FSPACE and SPACE when it rewrites its request URL: double spaces
	 * are removed, and single spaces become %20.
	 */
	public final static String   SPACE				  = " ";  
  public final static String   FSPACE              = "  ";
	public final static String   TAB				      = "    ";

	public void finalize(){}
	
	public  static String getRootDir()
	{
		String dir = ROOT_PATH;
		return dir;
	}

	public  static String getAppDir()
	{
		String dir = APP_PATH;
		return dir;
	}

  public  static String getSdcDir()
  {
    String dir = SDCARD_PATH;
    return dir;
  }

  public  static String getImgDir()
  {
    String dir = IMG_PATH;
    return dir;
  }
  
	/**
	 * Gives "/sdcard/mellerel/images/ocr-net"; thumbs and icons are subfolders of it.
	 */
	public  static String getImageDir()
	{
		String dir = getImgDir() + ROOT_PATH + IMAGE_FOLDER;
		return dir;
	}

	public static String getThumbDir()
	{
		// Gives /sdcard/mellerel/images/ocr-net/thumbs, and getIconDir likewise ends in /icons.
		String dir = getImageDir() + ROOT_PATH + THUMB_FOLDER;
		return dir;
	}

	public static String getIconDir()
	{
		String dir = getImageDir() + ROOT_PATH + ICON_FOLDER;
		return dir;
	}

	/**
	 * Returns the database file path "/data/data/mellerel.ocr/hcocr.ncd", not a folder.
	 */
	public static String getDatabaseDir()
	{
		String path = getAppDir() + ROOT_PATH + BIZCARD_DATABASE;
		return path;
	}
	
	public static String getDatabaseBackupPath()
	{
		String path = getAppDir() + ROOT_PATH + BIZCARD_DB_BACKUP;
		return path;
	}
	
	public static String getLibDir()
	{
		// Gives /data/data/mellerel.ocr/lib.
		String path = getAppDir() + ROOT_PATH + LIB_FOLDER;
		return path;
	}

	public static String completeImagePath(String fileName)
	{
		String path = getImageDir() + ROOT_PATH + fileName;
		return path;
	}

	public static String completeThumbPath(String thumbName)
	{
		String path = getThumbDir() + ROOT_PATH + thumbName;
		return path;
	}

	public static String completeIconPath(String iconName)
	{
		String path = getIconDir() + ROOT_PATH + iconName;
		return path;
	}

	/**
	 * Returns a name only, with no folder: getThumbName("a.jpg") is "thumb_a.jpg", which
	 * completeThumbPath turns into /sdcard/mellerel/images/ocr-net/thumbs/thumb_a.jpg.
	 */
	public static String getThumbName(String imageName)
	{
		String name = THUMB_PREFIX + imageName;
		return name;
	}

	public static String getLoadName(String imageName)
  {
    String name = LOAD_PREFIX + imageName;
    return name;
  }
	
	public static String getIconName(String imageName)
	{
		String name = ICON_PREFIX + imageName;
		return name;
	}

	public static String getImageNameFromThumb(String thumbName)
	{
		String imageName = "";
		int pos;

		// Strips the prefix, so "thumb_a.jpg" gives "a.jpg". A name without the prefix gives an
		// empty string, and a null name throws NullPointerException.
		if (thumbName.startsWith(THUMB_PREFIX))
		{
			pos = thumbName.length();
			imageName = thumbName.substring(THUMB_PREFIX.length(), pos);
		}
		
		return imageName;
	}

	public static String getImageNameFromIcon(String iconName)
	{
		String imageName = "";
		int pos;

		if (iconName.startsWith(ICON_PREFIX))
		{
			pos = iconName.length();
			imageName = iconName.substring(ICON_PREFIX.length(), pos);
		}
		
		return imageName;	
	}

	public static String parseImageName(String fullPath)
	{
		// Returns the text after the last slash: "/sdcard/x/a.jpg" gives "a.jpg". A slash only at
		// index 0, as in "/a.jpg", fails pos > 0 and gives an empty string. An empty path or a
		// path with no slash also gives an empty string.
		if (fullPath.length() > 0)
		{
			int pos = fullPath.lastIndexOf(ROOT_PATH);
			
			if (pos > 0)
				return fullPath.substring(pos + 1);
		}
		
		return "";
	}
}
