/*
 * Exercises the dictionary engine and the card reader end to end against the data pack that
 * Phone.freshPhone lays down before each test. Each reader test draws lines of text into a page
 * image and saves it as a JPEG. ImageAdapter loads that file in grey and hands its pixels, width
 * and height to OcrEngine. The engine must be started with its config before an image is loaded
 * and recognition run. Fields are then walked with a cursor: getFieldText, getFieldId and
 * getPinYin read the current field, and getNextField advances until isFieldEnd.
 */
package mellerel.net.moto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dictionary engine and the card/field reader over the native stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EnginesTest
{
	/**
	 * Runs before every test so each one starts from Phone.freshPhone and not from whatever the
	 * previous test left.
	 */
	@Before
	public void phone() throws Exception
	{
		Phone.freshPhone();
	}

	@Test
	public void dictionaryTranslatesAndSegmentsFromTheDataPack()
	{
		CamDictEngine english = new CamDictEngine();
		// initTranData given only a direction finds its pack without a folder argument. The
		// English-to-Chinese engine translates single words, and whole phrases joined without
		// spaces. translationAftFix must still find an entry for "Pictures," despite the capital
		// letter and the trailing comma.
		assertTrue(english.initTranData(CamDictEngine.TRANS_ENG2CHS));
		assertEquals("世界", english.translation("world"));
		assertEquals("你好世界", english.translationAftProcess("hello world"));
		assertEquals("图片", english.translationAftFix("Pictures,"));

		CamDictEngine chinese = new CamDictEngine();
		assertTrue(chinese.initTranData(CamDictEngine.TRANS_CHS2ENG));
		assertEquals("hello", chinese.translation("你好"));
		// wordSegmentEx splits a run of Chinese characters into the words the pack knows, in
		// order, so "你好世界的" yields three parts.
		assertArrayEquals(new String[] {"你好", "世界", "的"}, chinese.wordSegmentEx("你好世界的"));
	}

	@Test
	public void dictionaryWithoutItsDataPackRefuses()
	{
		CamDictEngine engine = new CamDictEngine();
		// Given a folder that holds no pack, initTranData returns false and translation then gives
		// null without throwing, so callers must check the init result.
		assertFalse(engine.initTranData("/sdcard/mellerel/none", CamDictEngine.TRANS_ENG2CHS));
		assertEquals(null, engine.translation("world"));
	}

	/**
	 * Reads the page as language 1.
	 */
	private static OcrEngine reader(BufferedImage page) throws Exception
	{
		return reader(page, 1);
	}

	/**
	 * The order matters: the image must be decoded in grey before its buffer and size are passed
	 * on, and startBCR must succeed before loadImageMem. The language is passed straight to
	 * startBCR.
	 */
	private static OcrEngine reader(BufferedImage page, int language) throws Exception
	{
		ImageAdapter image = new ImageAdapter();
		assertTrue(image.init(ImageAdapter.IMG_COMPONENT_GRAY, 90));
		assertTrue(image.load(Phone.save(page, "card.jpg", "jpg")));
		OcrEngine ocr = new OcrEngine();
		assertTrue(ocr.startBCR(Global.getSdcDir() + "/ScanBcr_mob.cfg", Global.getSdcDir(), language));
		assertTrue(ocr.loadImageMem(image.getData(), image.getWidth(), image.getHeight()));
		return ocr;
	}

	@Test
	public void readerGivesOneFieldPerLineWithItsKind() throws Exception
	{
		// The OCR language is set in Setting as well as passed to startBCR, so the two agree.
		Setting.setOcrLanguage(1);
		OcrEngine ocr = reader(Phone.page(1000, 950, 60, 60, "hello world", "john@example.com", "www.example.com", "Tel 555 123 4567",
				"Fax 555 123 4568"), 1);

		// Each text line becomes one field in top-to-bottom order. The plain first line has kind
		// BFID_NON and no pinyin, and the mail, web, phone and fax lines get their matching ids.
		// After the fifth getNextField the cursor reports the end.
		assertTrue(ocr.doImageBCR());
		assertEquals("hello world", ocr.getFieldText(1));
		assertEquals(OcrEngine.BFID_NON, ocr.getFieldId());
		assertFalse(ocr.hasPinYin());
		ocr.getNextField();
		assertEquals("john@example.com", ocr.getFieldText(1));
		assertEquals(OcrEngine.BFID_EMAIL, ocr.getFieldId());
		ocr.getNextField();
		assertEquals(OcrEngine.BFID_WEB, ocr.getFieldId());
		ocr.getNextField();
		assertEquals("Tel 555 123 4567", ocr.getFieldText(1));
		assertEquals(OcrEngine.BFID_TEL, ocr.getFieldId());
		ocr.getNextField();
		assertEquals(OcrEngine.BFID_FAX, ocr.getFieldId());
		ocr.getNextField();
		assertTrue(ocr.isFieldEnd());
	}

	@Test
	public void readerGivesThePinyinOfAChineseCard() throws Exception
	{
		Setting.setOcrLanguage(2);
		OcrEngine ocr = reader(Phone.page(1000, 500, 60, 60, "书店", "北京"), 2);

		// Under language 2 each Chinese field carries pinyin with tone marks, one space between
		// syllables.
		assertTrue(ocr.doImageBCR());
		assertEquals("书店", ocr.getFieldText(1));
		assertTrue(ocr.hasPinYin());
		assertEquals("shū diàn", ocr.getPinYin());
		ocr.getNextField();
		assertEquals("北京", ocr.getFieldText(1));
		assertEquals("běi jīng", ocr.getPinYin());
	}

	@Test
	public void readerTellsABlurredPicture() throws Exception
	{
		BufferedImage page = Phone.page(1000, 500, 60, 60, "hello world");
		// The same page, read sharp and then after the 15 by 15 box blur from TestSupport, must
		// flip isBlurImage from false to true.
		assertFalse(reader(page).isBlurImage());
		assertTrue(reader(TestSupport.blurred(page)).isBlurImage());
	}

	@Test
	public void cancelledReadingReportsCancel() throws Exception
	{
		OcrEngine ocr = reader(Phone.page(1000, 500, 60, 60, "hello world"));
		// Progress reporting is switched on and the static cancel raised before recognition
		// starts. doImageBCR then returns false, and isCancel tells this case apart from a plain
		// failure.
		ocr.setProgressFunc(true);
		OcrEngine.cancel();

		assertFalse(ocr.doImageBCR());
		assertTrue(ocr.isCancel());
	}
}
