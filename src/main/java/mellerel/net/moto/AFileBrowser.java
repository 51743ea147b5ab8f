/*
 * Lets the user walk the file system from a start directory, list the entries that
 * ImageBrowserFilter accepts, and pick one image, whose path is then stored in shared preferences
 * for reading through getFileName. onCreate lists the start directory, measures the screen and
 * builds the view tree in code. The list adapter reads the activity's mCurFileList directly, so
 * each directory change swaps that list through updateFiles and then notifies the adapter. The
 * picked name lives in the filename field, set by item clicks or D-pad moves. A click that leaves
 * it non-blank shows the progress dialog and starts run on a new thread, which resolves the full
 * path, may downscale the image into tmp_src.jpg, stores the result and finishes with RESULT_OK.
 */
package mellerel.net.moto;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements Runnable so that the image work in run happens off the UI thread while the
 * DIALOG_LOAD progress dialog is showing.
 */
public class AFileBrowser extends Activity implements Runnable{
	
    private static final int DIALOG_LOAD = 1;
    
    private EditText  mEtCurPath = null;
    private ListView  mLvCurFilesView = null;
    private LinearLayout mLayout = null;
    
    private String mStrCurPath = null;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	/**
	 * Bare name of the picked file, or null when a directory is selected; run rewrites it into a
	 * full path before storing it.
	 */
	private String filename;
	
	private static final String fileDir = "/sdcard/mellerel/images/";
	private static final String INIT_PIC_PATH = Global.getImageDir();
	
	private static final String PREF_INFO = "pref_info";
	private static final String TAG_FILE = "tagf";
	private static final String ICON_PREFIX = "icon_";
	
	public static final int ICON_WIDTH = 80;
	public static final int ICON_HEIGHT = 60;
   
	/**
	 * Entries of the directory in mStrCurPath, in sorted order; a successful listing replaces the
	 * whole list rather than editing it.
	 */
	private ArrayList<ImageFileInfo> mCurFileList = null;
	/**
	 * One list row: the bare entry name, whether it is a directory, and the path of the thumbnail
	 * decoded for file rows.
	 */
	private static class ImageFileInfo
	{
		String mFilename;
		boolean mIsDir;
		String  iconPath;
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		mStrCurPath = getDefaultSysPicDir();
		mCurFileList = new ArrayList<ImageFileInfo>();

		switch (Setting.getUiLanguage()) {
		case Setting.UI_LAN_CHINESE_S:
  	  		setTitle(R.string.brs_title_chs);
			break;
		case Setting.UI_LAN_CHINESE_T:
  	  		setTitle(R.string.brs_title_cht);
			break;
		default:
  	  		setTitle(R.string.brs_title);
			break;
		}
		
		// The view tree is built only if the first listing returns a list; listImages gives an
		// empty list, not null, for a missing or unreadable directory. getScreenSize must run
		// before initDialog because the path field and list sizes are derived from the screen
		// size.
		if (updateFiles())
		{
			getScreenSize();
			initDialog();
			setContentView(mLayout);
		}
}

/**
 * Reads the default display's size in pixels into the fields that initDialog uses for layout.
 */
public void getScreenSize(){

	 WindowManager wm = getWindowManager();  
	 Display d = wm.getDefaultDisplay();    
	 mScreenWidth = d.getWidth();
	 mScreenHeight = d.getHeight();
	}
	
	@Override
	public void onDestroy()
	{
		// Frees the entry list, then recycles the adapter's bitmaps through its finalize method
		// and detaches the adapter from the list view.
		if (mCurFileList != null)
		{
			if (!mCurFileList.isEmpty())
				mCurFileList.clear();
			
			mCurFileList = null;
		}
		
		EfficientAdapter adapter = (EfficientAdapter)mLvCurFilesView.getAdapter();
		if (adapter != null)
		{
			adapter.finalize();
			mLvCurFilesView.setAdapter(null);
		}
		
		super.onDestroy();
	}
	
