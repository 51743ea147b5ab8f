/*
 * Sends GoogleNetTranslator requests through the phone's proxy setting to a local service. The
 * stub is started before each test and stopped after it; the error test instead points the proxy
 * at its own HttpServer, which returns a chosen body. The direction argument and Setting's source
 * language together pick the pair. Failures come back as marker strings: "*null*" for an error
 * reply or an empty body, and "*net*" when nothing answers.
 */
package mellerel.net.moto;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.TranslatorStub;

/** Network translation through the phone's proxy setting to the translator stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorTest
{
	private TranslatorStub mStub;

	@Before
	public void network() throws Exception
	{
		mStub = Phone.translator();
	}

	@After
	public void stop()
	{
		mStub.stop();
	}

	@Test
	public void translatesFromTheSourceLanguageOfTheSettings()
	{
		Setting.setSourceLanguage(1);
		// Source language 1 with the English-to-French direction gives French, while source 0 with
		// direction 0 turns Chinese into English.
		assertEquals("bonjour monde", GoogleNetTranslator.translation(Setting.LANGUAGE_ENG2FRE, "hello world"));

		Setting.setSourceLanguage(0);
		assertEquals("hello world", GoogleNetTranslator.translation(0, "你好世界"));
	}

	@Test
	public void doubleSpacesAndReservedCharactersStayInTheText()
	{
		Setting.setSourceLanguage(1);
		// A double space and a bare '&' must survive the encoding of the query, so the reply keeps
		// both words and the ampersand.
		assertEquals("bonjour monde", GoogleNetTranslator.translation(Setting.LANGUAGE_ENG2FRE, "hello  world"));
		assertEquals("bonjour & monde", GoogleNetTranslator.translation(Setting.LANGUAGE_ENG2FRE, "hello & world"));
	}

	@Test
	public void anErrorReplyOrAnEmptyBodyGivesNull() throws Exception
	{
		// Held in an array so the handler lambda sees the body changed later in the test.
		String[] reply = {"{\"responseData\": null, \"responseDetails\": \"invalid translation language pair\", \"responseStatus\": 400}"};
		HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		service.createContext("/", exchange -> {
			byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
			// An empty body is sent with length -1, meaning no body at all, which the translator
			// must also report as *null*.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		service.start();
		Phone.proxy(service.getAddress().getPort());
		Setting.setSourceLanguage(1);

		assertEquals("*null*", GoogleNetTranslator.translation(Setting.LANGUAGE_ENG2FRE, "hello"));
		reply[0] = "";
		assertEquals("*null*", GoogleNetTranslator.translation(Setting.LANGUAGE_ENG2FRE, "hello"));
		service.stop(0);
	}

	@Test
	public void unreachableServiceGivesNet()
	{
		// Stopping the stub first leaves nothing listening behind the proxy.
		mStub.stop();
		Setting.setSourceLanguage(1);
		assertEquals("*net*", GoogleNetTranslator.translation(Setting.LANGUAGE_ENG2FRE, "hello"));
	}
}
