/*
 * Converts signed Java bytes to unsigned values, converts between little-endian byte arrays and
 * short, int and long, and maps booleans to and from 0/1. Decoders read the low byte from index 0,
 * and the encoders produce the same layout.
 */
package mellerel.net.moto;

import android.util.Log;

public class TypeManager
{
	// constructor
	public TypeManager() 
	{
	}

	// unsigned byte to short
	public static short byte2Short(byte uByte) 
	{
		short ret = 0;

		// Adding 256 undoes sign extension, e.g. (byte)0xF0 = -16 gives 240, so results lie in 0
		// to 255.
		if (uByte < 0)     
		{
			ret = (short)(256 + uByte);     
		}     
		else     
		{    
			ret = uByte;     
		}

		return ret;     
	} 

	// unsigned byte to integer
	public static int byte2Int(byte uByte) 
	{
		return byte2Short(uByte);
	} 

	// convert byte array to short
	public static short byteArray2Short(byte[] byteValue)
	{
		short intValue = 0;

		try
		{
			intValue = byte2Short(byteValue[1]);
			// Index 1 is the high byte: {0x34, 0x12} gives 0x1234. The short cast makes sums above
			// 32767 negative, e.g. {0xFF, 0xFF} gives -1.
			intValue = (short)((intValue << 8) + byte2Short(byteValue[0]));
		}
		catch (Exception e)
		{
			Log.e("Exception", e.getMessage());
		}

		return intValue;
	} 

	// convert short to byte array
	public static byte[] short2ByteArray(short value)   
	{
		byte[] bTemp = new byte[2];

		for (int i = 0; i < bTemp.length; i++)    
		{
			// The shift binds tighter than the mask; i << 3 is 0 then 8, so 0x1234 becomes {0x34,
			// 0x12}.
			bTemp[i] = (byte)(value >> (i << 3) & 0xFF);     
		}     

		return bTemp;
	} 

	// convert byte array to integer
	public static int byteArray2Int(byte[] byteValue)
	{
		int intValue = 0;

		try
		{
			// Reading the highest index first means a shorter array throws before any byte is
			// used, so 0 is returned; bytes past index 3 are ignored.
			intValue = byte2Int(byteValue[3]);         
			intValue = (intValue << 8) + byte2Int(byteValue[2]);     
			intValue = (intValue << 8) + byte2Int(byteValue[1]);     
			intValue = (intValue << 8) + byte2Int(byteValue[0]);  
		}
		catch (Exception e)
		{
			Log.e("Exception", e.getMessage());
		}
		
		return intValue;
	} 

	// convert integer to byte array
	public static byte[] int2ByteArray(int value)   
	{
		byte[] bTemp = new byte[4];

		for (int i = 0; i < bTemp.length; i++)    
		{
			bTemp[i] = (byte)(value >> (i << 3) & 0xFF);     
		}     

		return bTemp;
	} 

	// convert byte array to long
	public static long byteArray2Long(byte[] byteValue)
	{
		long intValue = 0;

		try
		{
			// intValue is a long, so each shift keeps all 64 bits, and byte2Int keeps every added
			// byte within 0 to 255.
			intValue = byte2Int(byteValue[7]);
			intValue = (intValue << 8) + byte2Int(byteValue[6]);     
			intValue = (intValue << 8) + byte2Int(byteValue[5]);
			intValue = (intValue << 8) + byte2Int(byteValue[4]);     
			intValue = (intValue << 8) + byte2Int(byteValue[3]);
			intValue = (intValue << 8) + byte2Int(byteValue[2]);     
			intValue = (intValue << 8) + byte2Int(byteValue[1]);     
			intValue = (intValue << 8) + byte2Int(byteValue[0]);  
		}
		catch (Exception e)
		{
			Log.e("Exception", e.getMessage());
		}

		return intValue;
	} 

	// convert long to byte array
	public static byte[] long2ByteArray(long value)   
	{
		byte[] bTemp = new byte[8];

		for (int i = 0; i < bTemp.length; i++)    
		{
			// eight bits once
			bTemp[i] = (byte)(value >> (i << 3) & 0xFF);     
		}     

		return bTemp;
	}

	// convert boolean to byte
	public static byte bool2Byte(boolean b)
	{
		byte ret = 0;
		
		if (b)
		{
			ret = 1;
		}

		return ret;
	}

	// convert byte to boolean
	public static boolean byte2Bool(byte b)
	{
		boolean ret = false;
		
		// Any non-zero byte counts as true, so a byte of 2 converts to true and back to 1.
		if (b != 0)
		{
			ret = true;
		}

		return ret;
	}

	// convert boolean to integer
	public static int bool2Int(boolean b)
	{
		int ret = 0;
		
		if (b)
		{
			ret = 1;
		}

		return ret;
	}

	// convert integer to boolean
	public static boolean int2Bool(int i)
	{
		boolean ret = false;

		if (i != 0)
		{
			ret = true;
		}

		return ret;
	}
}
