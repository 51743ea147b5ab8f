/*
 * Checks the small static helpers with fixed inputs. It covers little-endian conversion between
 * numbers and byte arrays, and the image path and name helpers under the image folder. It also
 * checks the digit string Register.Encryption derives from a SHA-1 digest, and the pressed and
 * released images of the two touch button classes.
 */
package mellerel.net.moto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The helpers: byte conversions, paths, the hash behind the licence and the touch buttons. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest
{
	@Test
	public void bytesAreLittleEndianAndUnsigned()
	{
		// 0x12345678 is written lowest byte first, and reading the same four bytes back restores
		// it.
		assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12}, TypeManager.int2ByteArray(0x12345678));
		assertEquals(0x12345678, TypeManager.byteArray2Int(new byte[] {0x78, 0x56, 0x34, 0x12}));
		// byte2Int treats its byte as unsigned, so -1 becomes 255, while byteArray2Short keeps the
		// sign: 0xFF 0xFF gives -1.
		assertEquals(255, TypeManager.byte2Int((byte) -1));
		assertEquals(-1, TypeManager.byteArray2Short(new byte[] {(byte) 0xFF, (byte) 0xFF}));
		// An array shorter than four bytes gives 0, not a partial value.
		assertEquals(0, TypeManager.byteArray2Int(new byte[] {1, 2}));
		// A round trip through long2ByteArray and byteArray2Long keeps a negative value.
		assertEquals(-2L, TypeManager.byteArray2Long(TypeManager.long2ByteArray(-2L)));
	}

	@Test
	public void pathsAreJoinedUnderTheImageFolder()
	{
		assertEquals("/sdcard/mellerel/images/ocr-net/a.jpg", Global.completeImagePath("a.jpg"));
		assertEquals("x.jpg", Global.parseImageName("/sdcard/x.jpg"));
		// A file directly under the root yields an empty name, while one a folder deeper gives its
		// name.
		assertEquals("", Global.parseImageName("/x.jpg"));
		// getImageNameFromThumb undoes getThumbName, and a plain name that is not an icon name
		// gives "".
		assertEquals("a.jpg", Global.getImageNameFromThumb(Global.getThumbName("a.jpg")));
		assertEquals("", Global.getImageNameFromIcon("a.jpg"));
	}

	@Test
	public void encryptionRendersTheSha1OfItsInput()
	{
		// SHA-1("abc") starts a9993e36 4706816a: the first word loses its sign bit (697908790),
		// the second follows (1191608682), and six digits from the fifth on are kept.
		assertEquals("087901", Register.Encryption("abc"));
	}

	private static MotionEvent touch(int action)
	{
		// Builds a single-pointer event at (1,1) with zero times; only the action differs between
		// calls.
		return MotionEvent.obtain(0, 0, action, 1, 1, 0);
	}

	@Test
	public void buttonsShowTheirPressedState()
	{
		XButton x = new XButton(RuntimeEnvironment.getApplication());
		// XButton takes three images and swaps its background. The third shows while pressed and
		// the second after release.
		x.setImageResources(R.drawable.ok, R.drawable.move, R.drawable.move_down);
		x.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		assertEquals(R.drawable.move_down, shadowOf(x.getBackground()).getCreatedFromResId());
		x.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		assertEquals(R.drawable.move, shadowOf(x.getBackground()).getCreatedFromResId());

		YButton y = new YButton(RuntimeEnvironment.getApplication());
		// YButton takes two images and swaps its foreground drawable instead, and a cancel
		// restores it just as an up does.
		y.setImageResources(R.drawable.move, R.drawable.move_down);
		y.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		assertEquals(R.drawable.move_down, shadowOf(y.getDrawable()).getCreatedFromResId());
		y.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL));
		assertEquals(R.drawable.move, shadowOf(y.getDrawable()).getCreatedFromResId());
	}
}
