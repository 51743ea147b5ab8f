package mellerel.net.moto;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.TranslatorStub;

/** Network translation (J13) through the phone's proxy setting to the translator stand-in. */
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
		assertEquals("bonjour monde", GoogleNetTranslator.translation(Setting.LANGUAGE_ENG2FRE, "hello world"));

		Setting.setSourceLanguage(0);
		assertEquals("hello world", GoogleNetTranslator.translation(0, "你好世界"));
	}

	@Test
	public void unreachableServiceGivesNet()
	{
		mStub.stop();
		Setting.setSourceLanguage(1);
		assertEquals("*net*", GoogleNetTranslator.translation(Setting.LANGUAGE_ENG2FRE, "hello"));
	}
}
