/*
 * Shows a one-button alert dialog from any thread by posting its construction to the activity's UI
 * thread.
 */
package mellerel.net.moto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public final class Afx 
{
	public Afx(){}

	public static void MessageBox(String msg,Activity actv,String title, String ok)
	{
		final String lMessage=msg;
		final Context lContext=actv;
		final String lTitle=title;
		final String lOk=ok;
		
 		// The arguments are copied into finals for the Runnable; the button has no listener, so it
 		// only dismisses the dialog.
 		actv.runOnUiThread(new Runnable()
 		{
			@Override
			public void run()
			{
				errorMessageString(lMessage,lContext,lTitle,lOk);
			}
		});
	}
	
    private static void errorMessageString(final String message,final Context cxt,final String title,final String ok)
    {
		 AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		 builder
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(ok, null);
	    builder.show();
    }

}
