/*
 * Runs as one JUnit test. It prepares a fresh phone and the translator, then drives each screen in
 * turn through its views, the camera shadow and the main looper, printing the view tree after each
 * step. Main-looper work runs only when the test idles the looper. Work on other threads is
 * awaited by polling every 100 ms for at most about ten seconds. The translator is stopped at the
 * end.
 */
package mellerel.net.moto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.CameraStub;
import stubs.TranslatorStub;

/**
 * The start: runs the app in Robolectric, its Android host, and prints what the screens show. The
 * launcher opens as Android opens a launcher; its Capture, Load, Video and Settings buttons stay
 * behind the licence gate, so the picture dictionary, the video translation and the photo capture
 * are then started directly, on pages held in front of the phone's camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-mdpi", shadows = CameraStub.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		Phone.freshPhone();
		TranslatorStub translator = Phone.translator();
		// Source language 1 and English-to-simplified-Chinese are saved before any activity
		// starts, so every screen reads them from the settings file.
		Setting.setSourceLanguage(1);
		Setting.setTranLanguage(Setting.LANGUAGE_ENG2CHS);
		Setting.save();

		Activity launcher = Robolectric.buildActivity(ANavigation.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		show("Launcher", launcher);
		// Without a licence the click only opens the gate dialog, which is printed in place of a
		// next screen.
		launcher.findViewById(R.id.btn_cap_dict).performClick();
		show("Launcher, Capture pressed: the licence gate", ShadowAlertDialog.getLatestAlertDialog());

		// A 1600 by 1200 page with "hello world" whose letters start at (100, 400). It is saved
		// and passed as file_path, the same extra ACapture hands to ACamDict.
		BufferedImage page = Phone.page(1600, 1200, 100, 400, "hello world");
		Intent picture = new Intent().putExtra("file_path", Phone.save(page, "start.jpg", "jpg"));
		ACamDict dictionary = Robolectric.buildActivity(ACamDict.class, picture).setup().get();
		BitmapEditor editor = (BitmapEditor) dictionary.findViewById(R.id.cap_iv_image);
		// 100 plus the width of "hello w" gives an x inside "world", just past its first letter.
		int wordX = 100 + page.getGraphics().getFontMetrics(Phone.FONT).stringWidth("hello w");
		// Page pixels divided by the editor's ratios give view coordinates. A y of 420 is 20
		// pixels below the top of the letters.
		float[] at = {wordX / editor.getRatioX(), 420 / editor.getRatioY()};
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			Phone.touch(editor, action, at);
		// Idling runs whatever the touch posted to the main looper before the screen is printed.
		shadowOf(Looper.getMainLooper()).idle();
		show("Picture dictionary, \"hello world\" touched on \"world\"", dictionary);

		CaptureActivity video = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// Robolectric never creates the surface by itself, so its callbacks are called by hand to
		// let the preview start.
		Phone.surfaceCreated((SurfaceView) video.findViewById(R.id.preview_view));
		Phone.show(Phone.frame("good morning"));
		// Polling stops once contents_view has a child or after 100 tries.
		for (int wait = 0; wait < 100 && ((ViewGroup) video.findViewById(R.id.contents_view)).getChildCount() == 0; wait++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		show("Video translation, \"good morning\" at the upper centre", video);
		// Finishing and idling let the video screen shut down before ACapture opens the camera.
		video.finish();
		shadowOf(Looper.getMainLooper()).idle();

		// The camera shadow delivers this JPEG of the same page as the picture it takes.
		CameraStub.sPage = Phone.jpeg(page);
		ACapture capture = Robolectric.buildActivity(ACapture.class).setup().get();
		Phone.surfaceCreated((SurfaceView) capture.findViewById(R.id.preview_camera_view));
		show("Photo capture", capture);
		capture.findViewById(R.id.shutter_button_ocr).performClick();
		// Reports a successful focus, the step that CaptureTest also uses to let the picture be
		// taken.
		shadowOf(Phone.camera()).invokeAutoFocusCallback(true, Phone.camera());
		Intent next = null;
		for (int wait = 0; wait < 100 && next == null; wait++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(capture).getNextStartedActivity();
		}
		// Only the started activity and its file_path are printed, since that activity is never
		// built.
		System.out.println("Photo capture, shutter pressed: opens " + next.getComponent().getShortClassName()
				+ " on " + next.getStringExtra("file_path"));
		translator.stop();
	}

	private static void show(String title, Activity screen)
	{
		System.out.println("== " + title + ": " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "");
	}

	private static void show(String title, AlertDialog dialog)
	{
		System.out.println("== " + title + ": dialog \"" + shadowOf(dialog).getTitle() + "\"");
		print(dialog.getWindow().getDecorView(), "");
	}

	/** Prints the texts, the pictures and the list items that are shown. */
	private static void print(View view, String indent)
	{
		// Hidden views and everything under them are skipped.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		// A background is printed only for the view with id ocr.
		if (view.getBackground() != null && view.getId() == R.id.ocr)
			System.out.println(indent + "background: " + name(view.getBackground()));
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && name(((ImageView) view).getDrawable()) != null)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + name(((ImageView) view).getDrawable()));
		// A list prints its adapter's items, not its child views, so rows off screen are listed
		// too.
		if (view instanceof ListView)
		{
			for (int i = 0; i < ((ListView) view).getAdapter().getCount(); i++)
				System.out.println(indent + "list item: " + ((ListView) view).getAdapter().getItem(i));
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
		}
	}

	private static String name(Drawable drawable)
	{
		int id = shadowOf(drawable).getCreatedFromResId();
		// getCreatedFromResId is not above 0 for drawables not loaded from a resource; those get
		// null and are not printed.
		return id > 0 ? "picture " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) : null;
	}
}
