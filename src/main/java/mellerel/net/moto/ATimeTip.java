/*
 * Shows a fixed notice on a screen built in code, with one text row above one button row. onCreate
 * builds the views first and installs them. Then, only if Setting.load reports success, it
 * relabels the button in the stored language. The button sets RESULT_OK and closes the screen.
 */
package mellerel.net.moto;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ATimeTip extends Activity
{
    private LinearLayout mLayout = null;
    private TextView mTimeTip = null;
    private Button  mTipButton = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // initDialog must run before setContentView and updateUiLanguage, which both use the views
        // it creates.
        initDialog();
        setContentView(mLayout);
        
        // When load returns false the button keeps the default label set in initDialog.
        if(Setting.load())
            updateUiLanguage();
    }
    
    private void updateUiLanguage()
    {
        // The notice text is the same in every branch; only the button label follows the language,
        // and any unknown value gets the default label.
        switch(Setting.getUiLanguage())
        {
        case Setting.UI_LAN_CHINESE_S:
        {
            mTimeTip.setText(getSBuffer());
            mTipButton.setText(R.string.ok_chs);
        }
            break;
        case Setting.UI_LAN_CHINESE_T:
        {
            mTimeTip.setText(getSBuffer());
            mTipButton.setText(R.string.ok_cht);
        }
            break;
        default:
        {
            mTimeTip.setText(getSBuffer());
            mTipButton.setText(R.string.ok);
        }
            break;
        }
    }
    
    /**
     * Each row is a horizontal panel that fills the width, while the text and the button wrap
     * their content.
     */
    private void initDialog()
    {
        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout textPanel = new LinearLayout(this);
        textPanel.setOrientation(LinearLayout.HORIZONTAL);
        textPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
         mTimeTip = new TextView(this);
         mTimeTip.setText(getSBuffer().toString());
         mTimeTip.setGravity(Gravity.LEFT);
        textPanel.addView(mTimeTip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLayout.addView(textPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        LinearLayout buttonPanel = new LinearLayout(this);
        buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
        buttonPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                
        mTipButton = new Button(this);
        // Default label, kept unless updateUiLanguage runs.
        mTipButton.setText(R.string.ok);
        mTipButton.setOnClickListener(mLstTip);
        mTipButton.setGravity(Gravity.CENTER);
        buttonPanel.addView(mTipButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLayout.addView(buttonPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
    }
    
    /**
     * Builds a new buffer on each call, holding the notice in Chinese and then English with
     * contact lines, between two rule lines. It is not taken from resources, so it does not change
     * with the language setting.
     */
    private StringBuffer getSBuffer()
    {
        StringBuffer strb = new StringBuffer();
        strb.append("====================================");
        strb.append("\n");
        strb.append("试用期15天!请联系Examplesoft公司购买正式版!");
        strb.append("\n");
        strb.append("http://www.vendor.example");
        strb.append("\n");
        strb.append("电邮： sales@vendor.example");
        strb.append("\n");
        strb.append("电话：+15550100123 ");
        strb.append("\n");
        strb.append("         ");
        strb.append("\n");
        strb.append("Trial for 15 days! Please contact Examplesoft to buy full release version!");
        strb.append("\n");
        strb.append("http://www.vendor.example");
        strb.append("\n");
        strb.append("email: sales@vendor.example");
        strb.append("\n");
        strb.append("tel: +15550100123");
        strb.append("\n");
        strb.append("=====================================");
        return strb;
    }
    
    private View.OnClickListener mLstTip=new View.OnClickListener()
    {
        public void onClick(final View view)
        {
            // Any click returns RESULT_OK; the screen has no cancel path of its own.
            setResult(RESULT_OK);
            finish();
        }
    };
}
