/*
 * Runs the camera capture screen for OCR. onCreate sets up CameraManager, an ImageAdapter and the
 * shutter. onResume opens the camera driver once the preview surface exists, directly or from
 * surfaceCreated, and creates a CaptureHandler. A shutter click or a DPAD-center or camera key
 * requests autofocus, routed to mHandler.mDecodeThread.mHandler with R.id.camera_result.
 * handleCamera takes a file path, loads the image (with an optional blur check through OcrEngine),
 * and then either opens ACamDict or restarts the preview. The iscaptrue flag keeps only one
 * capture pending: it is cleared when a request starts and set again by handleCamera or the blur
 * path.
 */
package mellerel.net.moto;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class ACapture extends Activity implements ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback {
    protected final String filePath = "file_path";

    private TextView mCapTv;
    private boolean mHasSurface;
    protected ImageAdapter mImg;

    /**
     * True while a new capture may start; clearing it stops repeated presses from queueing more
     * autofocus requests.
     */
    private boolean iscaptrue = true;
    private final int REQUEST_RESTART_CAMERA = 1;

    private ShutterButton mShutterButton;

    /**
     * Created in initCamera and cleared in onPause, so it is null between a pause and the next
     * camera start.
     */
    protected CaptureHandler mHandler;

    /**
     * initBeepSound builds the player only when this is true.
     */
    private boolean mPlayBeep;
    private MediaPlayer mMediaPlayer;
    /**
     * MediaPlayer.setVolume takes 0.0 to 1.0 per channel; 0.15 is used for both left and right.
     */
    private static final float BEEP_VOLUME = 0.15f;
    private final OnCompletionListener mBeepListener = new BeepListener();

    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.capturedict);

        init();
    }

    private void init() {
        // Must run before any CameraManager.get() call in onResume, initCamera or the key and
        // shutter handlers.
        CameraManager.init(getApplication());

        mHandler = null;

        mImg = new ImageAdapter();

        // On failure, only a message box is shown; mImg stays non-null, so loadImage still calls
        // into it.
        if (!mImg.init(ImageAdapter.IMG_COMPONENT_GRAY, 90)) {
            Afx.MessageBox("Fail to init Image Engine", ACapture.this, "Error", "OK");
        }

        mShutterButton = (ShutterButton) findViewById(R.id.shutter_button_ocr);
        mShutterButton.setOnShutterButtonListener(this);

        mCapTv = (TextView) findViewById(R.id.cap_tip_textview);
        // Any other language value leaves the tip text from the layout.
        switch (Setting.getUiLanguage()) {
        case Setting.UI_LAN_ENGLISH:
            mCapTv.setText(R.string.cap_tip_eng);
            break;
        case Setting.UI_LAN_CHINESE_S:
            mCapTv.setText(R.string.cap_tip_chs);
            break;
        case Setting.UI_LAN_CHINESE_T:
            mCapTv.setText(R.string.cap_tip_cht);
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSurfaceView = (SurfaceView) findViewById(R.id.preview_camera_view);
        mSurfaceHolder = mSurfaceView.getHolder();
        // mHasSurface is still true when the activity was paused without the surface being
        // destroyed, so the camera can open at once. Otherwise openDriver waits for
        // surfaceCreated, because it needs a live surface.
        if (mHasSurface) {
            initCamera(mSurfaceHolder);
        } else {
            mSurfaceHolder.addCallback(this);
            // Push buffers are what camera preview needs on older Android versions; later versions
            // ignore this setting.
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        initBeepSound();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHandler != null) {
            // Clearing the reference makes the next initCamera build a fresh handler.
            mHandler.quitSynchronously();
            mHandler = null;
        }
    }

    private void initBeepSound() {
        // The player is built once and then reused across resumes while mMediaPlayer stays
        // non-null.
        if (mPlayBeep && mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
            mMediaPlayer.setOnCompletionListener(mBeepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mMediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mMediaPlayer.prepare();
            } catch (IOException e) {
                // Dropping the player means later resumes try to build it again.
                mMediaPlayer = null;
            }
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        CameraManager.get().openDriver(surfaceHolder);
        // Keeps an existing handler if the camera is reopened without an onPause in between.
        if (mHandler == null) {
            mHandler = new CaptureHandler(this);
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second surfaceCreated reopening the driver.
        if (!mHasSurface) {
            mHasSurface = true;
            initCamera(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // With this false, the next onResume registers the callback and waits for surfaceCreated
        // instead of opening the camera.
        mHasSurface = false;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    protected void onDestroy() {
        if (mImg != null) {
            mImg.finalize();
            mImg = null;
        }
        // The preview is stopped before the driver is closed.
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_CAMERA:
            // Only the first press while idle starts a capture; later presses fall to the default
            // handling below.
            if (iscaptrue) { 
                iscaptrue = false;
                CameraManager.get().requestAutoFocused(mHandler.mDecodeThread.mHandler, R.id.camera_result);
                // A repeat count of 0 marks the first down event, not a key auto-repeat.
                if (event.getRepeatCount() == 0) {
                    // Show the shutter button as pressed while the capture runs.
                    if (mShutterButton.isInTouchMode()) {
                        mShutterButton.requestFocusFromTouch();
                    } else {
                        mShutterButton.requestFocus();
                    }
                    mShutterButton.setPressed(true);
                }
                return true;
            }
            // A capture is already in progress: fall through to the default handling.
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }

    /**
     * The default case covers English and any unlisted language.
     */
    private void showTip() {
        switch (Setting.getUiLanguage()) {
        case Setting.UI_LAN_CHINESE_S:
            Toast.makeText(ACapture.this, getResources().getText(R.string.waitting_snop_chs), Toast.LENGTH_LONG).show();
            break;
        case Setting.UI_LAN_CHINESE_T:
            Toast.makeText(ACapture.this, getResources().getText(R.string.waitting_snop_cht), Toast.LENGTH_LONG).show();
            break;
        default:
            Toast.makeText(ACapture.this, getResources().getText(R.string.waitting_snop_eng), Toast.LENGTH_LONG).show();
            break;

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_CAMERA:
            // Handle these events so they don't launch the Camera app
            showTip();
            break;
        default:
            result = super.onKeyUp(keyCode, event);
            break;
        }
        return result;
    }

    /**
     * A file that loads goes to ACamDict under the same "file_path" key that filePath names. One
     * that does not re-enables capture and restarts the preview, so the user can shoot again.
     */
    public void handleCamera(String filePath) {
        // On success, iscaptrue is re-enabled before ACamDict opens, so returning here allows a
        // new shot.
        if (loadImage(filePath)) {
            iscaptrue = true;

            Intent intent = new Intent(ACapture.this, ACamDict.class);
            Bundle bundle = new Bundle();
            bundle.putString("file_path", filePath);
            bundle.putBoolean("cameraboolean", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // A blurred image also reaches this branch after loadImage has already restarted the
            // preview, so the preview is started a second time.
            iscaptrue = true;
            mShutterButton.setPressed(false);
            CameraManager.get().startPreview();
        }
    }

    /**
     * Returns true only when the final mImg.load succeeds; it returns false when mImg is null.
     * With blur detection on, the file is loaded twice: first to hand its buffer to OcrEngine,
     * then again for the result.
     */
    private boolean loadImage(String filepath) {
        boolean ret = false;
        if (mImg != null) {
            if (Setting.isBlurDetectionOn()) {
                mImg.load(filepath);
                long imageData = mImg.getData();
                int w = mImg.getWidth();
                int h = mImg.getHeight();
                OcrEngine ocr = new OcrEngine();
                int language = Setting.getOcrLanguage();
                // If startBCR fails, the blur check is skipped and the image is loaded normally.
                if (ocr.startBCR(Global.getSdcDir() + "/ScanBcr_mob.cfg", Global.getSdcDir(), language)) {
                    boolean loadImageStatus = ocr.loadImageMem(imageData, w, h);
                    if (loadImageStatus && ocr.isBlurImage()) {
                        // Blurred picture: report it and restart the preview.
                        iscaptrue = true;
                        processSingleRecognizeError();
                        mShutterButton.setPressed(false);
                        // The driver is opened again before the preview restarts.
                        CameraManager.get().openDriver(mSurfaceHolder);
                        CameraManager.get().startPreview();
                        ocr.finalize();
                        return ret;
                    } else {
                        ocr.finalize();
                    }
                }
            }
            if (mImg.load(filepath)) {
                ret = true;
            }

        }
        return ret;
    }

    /**
     * The default case comes first, but switch order does not matter; English and any unlisted
     * language get the default text.
     */
    private void processSingleRecognizeError() {
        switch (Setting.getUiLanguage()) {
        default:
            Toast.makeText(ACapture.this, getResources().getString(R.string.gal_dialog_blur_pic), Toast.LENGTH_SHORT)
                    .show();
            break;
        case Setting.UI_LAN_CHINESE_S:
            Toast.makeText(ACapture.this, getResources().getString(R.string.gal_dialog_blur_pic_chs), Toast.LENGTH_SHORT)
                    .show();
            break;
        case Setting.UI_LAN_CHINESE_T:
            Toast.makeText(ACapture.this, getResources().getString(R.string.gal_dialog_blur_pic_cht), Toast.LENGTH_SHORT)
                    .show();
            break;
        }
    }

    @Override
    public void onShutterButtonClick(ShutterButton button) {
        // Only the OCR shutter's id starts a capture.
        switch (button.getId()) {
        case R.id.shutter_button_ocr:
            if (iscaptrue) { 
                iscaptrue = false;
                // Unlike the key path, the button is not set pressed here; the tip is shown at
                // once.
                CameraManager.get().requestAutoFocused(mHandler.mDecodeThread.mHandler, R.id.camera_result);
                showTip();
            }
            break;
        default:
            break;
        }
    }

    public void onShutterButtonFocus(ShutterButton button, boolean pressed) {

    }

    /**
     * Static, so it holds no reference to the activity; it rewinds the beep so the next start
     * plays from the beginning.
     */
    private static class BeepListener implements OnCompletionListener {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    }

}
