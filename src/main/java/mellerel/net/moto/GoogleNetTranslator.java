package mellerel.net.moto;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class GoogleNetTranslator 
{
	/**
	 * One client is shared by all calls.
	 */
	protected static DefaultHttpClient mClient = new DefaultHttpClient();
	/**
	 * language indexes this array; an out-of-range value throws ArrayIndexOutOfBoundsException,
	 * which is not caught below.
	 */
	protected static String [] mLanguagesId = {"en", "zh-CN", "zh-TW", "fr", "de", "it", "es", "pt", "ru", "ja", "ko"};
	
	public static String translation(int language, String sourceText)
	{

		String res = null; 

		StringBuffer buff = new StringBuffer("http://ajax.googleapis.com/ajax/services/language/translate?v=1.0&q=");
		// The text is URL-encoded, so its spaces, '&', '#' and '%' stay part of q.
		buff.append(Uri.encode(sourceText));
		buff.append("&langpair=");
		// Both modes build the same pair: from zh-CN when getSourceLanguage() is 0, otherwise from
		// en. Any other getCamVid value adds no pair.
		switch(Setting.getCamVid()){
	    
	    case 0:
	      if(Setting.getSourceLanguage()== 0){
	        buff.append(mLanguagesId[1]);
	        buff.append("%7C");
	        buff.append(mLanguagesId[language]);
	      }
	      else{
	        buff.append(mLanguagesId[0]);
          buff.append("%7C");
          buff.append(mLanguagesId[language]);
	      }
	      break;
	      
	    case 1:
      if(Setting.getSourceLanguage()== 0){
        buff.append(mLanguagesId[1]);
        buff.append("%7C");
        buff.append(mLanguagesId[language]);
      }
      else{
        buff.append(mLanguagesId[0]);
        buff.append("%7C");
        buff.append(mLanguagesId[language]);
      }
      break;
	  }
	  
		String geturl = buff.toString();
		HttpUriRequest request = null;
		try 
		{
			// The text is already encoded, so this whitespace rewrite leaves it as it is.
			String url = geturl.replaceAll(Global.FSPACE, "").replaceAll(Global.SPACE, "%20").replaceAll("\n", "%20").replaceAll("\t", "%20");
			request = new HttpGet(url);
			HttpResponse response = mClient.execute(request);
			HttpEntity entity = response.getEntity();
			InputStreamReader reader = new InputStreamReader(entity.getContent());
			if (reader != null)
			{
				BufferedReader bufferedReader = new BufferedReader(reader);
				if (bufferedReader != null)
				{
					String line = bufferedReader.readLine();
					int index = line == null ? -1 : line.indexOf("}");
					// translated text starts at a fixed offset in the JSON response; an empty
					// body or an error reply ("responseData": null) gives no result
					res = index > 36 && line.startsWith("{\"responseData\": {") ? line.substring(36, index - 1) : "*null*";
					bufferedReader.close();
				}
				reader.close();
			}
		} 
		catch (IllegalArgumentException ex)
		{
		  // Callers get "*null*" for a rejected URL and "*net*" for network failures instead of
		  // text.
		  res = "*null*";
		}
		catch (ClientProtocolException ex) 
		{
		  res = "*net*";
		  Log.e("ClientProtocolException", ex.getMessage());
		} 
		catch (IOException ex) 
		{
		  // A reply cut off while it is read still holds the client's one connection: give it back.
		  if (request != null)
		    request.abort();
		  res = "*net*";
		  Log.e("IOException", ex.getMessage());
		} 

		return res;
	}
}