	/**
	 * Builds the loading dialog on the first showDialog(DIALOG_LOAD), with title and message
	 * chosen by UI language; it is indeterminate and not cancelable, so it stays up until run
	 * dismisses it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    
		Dialog dialog = null;
		int title = 0;
		int content = 0;

		switch (id) {
		case DIALOG_LOAD:
			switch (Setting.getUiLanguage()) {
			case Setting.UI_LAN_CHINESE_S:
				title = R.string.file_progressbar_load_title_chs;
				content = R.string.file_progressbar_load_content_chs;
				break;
			case Setting.UI_LAN_CHINESE_T:
				title = R.string.file_progressbar_load_title_cht;
				content = R.string.file_progressbar_load_content_cht;
				break;
			default:
				title = R.string.file_progressbar_load_title;
				content = R.string.file_progressbar_load_content;
				break;
			}
			ProgressDialog progressDialog = new ProgressDialog(AFileBrowser.this);
			progressDialog.setTitle(title);
			progressDialog.setMessage(getResources().getString(content));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}
	
	/**
	 * Empties a list that is about to be dropped; null and empty lists are left alone.
	 */
	private void safeReleaseList(ArrayList<?> pList)
	{
		if (pList != null)
		{
			if (!pList.isEmpty())
				pList.clear();
		}
	}
	
	/**
	 * Lists mStrCurPath and replaces mCurFileList only when that succeeds; on a null result the
	 * old entries stay and false is returned, so callers skip the refresh.
	 */
	private boolean updateFiles()
	{
		boolean isOK = false;
		ArrayList<ImageFileInfo> pTmpFileList = null;

	    pTmpFileList = listImages(mStrCurPath);
	
	    if (pTmpFileList != null)
	    {
	    	safeReleaseList(mCurFileList);
	    	mCurFileList = pTmpFileList;

	    	isOK = true;
	    }

		return isOK;		
	}
	
	/**
	 * Builds one ImageFileInfo per accepted entry, sorted by Arrays.sort on File, which orders by
	 * path name, so directories and files share one name order. A missing directory makes
	 * listFiles return null and yields an empty list; an exception is logged and the list as it
	 * stands, possibly null, is returned.
	 */
	public static ArrayList<ImageFileInfo> listImages(String directory) {
		
		ArrayList<ImageFileInfo> pImageList = null;
        try {
            File dir = new File(directory);
            ImageBrowserFilter pFilter;
            File fileList[];
            
            pFilter = new ImageBrowserFilter();
            pImageList = new ArrayList<ImageFileInfo>();
            fileList = dir.listFiles(pFilter);
            
            if (fileList != null && fileList.length > 0) {
   				if (fileList.length > 1)
    				Arrays.sort(fileList);
   				
   				for (File file : fileList) {
   					ImageFileInfo pInfo = new ImageFileInfo();
   					pInfo.mFilename = file.getName();
   					pInfo.mIsDir = file.isDirectory();
   					pImageList.add(pInfo);
   				}
   				fileList = null;
   			}
        } catch (Exception e) {
        	Log.e("Exception", e.getMessage());
        }
        
        return pImageList;
	}
    /**
     * Returns directory + "icons/" + filename and creates the icons directory if absent. Because
     * "icons" is appended with no separator, directory must end with one, e.g. "/a/" and "p.jpg"
     * give "/a/icons/p.jpg".
     */
    private static String getIconPath(String directory, String filename)
    {
    	File f;
    	String iconPath = directory + "icons";

    	iconPath = iconPath + "/" + filename;
    	f = new File(directory + "icons");
    	if (!f.exists())
    		f.mkdir();
    	
    	return iconPath;
    }

	
    /**
     * Row adapter over the activity's mCurFileList; it keeps no copy, so getCount and getView see
     * whatever list updateFiles installed last.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Bitmap mIconDir;
        private Bitmap mFileDir;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

            // The directory icon is decoded once here and shared by every directory row; file rows
            // get a bitmap decoded per getView call into mFileDir.
            mIconDir = BitmapFactory.decodeResource(context.getResources(), R.drawable.dir);
        }
        /**
         * Drops the inflater and recycles both bitmaps; onDestroy calls it before detaching the
         * adapter.
         */
        public void finalize()
        {
        	mInflater = null;
        	safeReleaseBitmap(mIconDir);
        	safeReleaseBitmap(mFileDir);
        }
        private void safeReleaseBitmap(Bitmap bmp)
        {
        	if (bmp != null)
        		bmp.recycle();
        }
        @Override
        public int getCount() {
        	return mCurFileList.size();
        }

