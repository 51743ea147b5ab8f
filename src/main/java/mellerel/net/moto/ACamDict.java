/*
 * Shows a still image in a zoomable editor, lets the user select a region or a point, runs line
 * OCR on that area and shows the recognized text with its translation in a panel below the image.
 * When the user releases a selection, BitmapEditor calls mNotify. mNotify loads the gray image
 * into CamDictEngine, maps the selection into image coordinates and posts a camera_recognize
 * message to mHandler. The handler calls handleDecode, which draws the recognized box and hands
 * the text to translation. translation queries GoogleNetTranslator, splits its output on blank
 * lines into mSegment and shows it in a ContentList whose adapter rereads mSegment on every call.
 * Source language, target language and word or sentence mode are stored in Setting through
 * spinners, and changing the source reloads the OCR and translation data.
 */
package mellerel.net.moto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class ACamDict extends Activity {
	// /////////////////////////////////////////////////////////////////////////
	// Definitions
	protected static final int REQUEST_CODE_WEBSEARCH = 0;
	/**
	 * Index meaning no language has been read from Setting yet; real values are positions in the
	 * spinner arrays below.
	 */
	private static final int LANGUAGE_NULL = -1;
	/**
	 * Target-language labels. A position in this array is the index saved by
	 * Setting.setTranLanguage and passed to GoogleNetTranslator, so the three UI-language arrays
	 * must keep the same order and the same eleven entries.
	 */
	protected static final String[] mStrings_eng = { "English",
			"Chinese Simplified", "Chinese Tradition", "French ", "German",
			"Italian", "Spanish", "Portuguese", "Russian", "Japanese", "Korean" };
	protected static final String[] mStrings_chs = { "英文", "中文(简体)",
			"中文(繁体)", "法文", "德文", "意大利文", "西班牙文", "葡萄牙文", "俄文", "日文", "韩文" };
	protected static final String[] mStrings_cht = { "英文", "中文(簡體)",
			"中文(繁體)", "法文", "德文", "義大利文", "西班牙文", "葡萄牙文", "俄文", "日文", "韓文" };
	/**
	 * Source-language labels. Position 0 loads data set 2 and always translates whole sentences;
	 * any other position loads data set 1 and lets the mode spinner choose between words and
	 * sentences.
	 */
	protected static final String[] mSource_eng = { "Chinese", "English" };
	protected static final String[] mSource_chs = { "中文", "英文" };
	protected static final String[] mSource_cht = { "中文", "英文" };
	/**
	 * Mode labels: position 0 stores word-by-word translation (Setting trans type true), position
	 * 1 stores sentence translation.
	 */
	protected static final String[] mWordDir_eng = { "by words", "by sentence" };
	protected static final String[] mWordDir_chs = { "单词翻译", "整句翻译" };
	protected static final String[] mWordDir_cht = { "單詞翻譯", "整句翻譯" };
	private ArrayAdapter<String> adaptersourlan;
	private ArrayAdapter<String> adapterlan; // adapter for tar-UI
	private ArrayAdapter<String> adapterdir;
	/**
	 * Language dialog, built once by showLanDialog during setViews and shown again on each press
	 * of the language button; it holds both language spinners.
	 */
	private AlertDialog alert; // Dialog UI;
	/**
	 * Scale factors from editor view coordinates to image coordinates, read from the editor on
	 * every selection. getRect multiplies by them and handleDecode divides by them to map the
	 * result back for drawing.
	 */
	private float mRatioX, mRatioY;
	/**
	 * Selection in image coordinates, passed to doImageOcr as its second rectangle; null when the
	 * source is 0.
	 */
	private Rect sourcerect;
	private Button hideButton, searchButton;
	private ImageButton mZoomIn, mZoomOut;
	
	// /////////////////////////////////////////////////////////////////////////
	// Member Variables
	private ImageAdapter mImg = null;
	private int mLanguage = LANGUAGE_NULL;
	private int mSourLanguage = LANGUAGE_NULL;
	private Button mButtonLan = null;
	private Spinner mSpinnerLan = null;
	private Spinner mSpinnersourLan = null;
	private Spinner mSpinnerWordDir = null;
	private ImageButton mIbMove = null;
	private BitmapEditor mImgEditor = null;
	private ScrollFrameCamdict mFrame = null;
	private DocAdapter mDoc = null;
	private CamDictEngine mCamDict = null;
	private String[] mSegment = null;
	/**
	 * Cleaned recognized text, used as the query of the search button.
	 */
	private String mRes = null;
	/**
	 * True while a result is shown, so the back key clears the result instead of closing the
	 * activity.
	 */
	private boolean mDecodeFinish = false;
	/**
	 * True once OCR and translation data are loaded for the current source language.
	 */
	private boolean mLoadFinish = false;
	/**
	 * Mirrors the move button. When true, both the frame and the editor are put into move mode.
	 */
	public boolean mIsMove = false;
	/**
	 * True while the translation list is visible; the hide button flips it, and each new result
	 * sets it back to true.
	 */
	public boolean mHide=true;
	private LinearLayout mLlContent = null;
	private LinearLayout mLlStrView = null;
	private View mZoomView = null;
	private ContentList mContentList = null;
	private Bitmap mBitmap = null;
	private boolean mCameraBoolean = false;
	/**
	 * Image handle from ImageAdapter.getData; zero means no image data, and a selection is then
	 * ignored.
	 */
	private long mYData = 0;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private CharSequence sharetitle = "";
	private String ocr_edit = ""; // 保存修改后的识别结果
	/**
	 * Set before an edited text is translated again, and cleared at the end of every translation
	 * call.
	 */
	private boolean isedit = false;// 标记是否进行了编辑
	public boolean tmp_net = true;

	/**
	 * Bundle keys for the camera_recognize message built in mNotify and read in mHandler.
	 */
	protected static final String BARCODE_BITMAP = "barcode_bitmap";
	protected static final String IMAGE_DATA = "image_data";

	/** 检测语言设置响应函数 */
	private View.OnClickListener mLsnLanguage = new View.OnClickListener() {
		// alert is built in setViews during onCreate, so it exists before the button can be
		// pressed.
		public void onClick(View v) {

			alert.show();
		}
	};
	private View.OnClickListener mLsZoomIn = new View.OnClickListener() {
		public void onClick(View v) {
			// 放大图片
			mImgEditor.zoomIn();
			// The zoom changes the editor's size, so the frame must be re-laid out and redrawn.
			updateFrame();
		}
	};
	private View.OnClickListener mLsZoomOut = new View.OnClickListener() {
		public void onClick(View v) {
					// 还原图片
					mFrame.scrollTo(0, 0);
					mImgEditor.zoomOut();
					updateFrame();

				
		}
	};
	private View.OnClickListener mlsMove = new View.OnClickListener() {
		public void onClick(View v) {
			// Frame, editor, icon and flag are switched together, so they always agree on move
			// mode.
			if (mIsMove == true) {

				mFrame.IsMove(false);	
				mImgEditor.IsMove(false);
				mIbMove.setImageResource(R.drawable.move);
				mIsMove = false;

			} else {
				mFrame.IsMove(true);
			    mImgEditor.IsMove(true);
				mIbMove.setImageResource(R.drawable.move_down);
				mIsMove = true;
			}

		}
	};
	private AdapterView.OnItemSelectedListener mLsnTagetItemSelected = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long arg3) {
			// Example: source 1 and target 9 with the English UI gives the label
			// "English->Japanese"; both indexes are saved at once.
			mLanguage = position;
			mButtonLan.setText(mSpinnersourLan.getItemAtPosition(mSourLanguage)
					.toString()
					+ "->"
					+ mSpinnerLan.getItemAtPosition(mLanguage).toString());
			updateSetting();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	private AdapterView.OnItemSelectedListener mLsnSourceItemSelected = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long arg3) {
			// A new source needs different OCR and translation data. mLoadFinish is true only when
			// initEngines returns 0, so after a failed load the next selection tries again through
			// initEngine.
			mSourLanguage = position;
			mButtonLan.setText(mSpinnersourLan.getItemAtPosition(mSourLanguage)
					.toString()
					+ "->"
					+ mSpinnerLan.getItemAtPosition(mLanguage).toString());
			mLoadFinish = initEngines(mSourLanguage) == 0;
			updateSetting();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	private AdapterView.OnItemSelectedListener mLsnTbDetectionSelected = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long arg3) {

			// Saved at once; translation reads this flag only when the source language is not 0.
			if (position == 1) {

				Setting.setmTransType(false);
				Setting.save();
			} else {
				Setting.setmTransType(true);
				Setting.save();
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	private BitmapEditor.INotify mNotify = new BitmapEditor.INotify() {
		// Called by the editor when the user releases a selection. It shows a wait message in the
		// UI language, then starts recognition.
		public void mouseUpNotify() {
			
			//识别前弹出提示框
			switch  (Setting.getUiLanguage()) {
			case Setting.UI_LAN_CHINESE_S:

				Toast.makeText(
						ACamDict.this,
						getResources().getText(R.string.waitting_tip_chs),
						1000).show();

				break;
			case Setting.UI_LAN_CHINESE_T:

				Toast.makeText(
						ACamDict.this,
						getResources().getText(R.string.waitting_tip_cht),
						1000).show();

				break;
			default:

				Toast.makeText(
						ACamDict.this,
						getResources().getText(R.string.waitting_tip_eng),
						1000).show();
				break;
			}
			
				// getData must return a non-zero handle before anything is loaded or read.
				mYData = mImg.getData();
				if (mYData != 0) {
					if (mImgEditor.getSelectRectangle() != null) {
						// Engines are loaded lazily on the first selection rather than in
						// onCreate. Later source-language changes reload them through the spinner
						// listener. A load that fails leaves the selection unread, takes touches
						// again and is tried again on the next one.
						if (!mLoadFinish) {
							if (initEngine() != 0) {
								mImgEditor.IsResult(true);
								return;
							}
							mLoadFinish = true;
						}
						
						// The dimensions of the gray image tell loadImageMem how to read the data
						// behind ydata.
						long ydata = mYData;
						int width = mImg.getWidth();
						int height = mImg.getHeight();

						// The ratios must be current before getRect below, which scales the
						// selection with them.
						mRatioX = mImgEditor.getRatioX();
						mRatioY = mImgEditor.getRatioY();
						
						// Recognition goes ahead only if CamDictEngine accepts the image. The
						// rectangle it derives from the scaled selection becomes msg.obj for
						// handleDecode.
						if (mCamDict.loadImageMem(ydata, width, height)) {
							Rect inRect = mCamDict.getOutRect(getRect(mImgEditor
									.getSelectRectangle()));
							// Only the sourcerect assignment depends on the source language; the
							// braced block below always runs. Source 0 reads whole lines, so it
							// keeps no point from an earlier selection in another language.
							if (mSourLanguage!= 0)
								sourcerect = getRect(mImgEditor
										.getSelectRectangle());
							else
								sourcerect = null;
							{
								// Posting to mHandler, instead of calling handleDecode directly,
								// lets this callback return first; the decode then runs on the
								// handler's thread from its message queue.
								Message message = Message.obtain(mHandler,
										R.id.camera_recognize, inRect);
								Bundle bundle = new Bundle();
								bundle.putLong(IMAGE_DATA, ydata);
								bundle.putParcelable(BARCODE_BITMAP, mBitmap);
								message.setData(bundle);
								message.sendToTarget();
							}
						}
					} else
						return;
				}
			
		}
	};

	/**
	 * The order matters: getScreenSize sets mScreenHeight for the padding in setViews, initViews
	 * finds the views setViews configures, and init creates mImg before updateImage loads the file
	 * into it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Setting.getLicense().equals(Register.calcLicense())) { // check
																	// license
			Setting.setTrialTimes();
			Setting.save();
		}
		Setting.setCamVid(0);
		Setting.save();
		setContentView(R.layout.camdict);
		getScreenSize();
		initViews();
		setViews();
		init();
		// The launching intent must carry extras. file_path names the image loaded into both
		// ImageAdapter and the editor; scan_bitmap is only passed along in the recognize message.
		Bundle extras = getIntent().getExtras();
		String filepath = extras.getString("file_path");
		mBitmap = (Bitmap) extras.getParcelable("scan_bitmap");
		mCameraBoolean = extras.getBoolean("cameraboolean");
		updateImage(filepath);

		// When started from the camera, the camera driver is closed because this screen works on a
		// still image.
		if (mCameraBoolean) {
			CameraManager.get().closeDriver();
		}

		// The tip dialog appears only while its Setting flag is on; the checkbox in that dialog
		// turns the flag off.
		if (Setting.load())// 判断并显示拍照单词back界面首次出现的说明
		{
			if (Setting.ismCamDictTipOn()) {

				processSingleTip();

			}
		}

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent argIntent) {
		switch (requestCode) {

		// Request 1 is the NoteEditor edit started from menu item 1. On OK, its "result" text
		// replaces the recognized text and is translated again.
		case 1:
			if (resultCode == Activity.RESULT_OK) {

				isedit = true;

				translation(argIntent.getStringExtra("result"));

			}

			break;

		}
	}

	/**
	 * Item 1 edits and item 2 shares the result. sharetitle is set here in the UI language for the
	 * chooser in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		switch (Setting.getUiLanguage()) {
		case Setting.UI_LAN_CHINESE_S:

			menu.add(0, 1, 0, R.string.menu_edit_chs).setIcon(
					android.R.drawable.ic_menu_edit);
			menu.add(0, 2, 0, R.string.menu_share_chs).setIcon(
					android.R.drawable.ic_menu_share);

			sharetitle = "发送到";
			break;
		case Setting.UI_LAN_CHINESE_T:

			menu.add(0, 1, 0, R.string.menu_edit_cht).setIcon(
					android.R.drawable.ic_menu_edit);
			menu.add(0, 2, 0, R.string.menu_share_cht).setIcon(
					android.R.drawable.ic_menu_share);

			sharetitle = "發送到";
			break;
		default:

			menu.add(0, 1, 0, R.string.menu_edit_eng).setIcon(
					android.R.drawable.ic_menu_edit);
			menu.add(0, 2, 0, R.string.menu_share_eng).setIcon(
					android.R.drawable.ic_menu_share);

			sharetitle = "Send to";
			break;
		}

		return true;

	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case 1:

			// NoteEditor gets the current recognized text first; request code 1 routes its result
			// to onActivityResult.
			NoteEditor.init(ocr_edit);
			Intent noteintent = new Intent(this, NoteEditor.class);
			startActivityForResult(noteintent, 1);

			break;
		case 2:

			Intent shareIntent = new Intent();
			shareIntent.setAction("android.intent.action.SEND");
			shareIntent.setType("text/plain");
			// The shared text is built by NoteEditor from the recognized text and the translation
			// segments; if no app can receive it, nothing happens.
			String text = NoteEditor.init(ocr_edit,mSegment);

			shareIntent.putExtra("android.intent.extra.TEXT", text);

			try {
				Intent chooser = Intent.createChooser(shareIntent,
						sharetitle);
				startActivity(chooser);
			} catch (ActivityNotFoundException e) {

			}
			break;
		default:
			break;
		}

		// Every item, handled or not, still goes through the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Screen size in pixels. The result panel's top padding uses mScreenHeight: half of it when
	 * shown, six sevenths when hidden.
	 */
	public void getScreenSize() {

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();

	}

	/**
	 * Picks the title, the two tip lines and the checkbox label in the UI language.
	 */
	private void processSingleTip() {

		switch (Setting.getUiLanguage()) {
		case Setting.UI_LAN_CHINESE_S:
			showSimpleDialog(R.string.pic_dialog_tip_chs, R.string.choose_word_chs,
					R.string.choose_wordps_chs, R.string.dont_show_again_chs);
			break;
		case Setting.UI_LAN_CHINESE_T:
			showSimpleDialog(R.string.pic_dialog_tip_cht, R.string.choose_word_cht,
					R.string.choose_wordps_cht, R.string.dont_show_again_cht);
			break;
		default:
			showSimpleDialog(R.string.pic_dialog_tip, R.string.choose_word_eng,
					R.string.choose_wordps_eng, R.string.dont_show_again_eng);
			break;

		}

	}

	/**
	 * textId is the title, textId1 and textId2 are the two tip lines, and textId3 labels the
	 * checkbox. Each checkbox click saves at once, so a checked box keeps the tip from showing on
	 * later creations.
	 */
	private void showSimpleDialog(int textId, int textId1, int textId2, int textId3) {
		// 设置布局和样式
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		TextView tvInfo = new TextView(this);
		tvInfo.setGravity(Gravity.LEFT);
		tvInfo.setPadding(5, 5, 5, 5);
		tvInfo.setText(textId1);
		tvInfo.setTextSize(15);
		linearLayout.addView(tvInfo, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// 添加 说明2
		TextView tvInfo2 = new TextView(this);
		tvInfo2.setGravity(Gravity.LEFT);
		tvInfo2.setPadding(5, 5, 5, 5);
		tvInfo2.setText(textId2);
		tvInfo2.setTextSize(15);
		linearLayout.addView(tvInfo2, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		final CheckBox cb = new CheckBox(this);

		cb.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		cb.setText(textId3);
		View.OnClickListener mLstCheck = new View.OnClickListener() {
			public void onClick(View v) {
				if (cb.isChecked()) {
					Setting.setmCamDictTipOn(false);
					Setting.save();
				} else {
					Setting.setmCamDictTipOn(true);
					Setting.save();
				}
			}
		};
		cb.setOnClickListener(mLstCheck);
		linearLayout.addView(cb, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// 构建Dialog并显示

		AlertDialog tipalert = TipdialogCreate(textId);
		tipalert.setView(linearLayout);
		tipalert.show();
	}

	private AlertDialog TipdialogCreate(int textId) {

		// The OK button only closes the dialog; the tip flag is already saved by the checkbox.
		return new AlertDialog.Builder(this).setTitle(textId)
				.setPositiveButton(getOkId(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (dialog != null)
									dialog.dismiss();
							}
						}).create();

	}

	/**
	 * Returns the OK label in the UI language, with the English label as the default.
	 */
	private int getOkId() {
		int okstring=R.string.ok;
		switch (Setting.getUiLanguage()) {
		case Setting.UI_LAN_CHINESE_S:
			okstring=R.string.ok_chs;
			break;
		case Setting.UI_LAN_CHINESE_T:
			okstring=R.string.ok_cht;
			break;
		default :
			okstring=R.string.ok;
			break;
		}
		return okstring;

	}

	/**
	 * Builds the language dialog with its title and row labels in the UI language.
	 */
	private void processLanalert() {

		switch (Setting.getUiLanguage()) {
		case Setting.UI_LAN_CHINESE_S:
			showLanDialog(R.string.language_choose_title_chs,
					R.string.language_choose_source_chs,
					R.string.language_choose_target_chs);
			break;

		case Setting.UI_LAN_CHINESE_T:
			showLanDialog(R.string.language_choose_title_cht,
					R.string.language_choose_source_cht,
					R.string.language_choose_target_cht);
			break;

		default:
			showLanDialog(R.string.language_choose_title,
					R.string.language_choose_source,
					R.string.language_choose_target);
			break;
		}

	}

	/**
	 * Puts the two spinners from initViews into labelled rows. A view can have only one parent, so
	 * this runs once per activity, from setViews.
	 */
	private void showLanDialog(int titleId, int sourceId, int targerId) {
		// 设置布局和样式
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		LinearLayout linearLayoutSourceLan = new LinearLayout(this);
		linearLayoutSourceLan.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutSourceLan.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView tvsource = new TextView(this);
		tvsource.setGravity(Gravity.CENTER);
		tvsource.setPadding(0, 0, 10, 0);
		tvsource.setText(sourceId);
		tvsource.setTextSize(18);
		tvsource.setTextColor(0xffffffff);
		linearLayoutSourceLan.addView(tvsource, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayoutSourceLan.addView(mSpinnersourLan,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayoutSourceLan.setPadding(10, 10, 10, 10);

		LinearLayout linearLayoutTargetLan = new LinearLayout(this);
		linearLayoutTargetLan.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutTargetLan.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView tvtatget = new TextView(this);
		tvtatget.setGravity(Gravity.CENTER);
		tvtatget.setPadding(0, 0, 10, 0);
		tvtatget.setText(targerId);
		tvtatget.setTextSize(18);
		tvtatget.setTextColor(0xffffffff);
		linearLayoutTargetLan.addView(tvtatget, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayoutTargetLan.addView(mSpinnerLan,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayoutTargetLan.setPadding(10, 0, 10, 10);

		linearLayout.addView(linearLayoutSourceLan,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.addView(linearLayoutTargetLan,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		// 构建Dialog
		alert = LandialogCreate(titleId);
		alert.setView(linearLayout);
	}

	private AlertDialog LandialogCreate(int titleId) {

		// The OK button only closes the dialog; the spinner listeners have already applied and
		// saved each choice.
		return new AlertDialog.Builder(this).setTitle(titleId)
				.setPositiveButton(getOkId(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (dialog != null)
									dialog.dismiss();
							}
						}).create();

	}

	private void init() {
		// If the image engine fails to start, a message box is shown, but mImg stays assigned and
		// later calls still go to it.
		mImg = new ImageAdapter();
		if (!mImg.init(ImageAdapter.IMG_COMPONENT_GRAY, 90)) {
			Afx.MessageBox("Fail to init Image Engine", this, "Error",
					"OK");
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// Business methods
	private void updateImage(String file) {
		// The editor loads the file only after ImageAdapter has loaded it, so the picture on
		// screen and the gray data come from the same file.
		if (loadImage(file)) {
			mImgEditor.load(file);
		}
	}

	private boolean loadImage(String file) {
		// Returns false when init has not run yet.
		return (mImg != null) ? mImg.load(file) : false;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Initialization methods
	private void initViews() {
		// The two language spinners are created in code because they are placed in the dialog
		// rather than in this layout; the mode spinner comes from the layout.
		mFrame = (ScrollFrameCamdict) findViewById(R.id.cap_frame);
		mButtonLan = (Button) findViewById(R.id.cap_language);

		mSpinnerLan = new Spinner(this);

		mSpinnersourLan = new Spinner(this);
		mSpinnerWordDir = (Spinner) findViewById(R.id.set_tb_worddir);
		mIbMove = (ImageButton) findViewById(R.id.set_ismove);
		mZoomView =  findViewById(R.id.zoom_view);
		mZoomIn = (ImageButton) findViewById(R.id.cap_ib_zoom_in);
		mZoomOut = (ImageButton) findViewById(R.id.cap_ib_zoom_out);
		mImgEditor = (BitmapEditor) findViewById(R.id.cap_iv_image);
		searchButton = (Button) findViewById(R.id.mng_btn_search);
		hideButton = (Button) findViewById(R.id.cap_btn_hide);
		mImgEditor.setNotify(mNotify);
		mLlStrView = (LinearLayout) findViewById(R.id.ll_strtext_view);
	}

	/**
	 * Asks for a collection and waits 100 ms. It is used after engines or the editor image are
	 * released, before new data is loaded.
	 */
	private void causeGc() {
		System.gc();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Log.e("InterruptedException", e.getMessage());
		}
	}

	// 设置操作界面的显示
	private void setViews() {
		// The dialog is built first, so alert exists before the language button gets its listener.
		// The result panel starts hidden at half the screen height.
		processLanalert(); // 设置语言选择框的内容
		mZoomView.setVisibility(View.VISIBLE);

		searchButton.setVisibility(View.GONE); // 最初搜索按钮未显示
		hideButton.setVisibility(View.GONE);
		mLlStrView.setVisibility(View.GONE);
		mLlStrView.setPadding(3, mScreenHeight / 2, 3, 0);
		if (Setting.load()) {

			// The label arrays follow the UI language. All variants share the same order, so a
			// stored index names the same language in every UI.
			switch (Setting.getUiLanguage()) {
			case Setting.UI_LAN_CHINESE_S:
				adaptersourlan = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, mSource_chs);
				adapterlan = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, mStrings_chs);

				adapterdir = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, mWordDir_chs);

				searchButton.setText(R.string.mng_btn_search_chs);
				hideButton.setText(R.string.cap_btn_hide_chs);
				break;

			case Setting.UI_LAN_CHINESE_T:
				adaptersourlan = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, mSource_cht);
				adapterlan = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, mStrings_cht);

				adapterdir = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, mWordDir_cht);

				searchButton.setText(R.string.mng_btn_search_cht);
				hideButton.setText(R.string.cap_btn_hide_cht);
				break;

			default:
				adaptersourlan = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, mSource_eng);
				adapterlan = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, mStrings_eng);

				adapterdir = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, mWordDir_eng);
				
				searchButton.setText(R.string.mng_btn_search);
				hideButton.setText(R.string.cap_btn_hide_eng);

				break;
			}
		}
		// The notify hook is set in initViews as well; setting it again here only repeats the same
		// listener.
		mImgEditor.setNotify(mNotify);
		mIbMove.setOnClickListener(mlsMove);
		mZoomIn.setOnClickListener(mLsZoomIn);
		mZoomOut.setOnClickListener(mLsZoomOut);

		// 设置目标语言
		adapterlan
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpinnerLan.setAdapter(adapterlan);

		// 如果Setting有结果,则直接显示上次调用的值,否则显示默认的value[0]为设置值
		if (Setting.load()) {
			// The stored index is selected before the listener is attached, so restoring it does
			// not save it again through the listener.
			mLanguage = Setting.getTranLanguage();
			mSpinnerLan.setSelection(mLanguage);

		}

		mSpinnerLan.setOnItemSelectedListener(mLsnTagetItemSelected);

		// 设置源语言
		adaptersourlan
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpinnersourLan.setAdapter(adaptersourlan);

		// 如果Setting有结果,则直接显示上次调用的值,否则显示默认的value[0]为设置值
		if (Setting.load()) {
			// Source 0 always translates whole sentences, so the mode spinner is hidden for it.
			mSourLanguage = Setting.getSourceLanguage();
			mSpinnersourLan.setSelection(mSourLanguage);
			if (mSourLanguage == 0)
				mSpinnerWordDir.setVisibility(View.INVISIBLE);
		}

		mSpinnersourLan.setOnItemSelectedListener(mLsnSourceItemSelected);

		// 设置翻译方式
		adapterdir
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpinnerWordDir.setAdapter(adapterdir);

		// 按Setting中的翻译方式设置选中项
		if (Setting.ismTransType()) {
			// The stored trans type is mapped back to a position: true gives position 0 (word
			// mode), false gives position 1.
			mSpinnerWordDir.setSelection(0);

		} else {
			mSpinnerWordDir.setSelection(1);
		}
		mSpinnerWordDir.setOnItemSelectedListener(mLsnTbDetectionSelected);

		// The initial label uses the same "source->target" format that both spinner listeners
		// write.
		mButtonLan.setText(mSpinnersourLan.getItemAtPosition(mSourLanguage)
				.toString()
				+ "->" + mSpinnerLan.getItemAtPosition(mLanguage).toString());

		mButtonLan.setOnClickListener(mLsnLanguage);
	}

	// Update mFrame and redraw it
	private void updateFrame() {
        // forceLayout together with requestLayout makes both the editor and the frame re-measure
        // after a zoom, and postInvalidate redraws them.
        mImgEditor.forceLayout();
		mImgEditor.postInvalidate();
		mFrame.postInvalidate();

		mFrame.forceLayout();


		mImgEditor.requestLayout();
		mFrame.requestLayout();

	}

	private void updateSetting() {
		// Both indexes are saved on any spinner change, so Setting always has the pair shown on
		// the button.
		Setting.setSourceLanguage(mSourLanguage);
		Setting.setTranLanguage(mLanguage);
		Setting.save();
	}

	private int initEngine() {
		// Loads the data for the current source language; mNotify calls this the first time a
		// selection arrives.
		return initEngines(mSourLanguage);
		
	}


	
	protected void onResume() {
		
		
		super.onResume();

	}
	

	
	private int initEngines(int language) {

		// The old OCR data is freed and collected before the new set is loaded. Return codes: 0
		// means loaded, 1 means line OCR failed, 2 means translation data failed. Example:
		// language 1 loads initLineOcr(1, 0) and initTranData(1).
		freeEngines();
		causeGc();
		if (language == 0) // 对源语言进行判断，中文与其他语言使用不同的识别和翻译数据
		{
			mSpinnerWordDir.setVisibility(View.INVISIBLE);
			mDoc = new DocAdapter();
			if (!mDoc.initLineOcr(2, 0)) {
				return 1;
			}

			mCamDict = new CamDictEngine();
			if (!mCamDict.initTranData(2)) {
				return 2;
			}
		} else {
			mSpinnerWordDir.setVisibility(View.VISIBLE);
			mDoc = new DocAdapter();
			if (!mDoc.initLineOcr(1, 0)) {
				return 1;
			}

			mCamDict = new CamDictEngine();
			if (!mCamDict.initTranData(1)) {
				return 2;
			}
		}

		return 0;
	}

	private void freeEngines() {
		// Only the OCR adapter is released here; mCamDict is replaced by the next initEngines.
		if (mDoc != null) {
			mDoc.freeLineOcr();
			mDoc.finalize();
			mDoc = null;
		}

	}

	private void resetStatusView() {

		// Used by the back key: clears the selection box and the shown result, and leaves the
		// image ready for a new selection.
		mZoomView.setVisibility(View.VISIBLE);
		mImgEditor.init_rect();// 防止截屏等操作出现随机方框的现象
		mImgEditor.setVisibility(View.VISIBLE);	
		clearRecogResult();

	}

	private void clearRecogResult() {
		
		// The list is torn down only when a result exists. mLlContent is set to null and looked up
		// again by the next translation. finalize declares Throwable, so Throwable is caught.
		mLlStrView.setVisibility(View.GONE);
		mZoomView.setVisibility(View.VISIBLE);
			try {
				if (mSegment != null) {
					if (mContentList != null) {
						mContentList.finalize();
						mContentList = null;
					}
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

	// /////////////////////////////////////////////////////////////////////////
	// Camera events
	private void handleDecode(Rect Rt, long y, Bitmap srcImage) {

		// Rt is in image coordinates. doImageOcr returns the text and may set mDoc.rect to the
		// found line relative to Rt.
		String res = null;
		Rect tmp_rect;
		int width = mImg.getWidth();
		int height = mImg.getHeight();

		res = mDoc.doImageOcr(y, width, height, Rt, sourcerect);
		// The line box is offset by Rt's origin and then divided by the ratios to get editor
		// coordinates. Example: Rt.left 200, line left 10 and ratio 2 give 105.
		if (mDoc.rect != null)// 识别过程中得到识别行的具体矩形框
		{

			Rect rect_word = mDoc.rect;
			Rect out_line = new Rect(Rt.left + rect_word.left, Rt.top
					+ rect_word.top, Rt.left + rect_word.right, Rt.top
					+ rect_word.bottom);

			tmp_rect = new Rect((int) (out_line.left / mRatioX),
					(int) (out_line.top / mRatioY),
					(int) (out_line.right / mRatioX),
					(int) (out_line.bottom / mRatioY));
		} else {
			tmp_rect = new Rect((int) (Rt.left / mRatioX),
					(int) (Rt.top / mRatioY),
					(int) (Rt.right / mRatioX),
					(int) (Rt.bottom / mRatioY));
		}
		mImgEditor.drawResultRect(tmp_rect);
		translation(res);

	}

	/**
	 * Turns recognized text into the result panel. A null or empty text clears the previous result
	 * instead.
	 */
	public void translation(String res) {
		if (res != null && res.length() > 0) {
			View.OnClickListener mLstView = new View.OnClickListener() { // 空点击响应
				public void onClick(View v) {
					return;
				}
			};
			// 删除翻译结果中某些不符合格式的字符
			res = res.replaceAll("'", "");
			// Straight and curly quotes, pipes, backslashes, slashes and percent signs are removed
			// from the text before it is shown, translated or searched.
			res = res.replaceAll("\"", "");
			res = res.replaceAll("\\“", "");
			res = res.replaceAll("\\”", "");
			res = res.replaceAll("\\‘", "");
			res = res.replaceAll("\\’", "");
			res = res.replaceAll("\\|", "");
			res = res.replaceAll("\\\\", "");
			res = res.replaceAll("/", "");
			res = res.replaceAll("%", "");
			mRes = res;

			mZoomView.setVisibility(View.VISIBLE);
			// Clears the selection box now that a result is about to be shown.
			mImgEditor.init_rect();// 防止截屏等操作出现随机方框的现象

			searchButton.setVisibility(View.VISIBLE);
			hideButton.setVisibility(View.VISIBLE);

			// Looked up on every call because clearRecogResult sets mLlContent to null.
			mLlContent = (LinearLayout) findViewById(R.id.contents_view);

			mLlContent.setBackgroundColor(getResources().getColor(R.color.viewfinder_frame));

			mLlContent.setOnClickListener(mLstView);
			mLlContent.setVisibility(View.VISIBLE);
			mLlStrView.setVisibility(View.VISIBLE);
			// Each new result shows the panel at half the screen height, in its unhidden state.
			mLlStrView.setPadding(3, mScreenHeight / 2, 3, 0);
			mHide=true;
			LinearLayout strLinearLayout = (LinearLayout) findViewById(R.id.strtext_view_ll);
			strLinearLayout.setOnClickListener(mLstView);
			ScrollView strScollView = (ScrollView) findViewById(R.id.sv_strtext_view);
			strScollView.scrollTo(0, 0);
			TextView strTextView = (TextView) findViewById(R.id.contents_strtext_view);
			strTextView.setTextSize(18);
			strTextView.setBackgroundColor(getResources().getColor(R.color.viewfinder_frame));
			// Keeps the text that is shown, so the edit and share menu items work on it.
			ocr_edit = res;
			SpannableStringBuilder ssb = new SpannableStringBuilder(res);
			ssb.append("\n");
			strTextView.setText(ssb);

			// The translator returns "*net*" for a network failure and "*null*" for no result.
			// "*net*" becomes a lone "*net*" segment; "*null*" leaves the buffer empty.
			if (mSourLanguage == 0) // 源语言为中文时，采用语句翻译
			{
				StringBuffer sbuf = new StringBuffer();
				String result = GoogleNetTranslator.translation(mLanguage,
						res);
				if (result.equals("*net*")) {
					sbuf.append("*net*");
				}
				if (!result.equals("*null*") && !result.equals("*net*")) {
					sbuf.append(result);

				}

				// Splitting an empty buffer gives one empty string, so mSegment[0] always exists
				// for the checks below.
				mSegment = sbuf.toString().split("\n\n"); // 如果翻译过程中出现"\n\n"会发生不可预料的问题
			}
			else
			{
			StringBuffer sbuf;
			// Sentence mode for a non-zero source handles the sentinels the same way as source 0.
			if (Setting.ismTransType() == false) // 源语言非中文时，设置为FALSE，采用语句翻译；设置为TRUE，采用单词翻译
			{
				sbuf = new StringBuffer();
				String result = GoogleNetTranslator.translation(mLanguage,
						res);
				if (result.equals("*net*")) {
					sbuf.append("*net*");
				}
				if (!result.equals("*null*") && !result.equals("*net*")) {
					sbuf.append(result);

				}

			} // 以下单词翻译部分
			else {
				sbuf = new StringBuffer();
				
				// 将识别得到的文本中的换行符删除
				res = res.replaceAll("\n", " ");
				// Newlines were turned into spaces, so words are split on single spaces. Empty
				// tokens from repeated spaces are skipped, and so are tokens made only of CJK
				// ideographs.
				String str_src[] = res.split(" ");
				for (int i = 0; i < str_src.length; i++) {
					if (str_src[i] != null) {
						if (str_src[i].length() > 0) {
							if (!isChsString(str_src[i])) {
								String result = GoogleNetTranslator
										.translation(mLanguage, str_src[i]);

								if (result.equals("*net*")) {
									sbuf.append("*net*");
									sbuf.append("\n\n");
								}
								if (!result.equals("*null*")&& !result.equals("*net*")) {
									sbuf.append("[");
									sbuf.append(str_src[i]);
									sbuf.append("]");
									// Each word becomes "[word]translation" followed by a blank
									// line. Example: "hi yo" gives "[hi]…\n\n[yo]…\n\n", which
									// splits into two segments because split drops trailing empty
									// strings.
									sbuf.append(GoogleNetTranslator
											.translation(mLanguage, str_src[i]));
									sbuf.append("\n\n");

								}
							}

						}
					}
				}
			}
		
			mSegment = sbuf.toString().split("\n\n");// 由于之前的单词之间以"\n\n"分割，重新组装成字符串按照该模式进行分割，返回Segment[]
			}
			// An empty first segment means nothing was translated, and "*net*" means the network
			// failed. Either way the segments are replaced by two localized lines: a heading and
			// the error type.
			if (mSegment[0].equals("")) {

				mSegment = null;
				StringBuffer sbuf1 = new StringBuffer();
				switch(Setting.getUiLanguage()) {
				case Setting.UI_LAN_CHINESE_S:
					sbuf1.append("无翻译结果！");
					sbuf1.append("\n\n");
					sbuf1.append("错误类型：错误的识别结果！");
					sbuf1.append("\n\n");
					break;
				case Setting.UI_LAN_CHINESE_T:
					sbuf1.append("無翻譯結果！");
					sbuf1.append("\n\n");
					sbuf1.append("錯誤類型：錯誤的辨識結果！");
					sbuf1.append("\n\n");
					break;
				default:
					sbuf1.append("No Translation Result!");
					sbuf1.append("\n\n");
					sbuf1.append("Error: Wrong OCR result!");
					sbuf1.append("\n\n");
					break;

				}
				mSegment = sbuf1.toString().split("\n\n");
			} else if (mSegment[0].equals("*net*")) {

				mSegment = null;
				StringBuffer sbuf1 = new StringBuffer();
				switch(Setting.getUiLanguage()) {
				case Setting.UI_LAN_CHINESE_S:
					sbuf1.append("无翻译结果！");
					sbuf1.append("\n\n");
					sbuf1.append("错误类型：网络连接不可用！");
					sbuf1.append("\n\n");
					break;
				case Setting.UI_LAN_CHINESE_T:
					sbuf1.append("無翻譯結果！");
					sbuf1.append("\n\n");
					sbuf1.append("錯誤類型：網路連接不可用！");
					sbuf1.append("\n\n");
					break;
				default:
					sbuf1.append("No Translation Result!");
					sbuf1.append("\n\n");
					sbuf1.append("Error: invalid network!");
					sbuf1.append("\n\n");
					break;
				}
				
				
				mSegment = sbuf1.toString().split("\n\n");
			}

			if (mSegment != null) {

				// A new list is built for each result. Its adapter reads mSegment directly, so
				// mSegment must not be null while the list is shown.
				mContentList = new ContentList(getApplication());

				if (mLlContent.getChildCount() > 0) {
					mLlContent.removeAllViewsInLayout();
				}

				mContentList.setDividerHeight(0);
				mLlContent.addView(mContentList);

				mContentList.setOnItemClickListener(mLstContentList);

			}

			// 以下是对搜索或隐藏按键进行监听的响应函数

			View.OnClickListener mLstSearch = new View.OnClickListener() { // 搜索按钮
				public void onClick(View v) {

					
					// Searches the whole cleaned text. Request code 0 has no case in
					// onActivityResult.
					Intent queryIntent = new Intent(Intent.ACTION_WEB_SEARCH);
					queryIntent.putExtra(SearchManager.QUERY, mRes);
					startActivityForResult(queryIntent, REQUEST_CODE_WEBSEARCH);

				}
			};

			View.OnClickListener mLstHide = new View.OnClickListener() { // 隐藏按钮
				public void onClick(View v) {
					if (mHide) {
						mLlContent.setVisibility(View.INVISIBLE);
						// Example: on an 800-pixel screen, the shown panel starts at 400 and the
						// hidden one at 685, which is 6*800/7 in integer arithmetic.
						mLlStrView.setPadding(3, 6*mScreenHeight/7, 3, 0);
						mHide=!mHide;
					} else {
						mLlContent.setVisibility(View.VISIBLE);
						mLlStrView.setPadding(3, mScreenHeight / 2, 3, 0);
						mHide=!mHide;
					}
				}
			};

			searchButton.setOnClickListener(mLstSearch);
			hideButton.setOnClickListener(mLstHide);

			// Lets the back key clear this result before leaving the screen.
			mDecodeFinish = true;
			
		} else {
			// The selection is cleared whether or not an earlier result exists.
			mImgEditor.init_rect();// 防止截屏等操作出现随机方框的现象
			clearRecogResult();
			
		}
		isedit = false;
	}

	/**
	 * True when every character is in the CJK unified ideographs range 0x4E00–0x9FBB; an empty
	 * string also returns true.
	 */
	private boolean isChsString(String strChTmp) {
		char[] cTmp = strChTmp.toCharArray();
		for (int i = 0; i < cTmp.length; i++) {
			if (cTmp[i] < 0x4E00 || cTmp[i] > 0x9FBB) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when every character is an ASCII letter, A–Z or a–z; an empty string also returns true.
	 */
	private boolean isEngString(String strChTmp) {
		for (int i = 0; i < strChTmp.length(); i++) {
			if (!(strChTmp.charAt(i) >= 0x41 && strChTmp.charAt(i) <= 0x5A)
					&& !(strChTmp.charAt(i) >= 0x61 && strChTmp.charAt(i) <= 0x7A)) {
				return false;
			}
		}
		return true;
	}

	protected void onDestroy() {
		// The editor image is released and collected before the engines are freed.
		if (mImgEditor != null) {
			mImgEditor.finalize();
			mImgEditor.setImageBitmap(null);
			causeGc();
		}
		freeEngines();

		Bundle extras = getIntent().getExtras();
		String filepath = extras.getString("file_path");
		// Only a path containing "tmp_src.jpg" is deleted when the activity ends; any other image
		// file is kept.
		if (filepath.lastIndexOf("tmp_src.jpg")!=-1)
			{
			deleteFilePath(filepath);
			mCameraBoolean = false;
			}
		super.onDestroy();
	}

	private void deleteFilePath(String filepath) {
		File file = new File(filepath);
		if (file.exists()) {
			file.delete();
		}
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// With a result shown, back clears it and consumes the key; a second back then reaches the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && mDecodeFinish == true) {
			mDecodeFinish = false;
			resetStatusView();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * Maps an editor selection into image coordinates. Example with ratio 2: a drag from (100,50)
	 * to (40,20) gives left 80, right 200, top 40, bottom 100.
	 */
	private Rect getRect(Rect rt) {
		Rect intputRect = new Rect();

		// A drag wider than 5 view pixels counts as a box, and its corners are ordered whatever
		// the drag direction.
		if (Math.abs(rt.right - rt.left) > 5) { // 普通选择框
			if (rt.right > rt.left) {
				intputRect.left = (int) (rt.left * mRatioX);
				intputRect.right = (int) (rt.right * mRatioX);
			} else {
				intputRect.right = (int) (rt.left * mRatioX);
				intputRect.left = (int) (rt.right * mRatioX);
			}
			if (rt.bottom > rt.top) {
				intputRect.top = (int) (rt.top * mRatioY);
				intputRect.bottom = (int) (rt.bottom * mRatioY);
			} else {
				intputRect.bottom = (int) (rt.top * mRatioY);
				intputRect.top = (int) (rt.bottom * mRatioY);
			}
		}

		else {// 定位点
			// A narrower drag is a point at the right-bottom corner, giving a zero-size rectangle.
			// Example with ratio 2: (33,35) gives 66,70.
			intputRect.right = (int) (rt.right * mRatioX);
			intputRect.bottom = (int) (rt.bottom * mRatioY);
			intputRect.left = intputRect.right;
			intputRect.top = intputRect.bottom;
		}

		return intputRect;
	}

	private ListView.OnItemClickListener mLstContentList = new ListView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			int id_t = v.getId();
			// The view id was set to the position in getView, which counts only non-empty
			// segments, so the entry comes from the list's adapter and not the raw mSegment array.
			String contString = (String) parent.getItemAtPosition(id_t);

			if (contString.length() > 0) {
				// Only word-mode entries carry "[word]". The text between the first character and
				// the last "]" is searched; for example, "[cat]…" searches for "cat".
				if (contString.lastIndexOf("]") != -1) {

					String w = contString.substring(1,
							contString.lastIndexOf("]"));
					
					Intent queryIntent = new Intent(Intent.ACTION_WEB_SEARCH);
					queryIntent.putExtra(SearchManager.QUERY, w);

					startActivityForResult(queryIntent, REQUEST_CODE_WEBSEARCH);
				}
			}

		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.camera_recognize:
				Bitmap barcode = (Bitmap) msg.getData().getParcelable(
						BARCODE_BITMAP);
				long ydata = msg.getData().getLong(IMAGE_DATA);
				// The message carries the rectangle in obj and the image handle and bitmap in its
				// bundle.
				handleDecode((Rect) msg.obj, ydata, barcode);

				// 接收到图片后进行结果展示
				Thread thread = new Thread() {
					public void run() {
						try {

							// A separate thread waits one second and then calls IsResult(true),
							// which lets the editor take touches again.
							sleep(1000);
							
							mImgEditor.IsResult(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				thread.start();


				break;
			}
		}

	};

	// /////////////////////////////////////////////////////////////////////////
	// Inner classes
	private class ContentList extends ListView {
		/**
		 * List of translation segments. Its adapter rebuilds its items from mSegment on each call,
		 * so the list follows mSegment without being notified of changes.
		 */
		private Context mContext = null;
		private SlowAdapter mAdapter = null;
		private LayoutInflater mInflater;
		private TextView mText;
		private ArrayList<String> mList = null; // 用类型字符串数组实现存储字符串的ArrayList

		public ContentList(Context context) {
			super(context);
			mContext = context;
			mAdapter = new SlowAdapter(mContext);
			// The adapter is attached once here; finalize detaches it.
			setAdapter(mAdapter);
		}

		/**
		 * clearRecogResult calls this directly to clear the item list and detach the adapter
		 * before the list is dropped.
		 */
		protected void finalize() throws Throwable {
			super.finalize(); // 记得加上父类的（必不可少）
			safeReleaseList(mList);

			if (mAdapter != null) {
				mText = null;
				setAdapter(null);
				mAdapter = null;
			}
		}

		@SuppressWarnings("rawtypes")
		private void safeReleaseList(ArrayList al) {
			if (al != null && !al.isEmpty()) {
				al.clear();
			}
		}

		private class SlowAdapter extends BaseAdapter {

			public SlowAdapter(Context context) {
				if (mInflater != null) {
					mInflater = null;
				}
				// The inflater is kept in the outer list's field, which getView uses.
				mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			/**
			 * Builds a new list on every call and keeps only non-empty segments, so positions
			 * count only shown entries.
			 */
			private ArrayList<String> getArrayList() {
				mList = new ArrayList<String>();
				// 将字节结果重组成mList

				if (mSegment.length > 0) {
					for (int i = 0; i < mSegment.length; i++) {
						if (mSegment[i].length() > 0) {
							mList.add(mSegment[i]);
						}
					}
				}

				return mList;
			}

			public int getCount() {
				// The item list is rebuilt for both the size check and the returned count.
				return (getArrayList().size() > 0) ? getArrayList().size() : 0;
			}

			public Object getItem(int position) {
				return getArrayList().get(position); // 指定索引取得mList对应字符
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated for each position, and convertView is never reused.
				View view = mInflater.inflate(R.layout.listitem2, null);
				mText = (TextView) view.findViewById(R.id.contents_strtext_view);
				
				
				view.setTag(mText);
				// The row id is set to its position; the click listener reads it back.
				view.setId(position);
				mText.setTextSize(18);
				mText.setId(position);
				String s = getArrayList().get(position);

				// 带字体和颜色的文本
				SpannableStringBuilder ssb = new SpannableStringBuilder(s);

				if (s.length() > 0) {
					if (s.lastIndexOf("]") != -1) {
						// Italic and underline cover the characters from 1 up to the last "]",
						// which is the bracketed word. For "[cat]…" that is "cat", at characters
						// 1–3.
						ssb.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 1, s.lastIndexOf("]"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						ssb.setSpan(new UnderlineSpan(), 1, s.lastIndexOf("]"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				mText.setText(ssb);
				return view;
			}
		}
	}

}
