/*
 * Runs a camera preview, reads text from a framed region with a line OCR engine, translates it
 * over the network and lists the translations under the preview. onCreate loads settings, builds
 * the language picker dialog and loads the engines. onResume opens the camera, either at once or
 * from the surface callback, and creates the CaptureActivityHandler, which delivers frames to
 * handleDecode. A frame with text is forwarded to the handler first; on a later call with text,
 * the result and its translations are shown. mSegment is shared by handleDecode, the ContentList
 * adapter and its click listener, and a web search started from the results recreates the activity
 * when it returns.
 */
package mellerel.net.moto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Owns the camera surface, both language spinners, the engines and the result list, and acts as
 * the surface callback that opens the camera once a surface exists.
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private static final String TAG = "CaptureActivity";
	private static final long VIBRATE_DURATION = 200L;
	private static final float BEEP_VOLUME = 0.15f;
	protected static final int REQUEST_CODE_WEBSEARCH = 0;

	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to choose between
	 * opening the camera at once and waiting for the callback.
	 */
	private boolean mHasSurface;
	private boolean mPlayBeep;
	private boolean mVibrate;
	private MediaPlayer mMediaPlayer;

	/**
	 * 扫描框, also the target of drawResultRect and drawResultBitmap during decoding.
	 */
	protected ViewfinderView mViewfinderView; // 扫描框
	private View mResultView;

	private Button mButtonLan = null; // language
	private Button searchButton = null;
	private Spinner mSpinnerLan = null;
	private Spinner mSpinnersourLan = null;
	private AlertDialog alert;

	/**
	 * Created in initCamera and dropped in onPause after quitSynchronously, so it is null while
	 * paused and whenever the engines have not loaded.
	 */
	public CaptureActivityHandler mHandler;
	private DocAdapter mDoc = null;

	protected final String SCAN_BITMAP = "scan_bitmap";
	/**
	 * True only after initEngines returns 0; initCamera creates no handler until it is set.
	 */
	private boolean mLoadFinish = false;
	/**
	 * Set once translations are shown; the back key then restarts the preview instead of closing
	 * the activity.
	 */
	private boolean mDecodeFinish = false;

	private String mRecogResult = null;
	/**
	 * Last non-empty OCR text, used as the query of the search button.
	 */
	private String mRes = null;
	/**
	 * Splits handleDecode into two passes: false means the next result is forwarded to the
	 * handler, true means the next result is displayed.
	 */
	private boolean mScanFinnish = false;

	protected CamDictEngine mCamDict;

	private final MediaPlayer.OnCompletionListener mBeepListener = new BeepListener();

	protected boolean mOverwrite = false;
	/**
	 * True when the last handleDecode call got non-empty text; it picks a delayed preview restart
	 * over the no-result toast.
	 */
	protected boolean mGetResult = false;

	private LinearLayout mLlContent = null;

	private ContentList mContentList = null;

	/**
	 * Index into the mStrings_* arrays, kept in Setting as the target language.
	 */
	private int mLanguage = 0;
	/**
	 * Index into the mSource_* arrays, where 0 is Chinese and 1 is English; it also selects which
	 * engines initEngines loads.
	 */
	private int mSourLanguage = 0;

	protected ImageAdapter mImg = null;
	private ArrayAdapter<String> adaptersourlan;
	private ArrayAdapter<String> adapterlan;

	/**
	 * The three target arrays run in parallel, so one index names the same language in each UI
	 * language, and a saved index survives a UI language change.
	 */
	protected static final String[] mStrings_eng = { "English", "Chinese Simplified", "Chinese Tradition", "French ",
			"German", "Italian", "Spanish", "Portuguese", "Russian", "Japanese", "Korean" };
	protected static final String[] mStrings_chs = { "英文", "中文(简体)", "中文(繁体)", "法文", "德文", "意大利文", "西班牙文", "葡萄牙文",
			"俄文", "日文", "韩文" };
	protected static final String[] mStrings_cht = { "英文", "中文(簡體)", "中文(繁體)", "法文", "德文", "義大利文", "西班牙文", "葡萄牙文",
			"俄文", "日文", "韓文" };
	protected static final String[] mSource_eng = { "Chinese", "English" };
	protected static final String[] mSource_chs = { "中文", "英文" };
	protected static final String[] mSource_cht = { "中文", "英文" };
	/**
	 * Translation blocks from the last result, split on blank lines; null means nothing is listed.
	 */
	private String[] mSegment = null;

	protected boolean mRecognizeStart = false;
	protected long mRecordingStartTime = 0;

	/**
	 * Display size in pixels, read once in onCreate; later code uses half the height for padding
	 * and points for the OCR hint rectangle.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	@Override
	public void onCreate(Bundle icicle) {
		Log.i(TAG, "Creating CaptureActivity");
		super.onCreate(icicle);

		// When the stored license differs from the one Register computes, setTrialTimes is called
		// and saved before the screen is built.
		if (!Setting.getLicense().equals(Register.calcLicense())) {
			Setting.setTrialTimes();
			Setting.save();
		}
		Setting.setCamVid(1);
		Setting.save();

		// The screen is kept on while this activity is visible, so the preview does not dim during
		// scanning.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.capture);
		// screensize----
		getScreenSize();

		// initialize
		init();
		// findviews
		findViews();
		// set listener
		setViews();
		initEngine();
	}

	/**
	 * Uses the deprecated Display getters, which report the current orientation, so the values
	 * change after rotation only if this runs again.
	 */
	public void getScreenSize() {
		WindowManager window = getWindowManager();
		Display display = window.getDefaultDisplay();
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();

	}

	/**
	 * Resets the handler, result and surface state, then sets up CameraManager and a gray image
	 * engine.
	 */
	private void init() {
		CameraManager.init(getApplication());
		mHandler = null;
		mRecogResult = null;
		mHasSurface = false;

		mImg = new ImageAdapter();
		// On failure only a message box is shown; the activity continues without a working image
		// engine.
		if (!mImg.init(ImageAdapter.IMG_COMPONENT_GRAY, 90)) {
			Afx.MessageBox("Fail to init Image Engine", this, "Error", "OK");
		}

	}

	/**
	 * The two spinners are created here, not from the layout, because they live inside the
	 * language dialog; setViews depends on them existing.
	 */
	private void findViews() {
		mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		mResultView = findViewById(R.id.result_view);

		mButtonLan = (Button) findViewById(R.id.set_tb_language);
		mSpinnerLan = new Spinner(this);
		mSpinnersourLan = new Spinner(this);
		searchButton = (Button) findViewById(R.id.mng_btn_search);
	}

	/**
	 * Order matters: processLanalert puts the spinners into the dialog before adapters and
	 * selections are set on them.
	 */
	private void setViews() {

		processLanalert();
		/** 控件相关属性设置 */
		mViewfinderView.setVisibility(View.VISIBLE);
		mResultView.setVisibility(View.VISIBLE);
		// Pushes the result area down by half the screen height; on an 800 pixel tall screen the
		// top padding is 400.
		mResultView.setPadding(0, mScreenHeight / 2, 0, 0);
		searchButton.setVisibility(View.GONE);

		// Adapters are chosen by UI language; English lists are used for any value other than the
		// two Chinese ones.
		if (Setting.load()) {

			switch (Setting.getUiLanguage()) {

			case Setting.UI_LAN_CHINESE_S:
				/** 设置简体中文适配器 */
				adaptersourlan = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSource_chs);
				adapterlan = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mStrings_chs);
				searchButton.setText(R.string.mng_btn_search_chs);
				break;

			case Setting.UI_LAN_CHINESE_T:

				adaptersourlan = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSource_cht);
				adapterlan = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mStrings_cht);
				searchButton.setText(R.string.mng_btn_search_cht);
				break;

			default:
				adaptersourlan = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSource_eng);
				adapterlan = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mStrings_eng);
				searchButton.setText(R.string.mng_btn_search);
				break;

			}
		}

		adapterlan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerLan.setAdapter(adapterlan);
		// The saved selection is restored before the listener is attached, so the listener takes
		// effect only from later changes.
		if (Setting.load()) {
			mLanguage = Setting.getTranLanguage();
			mSpinnerLan.setSelection(mLanguage);
		}
		/** 设置目标语言选择监听器 */
		mSpinnerLan.setOnItemSelectedListener(mLsnTagetItemSelected);

		/** 设置源语言适配器 */
		adaptersourlan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnersourLan.setAdapter(adaptersourlan);
		if (Setting.load()) {
			mSourLanguage = Setting.getSourceLanguage();
			mSpinnersourLan.setSelection(mSourLanguage);
		}
		/** 设置源语言选择监听器 */
		mSpinnersourLan.setOnItemSelectedListener(mLsnSourceItemSelected);

		// The button caption joins the two selected names, e.g. source 0 and target 0 with English
		// UI give "Chinese->English".
		mButtonLan.setText(mSpinnersourLan.getItemAtPosition(mSourLanguage).toString() + "->"
				+ mSpinnerLan.getItemAtPosition(mLanguage).toString());

		/** 设置切换语言按钮的监听器 */
		mButtonLan.setOnClickListener(mLsnLanguage);

	}

	/**
	 * Returns the OK label resource that matches the UI language, with English as the fallback.
	 */
	private int getOkId() {
		int res;
		switch (Setting.getUiLanguage()) {
		case Setting.UI_LAN_CHINESE_S:
			res = R.string.ok_chs;
			break;

		case Setting.UI_LAN_CHINESE_T:
			res = R.string.ok_cht;
			break;

		default:
			res = R.string.ok;
			break;

		}
		return res;
	}

	/**
	 * Builds, but does not show, the language dialog; mLsnLanguage shows it on a button press.
	 */
	private void processLanalert() {

		switch (Setting.getUiLanguage()) {
		case Setting.UI_LAN_CHINESE_S:
			showLanDialog(R.string.language_choose_title_chs, R.string.language_choose_source_chs,
					R.string.language_choose_target_chs);
			break;

		case Setting.UI_LAN_CHINESE_T:
			showLanDialog(R.string.language_choose_title_cht, R.string.language_choose_source_cht,
					R.string.language_choose_target_cht);
			break;

		default:
			showLanDialog(R.string.language_choose_title, R.string.language_choose_source,
					R.string.language_choose_target);
			break;

		}

	}

	/**
	 * Lays out two rows, a label plus spinner for source and then for target, and stores the
	 * resulting dialog in the alert field.
	 */
	private void showLanDialog(int titleId, int sourceId, int targetId) {
		LinearLayout lay = new LinearLayout(this);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		/** 源语言布局 */
		LinearLayout linearLayoutSourceLan = new LinearLayout(this);
		linearLayoutSourceLan.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutSourceLan.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView tvsource = new TextView(this);
		tvsource.setGravity(Gravity.CENTER);
		tvsource.setPadding(0, 0, 10, 0);
		tvsource.setText(sourceId);
		tvsource.setTextSize(18);
		tvsource.setTextColor(Color.WHITE);
		linearLayoutSourceLan.addView(tvsource, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		// The spinners are reused, not copied, so selections made in the dialog are the same
		// spinners the listeners watch.
		linearLayoutSourceLan.addView(mSpinnersourLan, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		linearLayoutSourceLan.setPadding(10, 10, 10, 10);

		/** 目标语言布局 */
		LinearLayout linearLayoutTargetLan = new LinearLayout(this);
		linearLayoutTargetLan.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutTargetLan.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		TextView tvtatget = new TextView(this);
		tvtatget.setGravity(Gravity.CENTER);
		tvtatget.setPadding(0, 0, 10, 0);
		tvtatget.setText(targetId);
		tvtatget.setTextSize(18);
		tvtatget.setTextColor(Color.WHITE);
		linearLayoutTargetLan.addView(tvtatget, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		linearLayoutTargetLan.addView(mSpinnerLan, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		linearLayoutTargetLan.setPadding(10, 0, 10, 10);

		lay.addView(linearLayoutSourceLan,
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		lay.addView(linearLayoutTargetLan,
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		alert = LandialogCreate(titleId);
		alert.setView(lay);

	}

	/**
	 * 设置alert
	 * 
	 * @return 提示框。
	 */
	private AlertDialog LandialogCreate(int titleId) {
		// The OK handler dismisses through the alert field rather than its dialog argument, so it
		// relies on alert having been assigned by showLanDialog.
		AlertDialog setAlert = new AlertDialog.Builder(this).setTitle(titleId)
				.setPositiveButton(getOkId(), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						if (dialog == null)
							return;

						alert.dismiss();
					}

				}).create();

		return setAlert;
	}

	/**
	 * Loads engines for the saved source language; its result code is ignored, and a failure shows
	 * up as mLoadFinish staying false.
	 */
	private void initEngine() {
		initEngines(mSourLanguage);

	}
	
	/**
	 * Returns to the scanning view: the result area is hidden, and the list, its container
	 * reference and mSegment are released so the next result rebuilds them.
	 */
	public void resetTranView() {

		mViewfinderView.setVisibility(View.VISIBLE);
		mResultView.setVisibility(View.GONE);
		mResultView.setPadding(0, mScreenHeight / 2, 0, 0);
		searchButton.setVisibility(View.GONE);
		mRecogResult = null;
		try {
			if (mSegment != null) {
				if (mContentList != null) {
					mContentList.finalize();
					mContentList = null;
				}
				// mLlContent is cleared here so handleDecode looks up contents_view again on the
				// next result.
				if (mLlContent.getChildCount() > 0) {
					mLlContent.removeAllViewsInLayout();
				}

				mLlContent = null;
				mSegment = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves both language indexes together; each spinner listener calls this after changing either
	 * one.
	 */
	private void updateSetting() {

		Setting.setSourceLanguage(mSourLanguage);
		Setting.setTranLanguage(mLanguage);
		Setting.save();

	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface already exists the camera opens now; otherwise surfaceCreated opens it
		// later through this callback.
		if (mHasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		initBeepSound();
	}

	/**
	 * Stops the handler thread before closing the camera driver so that no decode runs against a
	 * closed camera.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mHandler != null) {
			mHandler.quitSynchronously();
			mHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		// The OCR and image engines go with this instance; the next one loads its own.
		freeEngines();
		if (mImg != null) {
			mImg.finalize();
			mImg = null;
		}
		super.onDestroy();
	}

	/**
	 * Frees the old OCR engine, requests a collection and then loads engines for the index.
	 * Returns 0 on success, 1 if line OCR init fails and 2 if translation data init fails; only a
	 * return of 0 sets mLoadFinish.
	 */
	private int initEngines(int language) {
		freeEngines();
		causeGc();
		mLoadFinish = false;

		switch (language) {
		case 0:
			// chinese
			mDoc = new DocAdapter();
			if (!mDoc.initLineOcr(2, 0)) {
				return 1;
			}
			mCamDict = new CamDictEngine();
			if (!mCamDict.initTranData(2)) {
				return 2;
			}
			break;

		case 1:
			// english
			mDoc = new DocAdapter();
			if (!mDoc.initLineOcr(1, 0)) {
				return 1;
			}
			mCamDict = new CamDictEngine();
			if (!mCamDict.initTranData(1)) {
				return 2;
			}
			break;

		default:
			break;

		}

		mLoadFinish = true;
		return 0;
	}

	/**
	 * When the web search started by this screen returns, the activity is finished and a fresh
	 * instance started, so the new one reloads its engines in onCreate.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_WEBSEARCH:
			Intent myIntent = new Intent(this, CaptureActivity.class);
			this.finish();
			this.startActivity(myIntent);
			break;
		}

	}

	/**
	 * Center and camera keys request autofocus; direction keys are consumed after removing focus
	 * from the search button and viewfinder.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bRet = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_CAMERA:
			CameraManager.get().requestautoFocus();
			bRet = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			// After results are shown, back goes to scanning through restart_preview; otherwise it
			// closes the screen.
			if (mDecodeFinish) {
				mHandler.sendEmptyMessage(R.id.restart_preview);
				mDecodeFinish = false;
				bRet = true;
			} else {
				finish();
				bRet = true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			searchButton.setFocusable(false);
			mViewfinderView.setFocusable(false);
			bRet = true;
			break;

		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		return bRet;
	}

	// 切换语言的监听器
	private View.OnClickListener mLsnLanguage = new View.OnClickListener() {

		public void onClick(View v) {
			alert.show();
		}

	};

	// 目标语言选择的监听器
	private Spinner.OnItemSelectedListener mLsnTagetItemSelected = new Spinner.OnItemSelectedListener() {

		// Changing the target only updates the caption and settings; engines depend on the source
		// language alone.
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			mLanguage = position;
			mButtonLan.setText(mSpinnersourLan.getItemAtPosition(mSourLanguage).toString() + "->"
					+ mSpinnerLan.getItemAtPosition(mLanguage).toString());
			updateSetting();
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	// 源语言选择的监听器
	private Spinner.OnItemSelectedListener mLsnSourceItemSelected = new Spinner.OnItemSelectedListener() {

		// Changing the source reloads both engines for the new index before saving, which can take
		// time on the UI thread.
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			mSourLanguage = position;
			mButtonLan.setText(mSpinnersourLan.getItemAtPosition(mSourLanguage).toString() + "->"
					+ mSpinnerLan.getItemAtPosition(mLanguage).toString());
			initEngines(mSourLanguage);
			updateSetting();
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Requests a collection and pauses 100 ms so memory from freed engines can be reclaimed before
	 * new engines are allocated.
	 */
	private void causeGc() {
		System.gc();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Log.e("InterruptedException", e.getMessage());
		}
	}

	/**
	 * Releases only the OCR adapter; the call order freeLineOcr, finalize, then null leaves no
	 * reference to a released engine.
	 */
	private void freeEngines() {
		if (mDoc != null) {
			mDoc.freeLineOcr();
			mDoc.finalize();
			mDoc = null;
		}
	}

	/**
	 * Guards against a repeat callback so the camera is opened once per surface.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mHasSurface) {
			mHasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/**
	 * Called with the framed region, its bitmap and a pointer to the frame's Y data; it runs OCR,
	 * draws the word box and drives the two-pass display of results.
	 */
	public void handleDecode(Rect rect, Bitmap scanBitmap, long pYData) {

		// While the language dialog is open, frames are skipped and the preview restarts at once.
		if (alert.isShowing()) {
			mHandler.sendEmptyMessage(R.id.restart_preview);
			return;
		}

		int width = scanBitmap.getWidth();
		int height = scanBitmap.getHeight();

		mRecogResult = "";

		Rect sourcerect = null;
		// For target index 1 a zero-size hint rectangle is passed at the screen point (width/2,
		// height/4); on 480x800 that is (240, 200, 240, 200).
		if (mLanguage == 1) {
			sourcerect = new Rect(mScreenWidth / 2, (mScreenHeight / 4), mScreenWidth / 2, (mScreenHeight / 4));
		}
		// The OCR call also leaves the found word's box in mDoc.rect, relative to the scanned
		// region.
		String res = mDoc.doImageOcr(pYData, width, height, rect, sourcerect);
		Rect wordRect = mDoc.rect;
		Rect reRect = new Rect();

		if (wordRect != null) {

			// Shifts the word box into screen coordinates, e.g. region at (40, 300) and word (10,
			// 5, 110, 35) give (50, 305, 150, 335).
			reRect = new Rect(rect.left + wordRect.left, rect.top + wordRect.top, rect.left + wordRect.right, rect.top
					+ wordRect.bottom);

			mViewfinderView.drawResultRect(reRect);
		} else {
			mViewfinderView.drawResultRect(rect);
		}

		if (res != null && res.length() > 0) {
			mRes = res;
			mGetResult = true;
			// res 是截取图像的结果
			if (!mScanFinnish) {
				mViewfinderView.drawResultBitmap(scanBitmap);
				mScanFinnish = true;
				Message message = Message.obtain(mHandler, R.id.return_scan_result, rect);
				Bundle bundle = new Bundle();
				bundle.putLong(DecodeThread.IMAGE_DATA, pYData);
				bundle.putParcelable(SCAN_BITMAP, scanBitmap);
				message.setData(bundle);
				message.sendToTarget();

			} else {

				// Second pass: the bitmap is recycled and the OCR text is shown above the
				// translation list.
				playBeepSoundAndVibrate();
				clearLastBitmap(scanBitmap);
				drawViewfinder();
				mViewfinderView.setVisibility(View.VISIBLE);
				mResultView.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.VISIBLE);
				mLlContent = (LinearLayout) findViewById(R.id.contents_view);
				TextView strTextView = (TextView) findViewById(R.id.contents_strtext_view);
				SpannableStringBuilder sp = new SpannableStringBuilder(res);
				sp.append("\n");
				strTextView.setText(sp);

				// 源语言的选择项判断
				switch (mSourLanguage) {
				// 源0是中文 进行translation
				case 0:
					// Chinese source is translated as one string; "*net*" marks a network failure
					// and "*null*" marks no translation, the latter leaving the buffer empty.
					StringBuffer strbuf = new StringBuffer();
					String result = GoogleNetTranslator.translation(mLanguage, res);
					if (result.equals("*net*")) {
						strbuf.append("*net*");
					}
					if (!result.equals("*null*") && !result.equals("*net*")) {
						strbuf.append(result);
					}
					mSegment = strbuf.toString().split("\n\n");
					break;
				// 源1是英文 进行translation
				case 1:
					StringBuffer strbuf1 = new StringBuffer();
					// English source is translated word by word on single spaces, skipping empty
					// pieces so double spaces add nothing.
					String[] rest = res.split(" ");
					for (int j = 0; j < rest.length; j++) {
						if (rest[j] != null && rest[j].length() > 0) {
							String result1 = GoogleNetTranslator.translation(mLanguage, rest[j]);
							if (result1.equals("*net*")) {
								strbuf1.append("*net*");
								strbuf1.append("\n\n");
							}
							// Each entry is "[word]translation" followed by a blank line, e.g.
							// "hello world" gives "[hello]x\n\n[world]y\n\n", which splits to two
							// entries since split drops the trailing empty string.
							if (!result1.equals("*null*") && !result1.equals("*net*")) {
								strbuf1.append("[");
								strbuf1.append(rest[j]);
								strbuf1.append("]");
								strbuf1.append(GoogleNetTranslator.translation(mLanguage, rest[j]));
								strbuf1.append("\n\n");
							}
						}
					}
					mSegment = strbuf1.toString().split("\n\n");
					break;
				default:

					break;

				}

				// An empty buffer splits to one empty string, so this branch means no word was
				// translated and a wrong-recognition message is shown instead.
				if (mSegment[0].equals("")) {
					mSegment = null;
					StringBuffer errorbuf = new StringBuffer();

					switch (Setting.getUiLanguage()) {
					case Setting.UI_LAN_CHINESE_S:
						errorbuf.append("无翻译结果！");
						errorbuf.append("\n\n");
						errorbuf.append("错误类型：错误的识别结果！");
						errorbuf.append("\n\n");
						break;

					case Setting.UI_LAN_CHINESE_T:

						errorbuf.append("無翻譯結果！");
						errorbuf.append("\n\n");
						errorbuf.append("錯誤類型：錯誤的辨識結果！");
						errorbuf.append("\n\n");
						break;

					default:
						errorbuf.append("No Translation Result!");
						errorbuf.append("\n\n");
						errorbuf.append("Error: Wrong OCR result!");
						errorbuf.append("\n\n");
						break;

					}

					mSegment = errorbuf.toString().split("\n\n");

				} else if (mSegment[0].equals("*net*")) {
					mSegment = null;
					StringBuffer errorbuf = new StringBuffer();

					switch (Setting.getUiLanguage()) {
					case Setting.UI_LAN_CHINESE_S:
						errorbuf.append("无翻译结果！");
						errorbuf.append("\n\n");
						errorbuf.append("错误类型：网络连接不可用！");
						errorbuf.append("\n\n");
						break;

					case Setting.UI_LAN_CHINESE_T:

						errorbuf.append("無翻譯結果！");
						errorbuf.append("\n\n");
						errorbuf.append("錯誤類型：網路連接不可用！");
						errorbuf.append("\n\n");
						break;

					default:
						errorbuf.append("No Translation Result!");
						errorbuf.append("\n\n");
						errorbuf.append("Error: invalid network!");
						errorbuf.append("\n\n");
						break;

					}

					mSegment = errorbuf.toString().split("\n\n");
				}

				/**
				 * 输出结果
				 */
				if (mSegment != null) {
					// The ContentList adapter reads mSegment, so mSegment must be final before the
					// list is attached.
					mContentList = new ContentList(getApplication());
					if (mLlContent.getChildCount() > 0) {
						mLlContent.removeAllViewsInLayout();
					}
					mContentList.setDividerHeight(0);
					mLlContent.addView(mContentList);
					mContentList.setOnItemClickListener(mLstContentList);
					mContentList.setClickable(true);
				}

				// The search button queries the whole OCR text through the web search intent,
				// whose return recreates the activity.
				View.OnClickListener mLstView = new View.OnClickListener() {

					public void onClick(View v) {

						    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			                intent.putExtra(SearchManager.QUERY, mRes);
			                startActivityForResult(intent, REQUEST_CODE_WEBSEARCH);
					}

				};
				searchButton.setOnClickListener(mLstView);

				// Marks results as shown and rearms the first pass, so the next frame with text is
				// forwarded again.
				mDecodeFinish = true;
				mScanFinnish = false;
				mRecognizeStart = true;
			}

		} else {
			mGetResult = false;
		}

		// With text, the preview restarts after one second; without text, the bitmap is recycled,
		// a toast is shown and the preview restarts at once.
		if (mGetResult) {
			mHandler.sendEmptyMessageDelayed(R.id.restart_preview, 1000);
		} else {
			clearLastBitmap(scanBitmap);
			switch (Setting.getUiLanguage()) {
			case Setting.UI_LAN_CHINESE_S:
				Toast.makeText(this, getResources().getText(R.string.no_result_chs), 200).show();
				break;

			case Setting.UI_LAN_CHINESE_T:

				Toast.makeText(this, getResources().getText(R.string.no_result_cht), 200).show();
				break;

			default:
				Toast.makeText(this, getResources().getText(R.string.no_result_eng), 200).show();
				break;

			}
			mHandler.sendEmptyMessage(R.id.restart_preview);
		}
	}

	private ListView.OnItemClickListener mLstContentList = new ListView.OnItemClickListener() {

		// The view id is the item position, set in getView, and is used as an index into mSegment.
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			int id1 = v.getId();
			String string = mSegment[id1];
			// Only "[word]..." entries start a search, e.g. "[hello]x" has its last "]" at 6 and
			// queries "hello".
			if (string.length() > 0 && string.lastIndexOf("]") != -1) {
				string = string.substring(1, string.lastIndexOf("]"));
				Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
				intent.putExtra(SearchManager.QUERY, string);
				startActivityForResult(intent, REQUEST_CODE_WEBSEARCH);
			}
		}
	};

	/**
	 * Recycles the bitmap; after this it can no longer be drawn.
	 */
	public void clearLastBitmap(Bitmap image) {

		if (image != null) {
			image.recycle();
		}

	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private static class BeepListener implements MediaPlayer.OnCompletionListener {
		public void onCompletion(MediaPlayer player) {
			player.seekTo(0);
		}
	}

	/**
	 * Plays the prepared beep only when enabled and loaded, and vibrates for VIBRATE_DURATION
	 * milliseconds when enabled.
	 */
	private void playBeepSoundAndVibrate() {
		if (mPlayBeep && mMediaPlayer != null) {
			mMediaPlayer.start();
		}
		if (mVibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Creates the beep MediaPlayer in advance so that the sound can be
	 * triggered with the least latency possible.
	 */
	private void initBeepSound() {
		// The player is built once; if the resource cannot be loaded it stays null and later beeps
		// are skipped.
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
				mMediaPlayer = null;
			}
		}
	}

	/**
	 * Opens the camera on every call, but creates the handler only once and only after the engines
	 * load; isFirst is true while no recognition result has been stored.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		CameraManager.get().openDriver(surfaceHolder);
		if (mHandler == null && mLoadFinish) {
			boolean isFirst = (mRecogResult == null);
			mHandler = new CaptureActivityHandler(this, isFirst);
		}
	}

	public void resetStatusView() {

		if (mGetResult) {
			if (mSegment != null) {
				if (mLlContent != null) {
					mLlContent.getChildCount();
				}
				mSegment = null;
			}
		}
	}

	public void drawViewfinder() {
		mViewfinderView.drawViewfinder();
	}

	/**
	 * 列表内部类。
	 */
	private class ContentList extends ListView {

		/**
		 * A list view whose adapter reads the outer mSegment, so its rows change whenever mSegment
		 * is replaced.
		 */
		private Context mContext = null;
		private SlowAdapter mAdapter = null;
		private ArrayList<String> mList = null;
		private LayoutInflater mInflater;
		private TextView mText;

		/**
		 * The adapter is attached in the constructor, so rows appear as soon as the list is added
		 * to a layout.
		 */
		public ContentList(Context context) {
			super(context);
			mContext = context;
			mAdapter = new SlowAdapter(mContext);
			setAdapter(mAdapter);
		}

		/**
		 * Called directly by resetTranView as well as by the collector; it empties the row list
		 * and detaches the adapter.
		 */
		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			safeReleaseList(mList); // 释放list
			// 释放adapter
			if (mAdapter != null) {
				mText = null;
				setAdapter(null);
				mAdapter = null;
			}
		}

		private void safeReleaseList(ArrayList<?> list) {
			// 释放list
			if (list != null && !list.isEmpty()) {
				list.clear();
			}
		}

		/**
		 * 内部类继承baseAdapter类。
		 */
		private class SlowAdapter extends BaseAdapter {

			/**
			 * Stores the inflater in the enclosing list's field, where getView reads it.
			 */
			public SlowAdapter(Context context) {

				if (mInflater != null) {
					mInflater = null;
				}
				mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			/**
			 * Rebuilds mList from mSegment on every call, skipping empty entries, so rows follow
			 * any change to mSegment without notifyDataSetChanged.
			 */
			private ArrayList<String> getArrayList() {

				mList = new ArrayList<String>();

				if (mSegment != null) {
					if (mSegment.length > 0) {
						for (int i = 0; i < mSegment.length; i++) {
							if (mSegment[i].length() > 0) {
								mList.add(mSegment[i]);
							}
						}
					}
				}

				return mList;
			}

			/**
			 * Each call builds the list twice; an empty or null mSegment gives 0 rows.
			 */
			public int getCount() {
				return getArrayList().size() > 0 ? getArrayList().size() : 0;
			}

			public Object getItem(int position) {
				return getArrayList().get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			/**
			 * Inflates a new row each time, ignoring convertView, and sets both the row and text
			 * ids to the position for the click listener.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {

				// 使用自定义的list_items作为布局
				View view = mInflater.inflate(R.layout.listitem2, null);
				mText = (TextView) view.findViewById(R.id.contents_strtext_view);
				mText.setTextSize(18);
				view.setTag(mText);
				view.setId(position);
				mText.setId(position);
				// 为标题设置文字
				String strText = getArrayList().get(position);
				SpannableStringBuilder sp = new SpannableStringBuilder(strText);
				// Italicizes and underlines the text between the leading "[" and the last "]",
				// e.g. "[hello]x" styles characters 1 to 5, "hello".
				if (strText.length() > 0 && strText.lastIndexOf("]") != -1) {
					sp.setSpan(new StyleSpan(Typeface.ITALIC), 1, strText.lastIndexOf("]"),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(new UnderlineSpan(), 1, strText.lastIndexOf("]"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				}

				mText.setText(sp);
				return view;

			}

		}

	}

}
