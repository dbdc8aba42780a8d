/*
 * Signs a user in to a school, with the school taken from saved preferences when the activity is
 * started with the logout flag, or otherwise from the launching intent. A button click builds a
 * dated userid/password string and encrypts it through Authentication. It then sends it as a GET
 * with AsyncHttpClient to the URL that DataManager builds, and the parsed XML reply's first
 * element decides the outcome. On success the user's details go into the shared preferences file
 * and the encrypted credentials are inserted into a local table on a background thread.
 * MenuActivity is then started with those encrypted values.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.School;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.Authentication;
import com.telvivan.wizlearnapp.Utility.DataBaseHelper;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class LoginActivity extends Activity {

	private String TAG = LoginActivity.class.getSimpleName();

	private EditText accountEditText, passwordEditText;
	private Button loginButton;

	private ProgressBar loginBtnProgressBar;
	private DataBaseHelper                  dbHelper;

	/**
	 * Stays null until onCreate assigns it. requestLogin falls back to the displayed school text
	 * while it is still null.
	 */
	private String schoolId = null;
	private String schoolPath = null;
	private School selSchool;
	private TextView    schoolText;

	private boolean isLogout;
	/**
	 * Saved to preferences and the local table. The login URL reads checkBox.isChecked() instead,
	 * which the listener keeps equal to this field while the box is shown.
	 */
	private boolean isParent;
	private boolean isCorp;

	/**
	 * Set by saveLoginDetails2Database and read by goToMenu, so both are null until a successful
	 * login.
	 */
	private String enc_userId = null;
	private String enc_password = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_layout);

		// Without a network the layout is shown but initViews never runs and no listeners are
		// attached, so the screen stays inert.
		if (!Utils.hasNetwork(this)) {
			Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
		} else {
			isLogout = getIntent().getBooleanExtra("is_logout", false);

			initViews();

			// The saved values must be read before clearStore, because clearStore wipes every key
			// except the three school entries. That drops is_corp and is_parent, so they read as
			// false on the next such start.
			if (isLogout) { // logout, use the stored school by default
				SharedPreferences sp = getSharedPreferences("wizlearn_preference",
						MODE_PRIVATE);
				isCorp = sp.getBoolean("is_corp", false);
				schoolId = sp.getString("school_id", "");
				schoolPath = sp.getString("school_path", "");
				isParent = sp.getBoolean("is_parent", false);
				schoolText.setText(sp.getString("school", ""));

				clearStore();
			} else {
				isCorp = getIntent().getBooleanExtra("is_corp", false);
				selSchool = getIntent().getParcelableExtra("school");
				if (selSchool != null) {
					schoolId = selSchool.getGroupID();
					schoolPath = selSchool.getPath();
					schoolText.setText(selSchool.getGroupName());
				} else {
					// no school object, use the entered school text
					schoolId = getIntent().getStringExtra("schoolStr");
					schoolPath = "";
					schoolText.setText(schoolId);
				}
			}

			if (isCorp) {
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(isParent);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						isParent = isChecked;
					}
				});
			} else {
				checkBox.setVisibility(View.GONE);
			}

			loginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (accountEditText.getText().toString().equals("")
							|| passwordEditText.getText().toString().equals("")) {
						Toast
								.makeText(LoginActivity.this, R.string.your_account_and_password_cannot_be_empty,
										Toast.LENGTH_LONG).show();
					} else {
						// The button is hidden until validateLogin or onFailure restores it, which
						// blocks repeated submits while a request is pending.
						loginBtnEvent();
						loginButton.setVisibility(View.GONE);
						loginBtnProgressBar.setVisibility(View.VISIBLE);
					}
				}
			});

			schoolMenuBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, SchoolActivity.class);
					startActivity(intent);
					// Finishing means the user comes back here only through SchoolActivity, which
					// brings a fresh school choice.
					finish();

				}
			});
		}

	}

	public void initViews() {
		loginButton = (Button) findViewById(R.id.login_button);
		schoolMenuBtn = (Button) findViewById(R.id.menu_school_sel);
		accountEditText = (EditText) findViewById(R.id.login_account_edit);
		passwordEditText = (EditText) findViewById(R.id.login_password_edit);
		schoolText = (TextView) findViewById(R.id.school_search_box);
		loginBtnProgressBar = (ProgressBar) findViewById(R.id.login_btn_progressbar);
		loginBtnProgressBar.setVisibility(View.GONE);
		checkBox = (CheckBox) findViewById(R.id.isparent_checkbox);

	}

	public void loginBtnEvent() {
		String preEncryptionString = "";
		try {
			// Produces "userid=<YYYYMMDD>|<account>&password=<encoded>". The account is not
			// URL-encoded, but the password is, so password "a b" becomes "a+b". If encoding
			// throws, the string stays empty and the empty text is encrypted.
			preEncryptionString = "userid=" + Utils.getYYYYMMDD() + "|" + accountEditText.getText().toString()
					+ "&password=" + URLEncoder.encode(passwordEditText.getText().toString(), "UTF-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String cipherText = null;
		Authentication authentication = new Authentication();
		try {
			// If Encrypt throws, cipherText stays null and is passed on as null to the URL
			// builder.
			cipherText = authentication.Encrypt(preEncryptionString, "ENCRYPTION_KEY_PLACEHOLDER");
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestLogin(LoginActivity.this, cipherText);

	}

	public void requestLogin(Context c, String cipherText) {

		if (schoolId == null) {
			schoolId = schoolText.getText().toString();
		}

		if (!Utils.hasNetwork(this)) {
			Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			// The parent flag is sent from the checkbox state, which for non-corporate schools is
			// the state of the hidden box.
			String loginUrl = DataManager.getURL_AuthenticateAESAndroid(c, cipherText, schoolId, checkBox.isChecked());

			client.get(loginUrl, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String response) {

					// The parser may return null or an empty list; validateLogin treats both as a
					// bad reply.
					ArrayList<String> parsingXmlResult = DataManager.parseXML_LoginReply(response);

					validateLogin(parsingXmlResult);
				}

				@Override
				public void onFailure(Throwable throwable, String message) {

					super.onFailure(throwable, message);
					Toast.makeText(LoginActivity.this, getString(R.string.service_unavailable) + throwable.toString(),
							Toast.LENGTH_LONG).show();

					loginBtnProgressBar.setVisibility(View.GONE);
					loginButton.setVisibility(View.VISIBLE);
				}
			});

		}
	}

	/**
	 * The first element is the status. A "true" reply must carry at least four elements, because
	 * indices 1 to 3 are read as encrypted puid, role and school type.
	 */
	public void validateLogin(ArrayList<String> arr_reply) {

		if (arr_reply == null || arr_reply.size() == 0) {
			// invalid
			displayAlert(getString(R.string.error), getString(R.string.return_incorrect_data));

		} else {

			if (arr_reply.get(0).equalsIgnoreCase("true")) {
				storeUserInfo(arr_reply.get(1), arr_reply.get(2), arr_reply.get(3));
				saveLoginDetails2Database();
				goToMenu();
			} else if (arr_reply.get(0).equalsIgnoreCase("ErrorCode 9")) {
				// Error code 9 opens the parent registration page for this school and account.
				// This activity stays open underneath the page.
				String url = DataManager.getURL_ParentRegister(this, "register", schoolId,
						accountEditText.getText().toString());
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("is_register", true);
				intent.putExtra("url", url);
				startActivity(intent);
			} else if (arr_reply.get(0).equalsIgnoreCase("ErrorCode 3")) {
				displayAlert(getString(R.string.error),
						getString(R.string.invalid_credentials_Please_enter_a_valid_userid_and_password_));

			} else {

				// Any other status string is shown to the user as the message, unchanged.
				displayAlert(getString(R.string.error), arr_reply.get(0));
			}

		}
		// Runs for every outcome, including success, where the activity is already finishing.
		loginBtnProgressBar.setVisibility(View.GONE);
		loginButton.setVisibility(View.VISIBLE);
	}

	public void goToMenu() {

		Intent intent = new Intent();
		// The extra keys contain spaces; MenuActivity has to use these exact strings to read them.
		intent.putExtra("encId from Login", enc_userId);
		intent.putExtra("encPwd from Login", enc_password);
		intent.setClass(this, MenuActivity.class);
		this.startActivity(intent);
		finish();
	}

	public void displayAlert(String title, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(title);
		alert.setMessage(message);
		// The empty listener only lets the OK button dismiss the dialog.
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	private void storeUserInfo(String puid, String role, String schoolType) {
		Authentication authentic = new Authentication();
		String decryptedPuid = null;
		try {
			// Decryption uses the same fixed key as the request. On failure the exception is
			// logged and a null puid is stored.
			decryptedPuid = authentic.Decrypt(puid, "ENCRYPTION_KEY_PLACEHOLDER");
		} catch (Exception e) {
			Log.v(TAG, e.toString());
		}
		SharedPreferences         sp  = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();

		spe.putString("name", accountEditText.getText().toString());
		spe.putString("displayname", accountEditText.getText().toString());
		spe.putBoolean("password_status", true);
		spe.putString("puid", decryptedPuid);
		spe.putString("role", role);
		spe.putString("school_id", schoolId);
		spe.putString("school_path", schoolPath);
		spe.putBoolean("is_parent", isParent);
		spe.putBoolean("is_corp", isCorp);
		// A school name from the Parcelable takes priority over the typed text, matching how
		// onCreate filled schoolText.
		spe.putString("school", selSchool != null ? selSchool.getGroupName() : schoolText.getText().toString());
		// commit writes synchronously, so the values are on disk before goToMenu starts
		// MenuActivity.
		spe.commit();

	}

	private void clearStore() {
		SharedPreferences         sp  = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();

		spe.clear();

		// keep the school info, it is needed for the next login
		spe.putString("school_id", schoolId);
		spe.putString("school_path", schoolPath);
		spe.putString("school", selSchool != null ? selSchool.getGroupName() : schoolText.getText().toString());
		spe.commit();

	}

	private void saveLoginDetails2Database() {

		Authentication authentic = new Authentication();
		try {
			// Encryption runs on the calling thread, before the worker starts, so goToMenu already
			// sees both values.
			enc_userId = authentic.Encrypt(accountEditText.getText().toString(), "ENCRYPTION_KEY_PLACEHOLDER");
			enc_password = authentic.Encrypt(passwordEditText.getText().toString(), "ENCRYPTION_KEY_PLACEHOLDER");
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (dbHelper == null) {
					// Created lazily on the worker thread and kept for later saves.
					dbHelper = new DataBaseHelper(LoginActivity.this);
				}

				ContentValues values = new ContentValues();
				values.put("enc_userid", enc_userId);
				values.put("enc_password", enc_password);
				// Stored as the text "true" or "false".
				values.put("isParent", String.valueOf(isParent));
				values.put("instance", schoolId);
				// Locking on the activity keeps two saves from opening and closing the database at
				// the same time. insert itself reports most failures by returning -1, and the
				// catches ignore any SQLite error that escapes.
				synchronized (LoginActivity.this) {
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					try {
						db.insert("user_cached_account", null, values);
					} catch (SQLiteConstraintException e) {
					} catch (SQLiteException e) {
					} finally {
						if (db.isOpen()) {
							db.close();
						}
					}
				}

			}
		}).start();
	}

	/**
	 * Assigned in initViews together with the other views.
	 */
	private CheckBox checkBox;
	private Button   schoolMenuBtn;
}
