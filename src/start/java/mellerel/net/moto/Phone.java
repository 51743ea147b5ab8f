/*
 * Builds the device state and inputs that the start and the tests share. freshPhone resets
 * settings and storage, and translator and proxy route the app's HTTP client to a local server.
 * page renders text that jpeg, save and frame turn into the forms the app reads, all in FONT.
 * touch, show, camera and surfaceCreated drive views and the camera shadow. camera returns
 * whatever CameraManager's mCamera field holds at the time of the call.
 */
package mellerel.net.moto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.TranslatorStub;

/**
 * The phone the app runs on, for the start and the tests: its storage, its data pack, its network
 * and the pages it sees.
 */
final class Phone
{
	/** The type that pages are printed in. */
	static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 72);

	/** A phone without settings, with the data pack installed and a device id. */
	static void freshPhone() throws IOException
	{
		// Deleting the settings file drops any settings an earlier run saved.
		new File(Setting.getFilePath()).delete();
		new File(Global.getImageDir()).mkdirs();
		new File(Global.getSdcDir()).mkdirs();
		// REPLACE_EXISTING lets freshPhone run again over an earlier copy.
		Files.copy(TranslatorStub.WORDS, new File(Global.getSdcDir(), "words.txt").toPath(), StandardCopyOption.REPLACE_EXISTING);
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("356938035643809");
	}

	/** The translator stand-in, reached through the phone's proxy setting. */
	static TranslatorStub translator() throws IOException
	{
		// start gets 0, and the port the server really uses is read back with port().
		TranslatorStub stub = TranslatorStub.start(0);
		proxy(stub.port());
		return stub;
	}

	/** Points the phone's proxy setting at a port of this machine. */
	static void proxy(int port)
	{
		// The proxy is set on the shared static mClient, so every later request through that
		// client goes to this port.
		GoogleNetTranslator.mClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", port));
	}

	/** A page: each line in large dark letters on white, starting at (x, y). */
	static BufferedImage page(int width, int height, int x, int y, String... lines)
	{
		BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		g.setFont(FONT);
		for (String line : lines)
		{
			// drawString places the baseline, so adding the ascent makes y the top of the letters.
			g.drawString(line, x, y + g.getFontMetrics().getAscent());
			// Each line starts two line heights below the previous one, which leaves an empty line
			// between them.
			y += 2 * g.getFontMetrics().getHeight();
		}
		g.dispose();
		return page;
	}

	/** A finger on the screen: action at the view's point (x, y). */
	static void touch(View view, int action, float[] at)
	{
		// Down time and meta state are 0, and the event time is now.
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0], at[1], 0));
	}

	static String save(BufferedImage picture, String name, String format) throws IOException
	{
		File file = new File(Global.getImageDir(), name);
		ImageIO.write(picture, format, file);
		return file.getPath();
	}

	/** The JPEG of a page, as the camera takes it. */
	static byte[] jpeg(BufferedImage page) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(page, "jpg", out);
		return out.toByteArray();
	}

	/** The luminance plane of a screen-sized preview frame, as the phone's camera hands it over. */
	static byte[] frame(String... lines)
	{
		Point size = CameraManager.get().getScreenResolution();
		BufferedImage page = page(size.x, size.y, 230, 80, lines);
		// The array holds width times height luminance bytes, plus half as many again for chroma,
		// which stays zero. An 854 by 480 screen gives 409920 plus 204960 bytes.
		byte[] frame = new byte[size.x * size.y * 3 / 2];
		for (int i = 0; i < size.x * size.y; i++)
			frame[i] = (byte) page.getRGB(i % size.x, i / size.x);
		return frame;
	}

	/** Waits for the decoder to ask the camera for a frame, and hands it over. */
	static void show(byte[] frame) throws InterruptedException
	{
		Camera camera = camera();
		// Polls the shadow's private previewCallback field up to 50 times, 100 ms apart. The frame
		// is handed over even if no callback has been set by then.
		for (int wait = 0; wait < 50 && ReflectionHelpers.getField(shadowOf(camera), "previewCallback") == null; wait++)
			Thread.sleep(100);
		shadowOf(camera).invokePreviewCallback(frame);
	}

	static Camera camera()
	{
		return ReflectionHelpers.getField(CameraManager.get(), "mCamera");
	}

	static void surfaceCreated(SurfaceView preview)
	{
		// Calls every registered callback with the view's own holder, as a real surface creation
		// would.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
	}
}
