/*
 * Thin helpers over java.io.File: one makes sure a file exists and reports how, the other tests
 * for a folder.
 */
package mellerel.net.moto;

import java.io.File;
import java.io.IOException;

/**
 * File system helpers for the settings file and the picture browser.
 */
public class FsAdapter
{
	/**
	 * Returns 1 when the file exists, 0 when it was missing and has just been created empty, and -1
	 * when it cannot be created, for example because its folder is missing.
	 */
	public static int makeSureFileExistEx(String path)
	{
		File file = new File(path);

		if (file.isFile())
			return 1;

		try
		{
			// createNewFile returns false when the file appeared in the meantime or the path is a
			// folder, and both cases also give -1.
			return file.createNewFile() ? 0 : -1;
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	public static boolean isDirectory(String path)
	{
		return new File(path).isDirectory();
	}
}
