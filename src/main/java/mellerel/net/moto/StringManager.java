/*
 * All five conversions share encode and decode and differ only in the charset name they pass.
 */
package mellerel.net.moto;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Converts between Java strings and the byte strings of the native engines: the convertUnicodeTo*
 * calls give NUL-terminated bytes, and the convert*ToUnicode calls read a buffer up to its first 0
 * byte. A null string gives null.
 */
public class StringManager
{
	public static byte[] convertUnicodeToAscii(String str)
	{
		return encode(str, "US-ASCII");
	}

	public static byte[] convertUnicodeToGbk(String str)
	{
		return encode(str, "GBK");
	}

	public static String convertGbkToUnicode(byte[] data)
	{
		return decode(data, "GBK");
	}

	public static String convertBig5ToUnicode(byte[] data)
	{
		return decode(data, "Big5");
	}

	public static String convertAscIIToUnicode(byte[] data)
	{
		return decode(data, "US-ASCII");
	}

	private static byte[] encode(String str, String charset)
	{
		if (str == null)
			return null;

		// Characters the charset cannot map become its replacement bytes, as String.getBytes does
		// with a Charset.
		byte[] text = str.getBytes(Charset.forName(charset));
		// copyOf pads the copy with one zero byte, so "ab" becomes {'a', 'b', 0}.
		return Arrays.copyOf(text, text.length + 1);
	}

	private static String decode(byte[] data, String charset)
	{
		int length = 0;
		// Without a 0 byte the whole array is read, and a leading 0 gives an empty string.
		while (length < data.length && data[length] != 0)
			length++;

		return new String(data, 0, length, Charset.forName(charset));
	}
}
