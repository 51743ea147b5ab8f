/*
 * Shows the license registration dialogs and checks an entered code against Register.calcLicense.
 * processSingleTip(Context, String) records the context and device id, then opens the entry dialog
 * in the UI language chosen in Setting. The entry dialog's OK button compares the typed text. On a
 * match it stores and saves the license and opens the already-registered dialog; on a mismatch it
 * alternates between an invalid-license notice and the entry dialog. All state is static, so the
 * dialogs share one context, one id, one input field and the isreg flag, which also picks the OK
 * button label. The other two buttons open the purchase page and a prefilled support email.
 */
package mellerel.net.moto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RegTip {
	/**
	 * Input field of the most recent entry dialog. The OK handler reads it, so the six-argument
	 * showSimpleDialog must have run first.
	 */
	private static EditText	telicenseID;
	/**
	 * Set by processSingleTip(Context, String) and reused by the button handlers long after the
	 * call that set it.
	 */
	private static Context	context;
	private static String	ID;
	/**
	 * True selects the reg_ok label for the OK button and, on a wrong code, leads to the
	 * invalid-license notice. It is flipped on each mismatch and cleared when the registered
	 * dialog is shown.
	 */
	private static boolean	isreg				= true;
	/**
	 * Suffix appended to the device id wherever the id is shown or mailed.
	 */
	private static String	mDeviceIdmark		= "M";
	private static String	buymarket			= "http://shop.example/market-ocrmotoCN2.htm";
	private static String	android_servermail	= "support@vendor.example";
	private static String	mContentTitle		= "ScanDic for Moto 2.1";
	private static String	mContent			= "\nProduct Model: ";

	/**
	 * Restores the first state, so the next entry dialog shows the reg_ok label.
	 */
	public static void setreg() {
		isreg = true;
	}

	public static void processSingleTip(Context ct, String textID) {
		context = ct;
		ID = textID;
		// Values 1, 2 and 3 pick the plain, _chs and _cht resource sets; any other value falls
		// back to the plain set, the same as 1.
		switch(Setting.getUiLanguage()) {
			case 1:
				showSimpleDialog(R.string.reg_menu_register,
						R.string.reg_tv_tip, R.string.reg_tv_id, textID,
						R.string.reg_tv_license, ct);
				break;
			case 2:
				showSimpleDialog(R.string.reg_menu_register_chs,
						R.string.reg_tv_tip_chs, R.string.reg_tv_id_chs,
						textID, R.string.reg_tv_license_chs, ct);
				break;
			case 3:
				showSimpleDialog(R.string.reg_menu_register_cht,
						R.string.reg_tv_tip_cht, R.string.reg_tv_id_cht,
						textID, R.string.reg_tv_license_cht, ct);
				break;
			default:
				showSimpleDialog(R.string.reg_menu_register,
						R.string.reg_tv_tip, R.string.reg_tv_id, textID,
						R.string.reg_tv_license, ct);
				break;
		}

	}

	public static void showSimpleDialog(int titleId, int reg_tip, int text,
			String textID, int textlicenseID, Context ct) {
		// Vertical layout: the tip text, then a row with the id label and id, then a row with the
		// license label and an editable field.
		LinearLayout linearLayout = new LinearLayout(ct);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		TextView reg_t = new TextView(ct);
		reg_t.setGravity(Gravity.LEFT);
		reg_t.setPadding(5, 5, 5, 5);
		reg_t.setText(reg_tip);
		reg_t.setTextSize(15);
		reg_t.setTextColor(Color.WHITE);
		linearLayout.addView(reg_t, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout linearLayoutID = new LinearLayout(ct);
		linearLayoutID.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutID.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView tv = new TextView(ct);
		tv.setGravity(Gravity.LEFT);
		tv.setPadding(5, 5, 5, 5);
		tv.setText(text);
		tv.setTextSize(15);
		tv.setTextColor(Color.WHITE);

		TextView tvID = new TextView(ct);
		tvID.setGravity(Gravity.LEFT);
		tvID.setPadding(5, 5, 5, 5);
		// The suffix makes the shown id match the one sent in the support email.
		tvID.setText(textID + mDeviceIdmark);
		tvID.setTextSize(15);
		tvID.setTextColor(Color.WHITE);
		linearLayoutID.addView(tv, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linearLayoutID.addView(tvID, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout linearLayoutLicense = new LinearLayout(ct);
		linearLayoutLicense.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutLicense.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		TextView tvlicense = new TextView(ct);
		tvlicense.setGravity(Gravity.LEFT);
		tvlicense.setPadding(5, 5, 5, 5);
		tvlicense.setText(textlicenseID);
		tvlicense.setTextSize(15);
		tvlicense.setTextColor(Color.WHITE);

		// Stored statically and replaced each time this method runs, so the OK handler always
		// reads the latest field.
		telicenseID = new EditText(ct);
		telicenseID.setGravity(Gravity.LEFT);
		telicenseID.setPadding(5, 5, 5, 5);

		linearLayoutLicense.addView(tvlicense, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linearLayoutLicense.addView(telicenseID, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		linearLayout.addView(linearLayoutID, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.addView(linearLayoutLicense,
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));

		// Button labels are fixed when the dialog is built, so getOkId reads isreg as it stands at
		// this moment.
		AlertDialog alert = dialogCreateTrial(titleId, ct);
		alert.setView(linearLayout);
		alert.show();
	}

	public static AlertDialog dialogCreateTrial(int titleId, Context ct) {

		return new AlertDialog.Builder(ct)
				.setTitle(titleId)
				.setPositiveButton(getOkId(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (dialog == null) {
									return;
								} else {
									// A mismatch with isreg true flips it to false and shows the
									// invalid notice, whose OK now carries the ok label. Pressing
									// that OK with the same text flips isreg back to true and
									// reopens the entry dialog with the reg_ok label.
									if (!(telicenseID.getText().toString().equals(Register
											.calcLicense()))) {
										if (isreg) {
											isreg = !isreg;
											showSimpleDialog(context);
										} else {
											isreg = !isreg;
											processSingleTip(context, ID);
										}
									} else {
										// The license goes into Setting first so that the
										// registered dialog can show Setting.getLicense; that
										// dialog clears isreg before the saves run.
										Setting.setLicense(telicenseID.getText().toString());
										processSingleTip(context, ID, Setting.getLicense());
										Setting.save();
										Setting.save();
										dialog.dismiss();
									}
								}
							}
						})
				.setNeutralButton(getBuyId(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (dialog == null) {
									return;
								} else {
									// Opens the stored purchase address in whatever app handles
									// ACTION_VIEW, using the context recorded by processSingleTip.
									Uri uri = Uri.parse(buymarket);
									Intent returnIt = new Intent(Intent.ACTION_VIEW, uri);
									context.startActivity(returnIt);
								}
							}
						})
				.setNegativeButton(getSengId(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (dialog == null) {
									return;
								} else {
									// ACTION_SENDTO with a mailto URI targets mail apps. The body
									// carries the id with its suffix plus the device model, SDK
									// and release, and asks the user to add the payment order
									// number.
									Uri emailUri = Uri.parse("mailto:" + android_servermail);
									Intent returnIt = new Intent(Intent.ACTION_SENDTO,
											emailUri);
									returnIt.putExtra(Intent.EXTRA_TEXT, "UserNumber = "
											+ ID
											+ mDeviceIdmark
											+ "\nThe Order number for payment from Google CheckOut is:  "
											+ "(Note: Please input Order Number here and send to us via email. "
											+ "We will reply the suited Unlock Code to you later!)"
											+ mContent + Build.MODEL + ","
											+ Build.VERSION.SDK + ","
											+ Build.VERSION.RELEASE);
									returnIt.putExtra(Intent.EXTRA_SUBJECT, mContentTitle);
									context.startActivity(returnIt);
								}
							}
						}).create();
	}

	/**
	 * The language chooses the resource set, and isreg chooses between the reg_ok and ok ids
	 * within it; unknown languages use the set of case 1.
	 */
	public static int getOkId() {
		int id;
		switch(Setting.getUiLanguage()) {
			case 1:
				id = (isreg) ? R.string.reg_ok : R.string.ok;
				break;
			case 2:
				id = (isreg) ? R.string.reg_ok_chs : R.string.ok_chs;
				break;
			case 3:
				id = (isreg) ? R.string.reg_ok_cht : R.string.ok_cht;
				break;
			default:
				id = (isreg) ? R.string.reg_ok : R.string.ok;
		}
		return id;
	}

	/**
	 * Returns literal text rather than a resource id; cases 2 and 3 give simplified and
	 * traditional Chinese labels.
	 */
	public static CharSequence getBuyId() {
		String str = "";
		switch(Setting.getUiLanguage()) {
			case 1:
				str = "Buy now";
				break;
			case 2:
				str = "立即购买";
				break;
			case 3:
				str = "立即購買";
				break;
			default:
				str = "Buy now";
				break;
		}
		return str;
	}

	/**
	 * Same language choice as getBuyId, used for the email button label.
	 */
	public static String getSengId() {
		String str = "";
		switch(Setting.getUiLanguage()) {
			case 1:
				str = "Send UserNumber";
				break;
			case 2:
				str = "发送序列号";
				break;
			case 3:
				str = "發送序列號";
				break;
			default:
				str = "Send UserNumber";
				break;
		}
		return str;
	}

	/**
	 * Invalid-license notice. It is built with dialogCreateTrial, so its buttons act like the
	 * entry dialog's, and its OK rechecks the field from the last entry dialog.
	 */
	public static void showSimpleDialog(Context ct) {
		LinearLayout linearLayout = new LinearLayout(ct);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView tv = new TextView(ct);
		tv.setGravity(Gravity.LEFT);
		tv.setPadding(5, 5, 5, 5);
		tv.setTextSize(15);
		tv.setTextColor(Color.WHITE);
		linearLayout.addView(tv, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		AlertDialog alert;
		switch(Setting.getUiLanguage()) {
			case 1:
				tv.setText(R.string.reg_dlg_invalid_license);
				alert = dialogCreateTrial(R.string.reg_menu_register, ct);
				break;
			case 2:
				tv.setText(R.string.reg_dlg_invalid_license_chs);
				alert = dialogCreateTrial(R.string.reg_menu_register_chs, ct);
				break;
			case 3:
				tv.setText(R.string.reg_dlg_invalid_license_cht);
				alert = dialogCreateTrial(R.string.reg_menu_register_cht, ct);
				break;
			default:
				tv.setText(R.string.reg_dlg_invalid_license);
				alert = dialogCreateTrial(R.string.reg_menu_register, ct);
				break;
		}

		alert.setView(linearLayout);
		alert.show();
	}

	/**
	 * Shows the registered state with the given license; unlike the two-argument form, it does not
	 * record ct or deviceId.
	 */
	public static void processSingleTip(Context ct, String deviceId, String license) {
		switch(Setting.getUiLanguage()) {
			case 1:
				showSimpleDialog(R.string.reg_menu_register,
						R.string.regged_already, R.string.reg_tv_id, deviceId,
						R.string.reg_tv_license, license, ct);
				break;
			case 2:
				showSimpleDialog(R.string.reg_menu_register_chs,
						R.string.regged_already_chs, R.string.reg_tv_id_chs,
						deviceId, R.string.reg_tv_license_chs, license, ct);
				break;
			case 3:
				showSimpleDialog(R.string.reg_menu_register_cht,
						R.string.regged_already_cht, R.string.reg_tv_id_cht,
						deviceId, R.string.reg_tv_license_cht, license, ct);
				break;
			default:
				showSimpleDialog(R.string.reg_menu_register,
						R.string.regged_already, R.string.reg_tv_id, deviceId,
						R.string.reg_tv_license, license, ct);
				break;
		}
	}

	public static void showSimpleDialog(int titleId, int reg_tip, int text, String textID,
			int textlicenseID, String license, Context ct) {
		// Cleared before the buttons are built, so getOkId picks the ok label; it stays false
		// until setreg or a mismatch flips it.
		isreg = false;
		LinearLayout linearLayout = new LinearLayout(ct);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		TextView reg_t = new TextView(ct);
		reg_t.setGravity(Gravity.LEFT);
		reg_t.setPadding(5, 5, 5, 5);
		reg_t.setText(reg_tip);
		reg_t.setTextSize(15);
		reg_t.setTextColor(Color.WHITE);
		linearLayout.addView(reg_t, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout linearLayoutID = new LinearLayout(ct);
		linearLayoutID.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutID.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView tv = new TextView(ct);
		tv.setGravity(Gravity.LEFT);
		tv.setPadding(5, 5, 5, 5);
		tv.setText(text);
		tv.setTextSize(15);
		tv.setTextColor(Color.WHITE);

		TextView tvID = new TextView(ct);
		tvID.setGravity(Gravity.LEFT);
		tvID.setPadding(5, 5, 5, 5);
		tvID.setText(textID + mDeviceIdmark);
		tvID.setTextSize(15);
		tvID.setTextColor(Color.WHITE);
		linearLayoutID.addView(tv, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linearLayoutID.addView(tvID, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout linearLayoutLicense = new LinearLayout(ct);
		linearLayoutLicense.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutLicense.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		TextView tvlicense = new TextView(ct);
		tvlicense.setGravity(Gravity.LEFT);
		tvlicense.setPadding(5, 5, 5, 5);
		tvlicense.setText(textlicenseID);
		tvlicense.setTextSize(15);
		tvlicense.setTextColor(Color.WHITE);

		// Shows the license as read-only text in place of the entry field.
		TextView tvlicenseStr = new TextView(ct);
		tvlicenseStr.setGravity(Gravity.LEFT);
		tvlicenseStr.setPadding(5, 5, 5, 5);
		tvlicenseStr.setText(license);
		tvlicenseStr.setTextSize(15);
		tvlicenseStr.setTextColor(Color.WHITE);

		linearLayoutLicense.addView(tvlicense, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linearLayoutLicense.addView(tvlicenseStr, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		linearLayout.addView(linearLayoutID, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.addView(linearLayoutLicense,
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));

		AlertDialog alert = dialogCreateRegged(titleId, ct);
		alert.setView(linearLayout);
		alert.show();
	}

	/**
	 * OK only dismisses the dialog; there is no license check and there are no other buttons.
	 */
	public static AlertDialog dialogCreateRegged(int titleId, Context ct) {

		return new AlertDialog.Builder(ct)
				.setTitle(titleId)
				.setPositiveButton(getOkId(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (dialog == null) {
									return;
								} else {
									dialog.dismiss();
								}
							}
						}).create();
	}

}
