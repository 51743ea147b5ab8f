/*
 * File-chooser filter that accepts every subdirectory and any file whose lowercase name ends in
 * jpg, bmp or jpeg.
 */
package mellerel.net.moto;

import java.io.File;
import java.io.FilenameFilter;

public class ImageBrowserFilter implements FilenameFilter
{
    private static final String [] mAcceptFormats = {"jpg", "bmp", "jpeg"};

    public void finalize()
    {
    }
    
	public boolean accept(File dir, String name)
	{
		boolean acc = false;

		try
		{
			String fullPath = dir.getAbsolutePath();
			// A slash is added unless dir is the root. So dir /sdcard with name a.JPG gives
			// /sdcard/a.JPG, which passes as jpg.
			if (!fullPath.equals(Global.getRootDir()))
				fullPath += Global.getRootDir();
			fullPath += name;

			if (!FsAdapter.isDirectory(fullPath))
			{
				String temp = name.toLowerCase();

				for (int i = 0, count = mAcceptFormats.length; i < count; i++)
				{
					acc = temp.endsWith(mAcceptFormats[i]);
					
					if (acc)
						break;
				}
			}
			else
				// is sub directory
				acc = true;
		}
		catch (NullPointerException ex) {}

		return acc;
	}
}