        /**
         * Item and id are the row position itself; the click and key handlers index mCurFileList
         * by position instead of calling getItem.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) { 
            return position;
        }

		/**
		 * Reuses recycled row views through the ViewHolder stored as the view's tag, so
		 * findViewById runs only when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            
            if (convertView == null) 
            {
                convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.browser_list_icon);
                holder.text = (TextView) convertView.findViewById(R.id.ocr_file_list_text);

                convertView.setTag(holder);
            } 
            else 
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // If position falls outside the current list, a recycled row keeps its previous
            // content.
            if (!mCurFileList.isEmpty() && position >= 0 && position < mCurFileList.size())
            {
            	holder.text.setText(mCurFileList.get(position).mFilename);
            	holder.text.setPadding(0, 10, 0, 10);
                // The thumbnail is decoded from iconPath on each call; directory rows show
                // mIconDir instead.
                mFileDir = BitmapFactory.decodeFile(mCurFileList.get(position).iconPath);
                holder.icon.setPadding(0, 10, 0, 10);
            	holder.icon.setImageBitmap(mCurFileList.get(position).mIsDir ? mIconDir : mFileDir);
            }

            return convertView;
		}
		
        private class ViewHolder {
            TextView text = null;//文件名与目录名
            ImageView icon;
        }    	
    }

	/**
	 * Null-safe size of the current list, used by handleKeyEvent to bound the selected position.
	 */
	public int getCount() {
		return mCurFileList != null ? mCurFileList.size() : 0;
	}

