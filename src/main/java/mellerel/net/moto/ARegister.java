/*
 * Registration screen that shows the device id, accepts a typed license, and closes through one of
 * two menu actions. Register checks a non-empty entry against Register.calcLicense. On a mismatch
 * it shows a localized error dialog and stays open; otherwise it sets mode 1. Try calls setExpired
 * and sets mode 2. Both paths that close the screen return RESULT_OK, so a caller can tell them
 * apart only through Register.mMode.
 */
package mellerel.net.moto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

public class ARegister extends Activity
{
    /**
     * onOptionsItemSelected matches these ids, and onMenuOpened looks them up with findItem.
     */
    private final static int MENU_REGISTER_ID = Menu.FIRST;
    private final static int MENU_TRY_ID      = Menu.FIRST + 1;
    
    private TextView mUserId        = null;
    private TextView mLicense       = null;
    private EditText mEtUserId      = null;
    private EditText mEtLicense     = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.register);

        initComponents();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        
        MenuItem regItem = menu.add(Menu.NONE, MENU_REGISTER_ID, Menu.NONE, /*title*/R.string.reg_menu_register);
        regItem.setIcon(R.drawable.register_ok);
        
        // Order 1 places Try after Register, which uses order Menu.NONE, that is 0.
        MenuItem tryItem = menu.add(Menu.NONE, MENU_TRY_ID, 1, /*title*/R.string.reg_menu_try);
        tryItem.setIcon(R.drawable.tryout);
         
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case MENU_REGISTER_ID:
                onMenuRegister();

                break;
                
            case MENU_TRY_ID:
                onMenuTry();

                break;
        }
           
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        // UI language: 2 = simplified Chinese, 3 = traditional Chinese, otherwise English
        switch(Setting.getUiLanguage())
        {
        case 2:
            menu.findItem(MENU_REGISTER_ID).setTitle(R.string.reg_menu_register_chs);
            menu.findItem(MENU_TRY_ID).setTitle(R.string.reg_menu_try_chs);
            break;
            
        case 3:
            menu.findItem(MENU_REGISTER_ID).setTitle(R.string.reg_menu_register_cht);
            menu.findItem(MENU_TRY_ID).setTitle(R.string.reg_menu_try_cht);
            break;
            
        default:
            menu.findItem(MENU_REGISTER_ID).setTitle(R.string.reg_menu_register);
            menu.findItem(MENU_TRY_ID).setTitle(R.string.reg_menu_try);
            break;
        }
        
        return super.onMenuOpened(featureId, menu);
    }
    
    /**
     * Static helper that shows a one-button message dialog from any thread.
     */
    public final static class Dialog
    {
        public static void AfxMessageBox(String message, Activity actv, String title, String ok)
        {
            // The arguments are copied into finals so the anonymous Runnable below can capture
            // them.
            final String lMessage = message;
            final Context lContext = actv;
            final String lTitle = title;
            final String lOk = ok;
            
            // Posting to the activity's UI thread lets callers on other threads show the dialog,
            // because dialogs must be built on the UI thread.
            actv.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    errorMessageString(lMessage, lContext, lTitle, lOk);
                }
            });
        }
        
        private static void errorMessageString(String message, Context cxt, String title, String ok)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
            // A null listener on the positive button just dismisses the dialog.
            builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton(ok, null)
            .show();
        }
    }
    
    protected void onMenuRegister()
    {
        // The input is trimmed, so whitespace-only input counts as empty.
        String userLicense = mEtLicense.getText().toString().trim();
        // Empty input skips the check and still finishes with mode 1, without calling setRegisted.
        if(userLicense.length() > 0)
        {
            if(!userLicense.equals(Register.calcLicense()))
            {
                String msg   = "";
                String title = "";
                String ok    = "";
                
                switch(Setting.getUiLanguage())
                {
                case 2:
                    msg   = getString(R.string.reg_dlg_invalid_license_chs);
                    title = getString(R.string.error_chs);
                    ok    = getString(R.string.ok_chs);
                    break;
                    
                case 3:
                    msg   = getString(R.string.reg_dlg_invalid_license_cht);
                    title = getString(R.string.error_cht);
                    ok    = getString(R.string.ok_cht);
                    break;
                    
                default:
                    msg   = getString(R.string.reg_dlg_invalid_license);
                    title = getString(R.string.error);
                    ok    = getString(R.string.ok);
                    break;
                }
                Dialog.AfxMessageBox(msg, this, title, ok);
                
                // Returning here keeps the screen open so the license can be corrected.
                return;
            }
            else
            {
                Register.setRegisted(true);
            }
        }
        
        // Mode 1 records the register path, and onMenuTry sets 2 instead.
        Register.mMode = 1;

        setResult(RESULT_OK);
        finish();
    }
    
    protected void onMenuTry()
    {
        // Try calls setExpired(true), sets mode 2, and then returns RESULT_OK just like the
        // register path.
        Register.setExpired(true);
        Register.mMode = 2;
        
        setResult(RESULT_OK);
        finish();
    }
    
    private void initComponents()
    {
        mUserId      = (TextView)findViewById(R.id.reg_tv_id);
        mLicense     = (TextView)findViewById(R.id.reg_tv_license);
        mEtUserId    = (EditText)findViewById(R.id.reg_et_id);
        mEtLicense   = (EditText)findViewById(R.id.reg_et_license);
        
        // Uses the same language codes as onMenuOpened, and any other value gets the English
        // labels.
        switch(Setting.getUiLanguage())
        {
        case 2:
            mUserId.setText(R.string.reg_tv_id_chs);
            mLicense.setText(R.string.reg_tv_license_chs);
            break;
        case 3:
            mUserId.setText(R.string.reg_tv_id_cht);
            mLicense.setText(R.string.reg_tv_license_cht);
            break;
        default:
            mUserId.setText(R.string.reg_tv_id);
            mLicense.setText(R.string.reg_tv_license);
            break;
        }
        // The id field is prefilled from Register.getDeviceId, and this class never reads
        // mEtUserId back.
        mEtUserId.setText(Register.getDeviceId());
    }
}
