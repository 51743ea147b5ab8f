/*
 * Logs each progress value the OCR engine reports, at verbose level, and does nothing else with
 * it.
 */
package mellerel.net.moto;

import android.util.Log;

/**
 * Receives the recognition progress that the OCR engine reports through NativeOcr.Progress.
 */
public class OcrAdapter
{
	public static void processing(int progress)
	{
		Log.v("OcrAdapter", "recognition progress " + progress);
	}
}