	/**
	 * Builds the screen in code: a top row with a label, the read-only path field and the up
	 * button, a middle row holding the file list, and a right-aligned bottom row with Cancel.
	 */
	public void initDialog() {
		
		// 定义主要的LinearLayout
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		// ---------------------------------------下面是当前路径实例------------------------------//
		LinearLayout currentPath = new LinearLayout(this);
		currentPath.setOrientation(LinearLayout.HORIZONTAL);
		currentPath.setGravity(Gravity.CENTER_VERTICAL);
		currentPath.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// 定义当前路径文字说明
		TextView lookup = new TextView(this);
		
		// 定义当前路径Edit，并赋当前路径值
		mEtCurPath = new EditText(this);
		mEtCurPath.setText(mStrCurPath);
		
		switch (Setting.getUiLanguage()) {
		case Setting.UI_LAN_CHINESE_S:
			// The path field is the screen width divided by 1.6 for Chinese UIs and by 1.7
			// otherwise, e.g. a 480-pixel screen gives 300 or 282.
			mEtCurPath.setWidth((int) (mScreenWidth/1.6));
			lookup.setText(R.string.brs_tv_lookup_chs);
			break;
		case Setting.UI_LAN_CHINESE_T:
			mEtCurPath.setWidth((int) (mScreenWidth/1.6));
			lookup.setText(R.string.brs_tv_lookup_cht);
			break;
		default:
			lookup.setText(R.string.brs_tv_lookup);
			mEtCurPath.setWidth((int) (mScreenWidth/1.7));
			break;
		}
		lookup.setGravity(Gravity.LEFT);
		currentPath.addView(lookup, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The field only displays the path: no cursor, a single line and no focus, so it cannot be
		// edited.
		mEtCurPath.setCursorVisible(false);
		mEtCurPath.setSingleLine();
		mEtCurPath.setFocusable(false);
		currentPath.addView(mEtCurPath, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// * * * *定义上一级目录按钮
		ImageButton upDirButton = new ImageButton(this);
		upDirButton.setImageDrawable(getResources().getDrawable(R.drawable.up));
		upDirButton.setOnClickListener(mLstUpDirectory);
		currentPath.addView(upDirButton, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mLayout.addView(currentPath, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// -----------------------------------下面是文件列表实例-----------------//
		LinearLayout path = new LinearLayout(this);
		path.setOrientation(LinearLayout.HORIZONTAL);
		// The list container is 92 percent of the screen width by half its height, e.g. 480x800
		// gives 441x400.
		mLayout.addView(path, mScreenWidth * 92/ 100, mScreenHeight >> 1);

		mLvCurFilesView = new ListView(this);
		mLvCurFilesView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mLvCurFilesView.setMinimumHeight(150);
		mLvCurFilesView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

		EfficientAdapter adapter = new EfficientAdapter(this);
		mLvCurFilesView.setAdapter(adapter);
		
		// A click enters a directory or picks a file; D-pad up and down track the selected entry
		// through mKeyListener.
		mLvCurFilesView.setOnItemClickListener(mLsnEnterDir);
		mLvCurFilesView.setOnKeyListener(mKeyListener);
		path.addView(mLvCurFilesView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		

		// 添加button
		LinearLayout filename = new LinearLayout(this);

		filename.setGravity(Gravity.RIGHT);
		filename.setOrientation(LinearLayout.HORIZONTAL);

		filename.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// --------添加Cancel按钮-------------------start-----
		Button cancelBtn = new Button(this);
		switch (Setting.getUiLanguage()) {
		case Setting.UI_LAN_CHINESE_S:
				cancelBtn.setText(R.string.brs_bn_cancel_chs);
				break;
		case Setting.UI_LAN_CHINESE_T:
				cancelBtn.setText(R.string.brs_bn_cancel_cht);
				break;
		default:
				cancelBtn.setText(R.string.brs_bn_cancel);
				break;
		}
		cancelBtn.setOnClickListener(mLstCancel);
		filename.addView(cancelBtn, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// --------添加Cancel按钮-------------------end-----

		mLayout.addView(filename, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
	}

	// 返回上一级目录
	private View.OnClickListener mLstUpDirectory = new View.OnClickListener() 
	{

		@Override
		public void onClick(View arg0) {
			
			// At the root nothing happens; otherwise the path moves to its parent, e.g.
			// "/sdcard/DCIM" becomes "/sdcard", and the list is reloaded.
			if (!mStrCurPath.equals("/")) 
			{
				try {
					File file = new File(mStrCurPath);
					mStrCurPath = file.getParent();
					updateAll();
				} catch (Exception e) {
					Log.e("Exception", e.getMessage());
				}
			}
		}
	};
	
	/**
	 * Shows the new path and, when the listing succeeded, tells the adapter to reread
	 * mCurFileList.
	 */
	public void updateAll()
	{
		mEtCurPath.setText(mStrCurPath);
		if (updateFiles())
			((EfficientAdapter)mLvCurFilesView.getAdapter()).notifyDataSetChanged();
	}
	
	public String getDefaultSysPicDir()
	{
		return INIT_PIC_PATH;
	}

	public static String getRootDir()
	{
		return "/";
	}
	
	// 取消操作
	private View.OnClickListener mLstCancel = new View.OnClickListener() 
	{

		@Override
		public void onClick(View arg0) {
			// Cancel sets RESULT_CANCELED and finishes without storing any file name.
			AFileBrowser.this.setResult(Activity.RESULT_CANCELED);
			AFileBrowser.this.finish();

		}
	};
	// 有选中项时如何响应
	private View.OnKeyListener mKeyListener = new View.OnKeyListener() 
	{

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				handleKeyEvent(v);
				break;
			default:
				break;
			}
			// Returning false leaves the key to the ListView, so the selection still moves.
			return false;
		}
	};
	
	/**
	 * Records the selected entry's name as the pick, or clears the pick when a directory is
	 * selected; a position outside the list, such as -1 for no selection, changes nothing.
	 */
	private void handleKeyEvent(View v)
	{
		if (v != null)
		{
			ListView lv = (ListView)v;
			
			int pos = lv.getSelectedItemPosition();
			if (pos >= 0 && pos < AFileBrowser.this.getCount()) 
			{
				ImageFileInfo info = mCurFileList.get(pos);
				if (info != null)
				{
					if (info.mIsDir)
						filename = null;
					else
						filename = info.mFilename;
				}
			}
		}
	}

	private AdapterView.OnItemClickListener mLsnEnterDir = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

			if (view != null && position >= 0 && position < mCurFileList.size()) 
			{
				ImageFileInfo info = mCurFileList.get(position);
				if (info != null)
				{
					if (info.mIsDir)
					{
						// Opening a directory clears any file name picked before, as the D-pad does.
						filename = null;
						// At the root the name is appended without a separator to avoid a double
						// slash: "/" and "sdcard" give "/sdcard", while "/sdcard" and "DCIM" give
						// "/sdcard/DCIM".
						if (!mStrCurPath.equals("/"))
						{
							mStrCurPath = mStrCurPath + "/" + info.mFilename;
						}
						else
						{
							mStrCurPath = mStrCurPath +info.mFilename;
						}
					
						mEtCurPath.setText(mStrCurPath);
						updateAll();
					}
					else
					{
						// A file click records its name, and the check below then starts loading.
						filename = info.mFilename;
					}
				}
			}
			 
			// Loading starts whenever filename holds a non-blank name, set by this click on a file or
			// by an earlier D-pad selection.
			if (filename != null && filename.trim().length() > 0)
			{
				showDialog(DIALOG_LOAD);	
				// showDialog runs first, so the progress dialog is up before run starts on the new
				// thread.
				new Thread(AFileBrowser.this).start();
			}
		}
	};

	
	/**
	 * Stores the image path under TAG_FILE in the private PREF_INFO preferences, committed
	 * synchronously; it returns true in every case.
	 */
	public static boolean putFileName(Context ctxt, String imagename) {
		SharedPreferences sp = ctxt.getSharedPreferences(PREF_INFO, MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(TAG_FILE, imagename);
		edit.commit();
		return true;
	}
	
	

	/**
	 * Reads the path stored by putFileName, or an empty string if none has been stored yet.
	 */
	public static String getFileName(Context ctxt) {
		String imagename = null;
		SharedPreferences info = ctxt.getSharedPreferences(PREF_INFO, MODE_PRIVATE); 
		imagename = info.getString(TAG_FILE, "");
		return imagename;
	}

	/**
	 * Turns filename into a full path with the same root rule as directory entry and reads the
	 * image size through ImageAdapter. Images wider than 1600 or taller than 1200 are scaled into
	 * tmp_src.jpg, and that path replaces the original only when scaling succeeds.
	 */
	@Override
	public void run() {
		String pathname = mStrCurPath;
		if (!pathname.equals("/"))
		{
			filename = pathname + "/" + filename;
		}
		else
		{
			filename = pathname + filename;
		}
		
		ImageAdapter ia = new ImageAdapter();
		ImageAdapter.ImageProperty property = ia.getProperty(filename);
		
		int width = property.mWidth;
		int height = property.mHeight;
		
		// Downscale large images to fit within 1600x1200, keeping the aspect ratio
		if (width > 1600 || height > 1200)
		{
			float tmp_scale = 0;
			// Landscape images get width 1600 and a proportional height: 3200x2400 gives a scale
			// of 0.5 and 1600x1200. A 1920x1080 image keeps its own size.
			if (width > height)
			{
				tmp_scale = 1600f/width;
				if (width == 1920 && height == 1080)
					;
				else if (ia.scale(filename, Global.completeImagePath("tmp_src.jpg"), 1600, (int)(height*tmp_scale)))
					filename = Global.completeImagePath("tmp_src.jpg");
			}
			else
			{
				// Portrait and square images get height 1200: 1500x3000 gives a scale of 0.4 and
				// 600x1200.
				tmp_scale = 1200f/height;
				if (ia.scale(filename, Global.completeImagePath("tmp_src.jpg"), (int)(width*tmp_scale), 1200))
					filename = Global.completeImagePath("tmp_src.jpg");
			}
		}
		// The stored path is either the original or the scaled copy. The result is set before
		// finish, and the dialog is dismissed and then removed so that a later showDialog builds a
		// fresh one.
		if (putFileName(this, filename)) {
			setResult(Activity.RESULT_OK);
			AFileBrowser.this.finish(); 
			dismissDialog(DIALOG_LOAD);
			removeDialog(DIALOG_LOAD);
		}
	}
}
