/*
 * Bridges a native game engine to Android UI services: static entry points called by the engine
 * post codes to a Handler, which shows or hides a text field and soft keyboard, opens store pages,
 * starts purchases, shows a progress dialog or a tab-separated alert, and drives banner and
 * interstitial ads. Results go back to the engine through Native callbacks such as
 * nativeTextFieldCB and nativeAlertViewCB. Every static method reaches state through the single
 * instance in app, so the constructor must run first; it builds the hidden text field and the ad
 * views on the given layout. It also renders text lines into a power-of-two RGBA byte buffer and
 * records the used width and height for later getters.
 */
package biz.gallelor.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.gallelor.monsterzombie2lnfree.Main;
import biz.gallelor.monsterzombie2lnfree.R;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.kakao.talk.KakaoLink;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class App {
	/**
	 * Codes carried in msg.what; handleMessage acts on codes 2 through 8 and 13, and a message
	 * with any other code passes through the switch with no effect.
	 */
	public static final int HANDLER_OPEN_IME_KEYBOARD			= 2;
	public static final int HANDLER_REOPEN_IME_KEYBOARD			= 3;
	public static final int HANDLER_CLOSE_IME_KEYBOARD			= 4;
	public static final int HANDLER_IAP_SEARCH					= 5;
	public static final int HANDLER_IAP_PURCHASE				= 6;
	public static final int HANDLER_ALERTVIEW					= 7;
	public static final int HANDLER_ACTIVITYINDICATOR			= 8;
	public static final int HANDLER_TSTORE_SETUP_GAMECENTER		= 9;
	public static final int HANDLER_TSTORE_SHOW_GAMECENTER		= 10;
	public static final int HANDLER_TSTORE_SEND_ACHIEVEMENT		= 11;
	public static final int HANDLER_TSTORE_SEND_SCORE			= 12;
	public static final int HANDLER_ADMOB						= 13;
	public static final int HANDLER_ADTAPJOY					= 14;		// AdTapjoy
	public static final int HANDLER_SHOWTAPJOY					= 15;		// AdTapjoy

	/**
	 * True from the moment the open message is handled until the close message is handled.
	 */
	public boolean keyboard = false;

	/**
	 * Bound to the looper of the thread that constructs App, so every case below runs on that
	 * thread; msg.obj is a String for each case that reads it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_OPEN_IME_KEYBOARD:
				{
					// Old text is cleared and the hint shown before focusing, since showSoftInput
					// needs the field to be the focused view.
					String hint = (String)msg.obj;
					edit.setText("");
					edit.setHint(hint);
					edit.setVisibility(View.VISIBLE);
					edit.requestFocus();
					InputMethodManager imm = (InputMethodManager)main.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);

					keyboard = true;
				}
				break;
			case HANDLER_REOPEN_IME_KEYBOARD:
				{
					// Keeps whatever text is already typed and only restores focus and the
					// keyboard.
					edit.requestFocus();
					InputMethodManager imm = (InputMethodManager)main.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
				}
				break;
			case HANDLER_CLOSE_IME_KEYBOARD:
				{
					String str = (String)msg.obj;
					Log.e("ok", "edited : ["+str+"]");
					// The text reaches the engine as bytes in the platform default charset, before
					// the field is hidden.
					Native.nativeTextFieldCB(str.getBytes());
					edit.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager)main.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

					keyboard = false;
				}
				break;
			case HANDLER_IAP_SEARCH:
				{
					String sPIDs = (String)msg.obj;
					main.storeSearch(sPIDs);
				}
				break;
			case HANDLER_IAP_PURCHASE:
				{
					String sPID = (String)msg.obj;
					main.popPurchaseDlg(sPID);
				}
				break;
			case HANDLER_ACTIVITYINDICATOR:
				{
					String sShow = (String)msg.obj;
					// showActivityIndicator only posts "0" or "1", so parseInt gets a digit here.
					int iShow = Integer.parseInt(sShow);
					app._showActivityIndicator(iShow);
				}
				break;
			case HANDLER_ALERTVIEW:
				{
					String sMsg = (String)msg.obj;
					app._showAlertView(sMsg);
				}
				break;
			case HANDLER_ADMOB:
				{
					String sIndex = (String)msg.obj;
					// Posted only by adMob(), which checks that admob exists; 0 closes, 1 loads
					// the banner, 2 or 3 loads the interstitial.
					app.admob.show(Integer.parseInt(sIndex));
				}
				break;
			}
		}
	};

	/**
	 * Set by the constructor; static entry points dereference it, so calling one before an App
	 * exists throws NullPointerException.
	 */
	static App app = null;

	Main main;

	Net net = null;
	KakaoLink kakaoLink = null;
	iProgressDialog progressDialog = null;
	iAdMob admob;
	RelativeLayout adLayout;

	class TextField extends EditText {
		public TextField(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		public TextField(Context context) {
			super(context);
		}
		// swallow the back key while the IME is up
		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			// Only ACTION_DOWN is consumed; the matching ACTION_UP still goes to
			// super.onKeyPreIme.
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			return super.onKeyPreIme(keyCode, event);
		}
	}
	TextField edit = null;


	public App(Main _main, RelativeLayout layout) {
		_main.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// app must be set before setEditText and loadAdMob, because iAdMob's constructor reads
		// app.main and app.adLayout.
		app = this;
		app.main = _main;

		app.setEditText(layout);
		app.loadAdMob(layout);
	}

	public static int getLanguage() {
		Context c = app.main.getApplicationContext();
		// Returns 1 for a Korean locale and 0 for any other language.
		return c.getResources().getConfiguration().locale.getLanguage().equals("ko") ? 1 : 0;
	}

	public static void vibratePlay(int msec) {
		Vibrator vibe = (Vibrator)app.main.getSystemService(Context.VIBRATOR_SERVICE);
		vibe.vibrate(msec);
	}

	public static void addShortcut() {
		app.addShortcut(app.main.getApplicationContext());
	}
	/**
	 * Asks the launcher to add a shortcut that starts the main activity; the "duplicate" extra set
	 * to false asks it not to add a second copy.
	 */
	private void addShortcut(Context context){
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.setClassName(context, app.main.getClass().getName());
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(R.string.app_name));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		intent.putExtra("duplicate", false);

		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		main.sendBroadcast(intent);
	}

	public static void goLink(String sType) {
		try {
		// linkTelecom picks one of four stores; any other value does nothing, and any exception
		// (bad sType, missing activity) is swallowed so a failed link is silent.
		switch (app.main.linkTelecom) {
			case 0: app._goLink_google(sType); break;
			case 1: app._goLink_tstore(sType); break;
			case 2: app._goLink_olleh(sType); break;
			case 3: app._goLink_uplus(sType); break;
		}
		} catch (Exception e) {
		}
	}

	public void _goLink_google(String sType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		String sURL;
		// sType "0" opens a publisher search; any other number opens the product page for
		// main.linkPID.
		if (Integer.parseInt(sType) == 0) {
			sURL = "market://search?q=ExampleStudio";
		} else {
			sURL = "market://details?id=" + main.linkPID;
		}
		Uri uri = Uri.parse(sURL);
		intent.setData(uri);
		main.startActivity(intent);
	}

	public void _goLink_tstore(String sType) {
		// Existence of the store app's data directory is used as the install check; when it is
		// absent nothing happens.
		File f = new File("/data/data/com.skt.skaf.A000Z00040");
		boolean isExist = f.isDirectory();
		if (isExist) {
			Intent intent = main.getPackageManager().getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction("COLLAB_ACTION");
			if (Integer.parseInt(sType) == 0) {
				// The URI extra is sent as bytes in the platform default charset, not as a String.
				intent.putExtra("com.skt.skaf.COL.URI", "SEARCH_ACTION/0/ExampleStudio".getBytes());
			} else {
				intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + main.linkPID + "/0").getBytes());
			}
			intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
			main.startActivity(intent);
		}
	}

	public void _goLink_olleh(String sType) {
		File f = new File("/data/data/com.kt.olleh.storefront");
		boolean isExist = f.isDirectory();
		if (isExist) {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			if (Integer.parseInt(sType) == 0) {
				intent.setType("vnd.kt.olleh.storefront/search.kt.olleh.storefront");
				intent.putExtra("N_ID", "A");
				intent.putExtra("KEYWORD", "ExampleStudio");
			} else {
				intent.setType("vnd.kt.olleh.storefront/detail.kt.olleh.storefront");
				intent.putExtra("CONTENT_TYPE", "APPLICATION");
				intent.putExtra("P_TYPE", "c");
				intent.putExtra("P_ID", main.linkPID);
				intent.putExtra("N_ID", "A001003");
				intent.putExtra("CAT_TYPE", "GAME");
			}

			main.startActivity(intent);
		}
	}

	public void _goLink_uplus(String sType) {
		File f = new File("/data/data/android.lgt.appstore");
		boolean isExist = f.isDirectory();
		if (isExist) {
			Intent intent = new Intent();

			if (Integer.parseInt(sType) == 0) {
				intent.setClassName("android.lgt.appstore", 
						"android.lgt.appstore.SearchResultList");
				intent.putExtra("Recognition", true);
				intent.putExtra("SearchWord", "ExampleStudio");
			} else {
				intent.setClassName("android.lgt.appstore", 
						"android.lgt.appstore.Store");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
				intent.putExtra("payload", "PID=" + main.linkPID );
			}

			main.startActivity(intent);
		}
	}

	/**
	 * When opening, contents becomes the hint; when closing, contents is the final text sent to
	 * the engine.
	 */
	static void showEditText(boolean bShow, String contents) {
		app.sendMessage((bShow)? HANDLER_OPEN_IME_KEYBOARD : HANDLER_CLOSE_IME_KEYBOARD, contents);
	}
	static void storeSearch(String sPIDs) {
		String sPIDs2 = new String(sPIDs);
		app.sendMessage(HANDLER_IAP_SEARCH, sPIDs2);
	}
	static void storePurchase(String sPID) {
		String sPID2 = new String(sPID);
		app.sendMessage(HANDLER_IAP_PURCHASE, sPID2);
	}

	/**
	 * The message is only queued; the handler processes it later on its own thread, so callers
	 * return before any UI changes.
	 */
	public void sendMessage(int id, Object obj) {
		Message msg = new Message();
		msg.what = id;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	void loadAdMob(RelativeLayout layout) {
		adLayout = layout;

		admob = null;
		// Ads exist only when both unit ids differ from "N"; otherwise admob stays null and
		// freeAdMob, pauseAdMob and adMob do nothing.
		if (main.admobCPA.equals("N") == false && main.admobCPC.equals("N") == false) {
			admob = new iAdMob();
		}
	}
	public void freeAdMob() {
		if (admob != null) {
			admob.destroy();
		}
	}
	public void pauseAdMob(boolean bPause) {
		if (admob != null) {
			admob.pause(bPause);
		}
	}
	public static void adMob(int start) {
		if (app.admob != null) {
			app.sendMessage(HANDLER_ADMOB, String.valueOf(start));
		}
	}

	/**
	 * Owns one banner and one interstitial; request[0] is used for the banner and request[1] for
	 * the interstitial, and both report to this listener.
	 */
	class iAdMob implements AdListener {
		private static final String LOG_TAG = "iad";
		AdView adView;

		InterstitialAd iad;
		AdRequest[] request = new AdRequest[2];

		/**
		 * Set when a load is requested and cleared by the first callback, so an ad arriving after
		 * a close or a second callback is ignored.
		 */
		boolean bShow;
		/**
		 * When true, dismissing the interstitial reloads the banner.
		 */
		boolean closeNextAdView;

		int adViewVisibility;

		public iAdMob() {
			for (int i=0; i<2; i++) {
				request[i] = new AdRequest();
			}

			iad = new InterstitialAd(app.main, app.main.admobCPC);
			if (iad != null) {
				iad.setAdListener(this);
			}

			AdView v = new AdView(app.main, AdSize.BANNER, app.main.admobCPA);
			// Places the banner at x=312, y=0 in the 960x640 design space.
			setAdViewPosition(v, 312, 0);
			
			v.setAdListener(this);
			app.adLayout.addView(v);
			adView = v;
			// The banner stays hidden until onReceiveAd makes it visible.
			adView.setVisibility(View.GONE);

			bShow = false;
			closeNextAdView = false;

			adViewVisibility = View.GONE;
		}

		public void destroy() {
			if (adView != null) {
				app.adLayout.removeView(adView);
				adView.destroyDrawingCache();
				adView.destroy();
				adView = null;
			}
		}

		public void pause(boolean bPause) {
			if (bPause) {
				// Remembers the visibility so resuming re-shows the banner only if it was visible
				// before the pause.
				adViewVisibility = adView.getVisibility();
				adView.setVisibility(View.GONE);
			} else if (adViewVisibility == View.VISIBLE) {
				adView.setVisibility(View.VISIBLE);
			}
		}

		// places the banner at (left, top) of a 960x640 layout scaled onto the screen
		void setAdViewPosition(AdView adView, int left, int top) {
			int ad_width = adView.getLayoutParams().width;
			int ad_height = adView.getLayoutParams().height;

			int sizeW = app.main.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			int sizeH = app.main.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
			int desired_width = sizeW;
			if (desired_width > ad_width) {
				desired_width = ad_width;
			}
			// Keeps the aspect ratio while capping width at the screen: if the params report
			// 320x50 on a 240-pixel-wide screen, the size becomes 240x37 (240*50/320 = 37.5,
			// truncated).
			int desired_height = desired_width * ad_height / ad_width;

			RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(desired_width, desired_height);
			parms.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			parms.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			adView.setLayoutParams(parms);

			float x, y, dx, dy;
			float LCD_SIZE_X = 960.0f, LCD_SIZE_Y = 640.0f;
			float EX16 = sizeW / LCD_SIZE_X;
			float EY16 = sizeH / LCD_SIZE_Y;
			int LCD_EXTEND_MAX = 40;

			// Fits 960x640 into the screen: when width is the tighter ratio the area spans the
			// full width and is centered vertically; otherwise it spans the full height and is
			// centered horizontally.
			if (EX16 < EY16) {
				x = 0.0f;
				dx = sizeW * 1.0f;
				dy = LCD_SIZE_Y * EX16;
				y = (sizeH - dy) / 2.0f;
			} else {
				y = 0.0f;
				dy = sizeH * 1.0f;
				dx = LCD_SIZE_X * EY16;
				x = (sizeW - dx) / 2.0f;
				float lem = x;
				// Side bars up to 40 pixels wide are taken into the area: on 800x480, EX16 is
				// 0.833 and EY16 is 0.75, so dx is 720 and x is 40, then x becomes 0 and dx 800,
				// giving _x = 312*800/960 = 260.
				if (lem > LCD_EXTEND_MAX) {
					lem = LCD_EXTEND_MAX;
				}
				x -= lem;
				dx += (2.0f * lem);
			}

			int _x = (int)((left * dx) / LCD_SIZE_X + x);
			int _y = (int)((top * dy) / LCD_SIZE_Y + y);

			// Position is applied as padding inside a view pinned to the parent's top-left corner,
			// not as margins.
			adView.setPadding(_x, _y, 0, 0);
		}

		public void show(int index) {
			// index 0 stops both loads and hides the banner; clearing bShow makes any late load
			// result be ignored.
			if (index == 0) {	// close
				if (adView != null) {
					adView.stopLoading();
					adView.setVisibility(View.GONE);
				}
				if (iad != null) {
					iad.stopLoading();
				}
				bShow = false;
			} else if (index == 1) {
				if (adView != null) {
					adView.loadAd(request[0]);
					bShow = true;
				}
			} else {	// interstitial (3 also reopens the banner when dismissed)
				if (adView != null) {
					adView.stopLoading();
					adView.setVisibility(View.GONE);
				}
				if (iad != null) {
					if (index == 2) {
						closeNextAdView = false;
					} else {	// 3
						closeNextAdView = true;
					}
					// The interstitial only shows later, from onReceiveAd, once this load
					// succeeds.
					iad.loadAd(request[1]);
					bShow = true;
				}
			}
		}

		@Override
		public void onReceiveAd(Ad ad) {
			if (bShow == false) return;
			bShow = false;

			// Identity comparison tells which of the two ad sources called back.
			if (ad == iad) {
				Log.e(LOG_TAG, "onReceiveAd = iad = "+iad.isReady());
				iad.show();
			} else if (ad == adView) {
				Log.e(LOG_TAG, "onReceiveAd = adView");
				adView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
			Log.e(LOG_TAG, "onFailedToReceiveAd ("+error+")");

			if (bShow == false) return;
			bShow = false;

			if (ad == iad) {
			} else if (ad == adView) {
				// A failed banner load stays hidden; a failed interstitial needs no change.
				adView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPresentScreen(Ad ad) {
			Log.e(LOG_TAG, "onPresentScreen");
		}

		@Override
		public void onDismissScreen(Ad ad) {
			Log.e(LOG_TAG, "onDismissScreen");

			// Index 3 set closeNextAdView, so the banner is requested again; show(1) sets bShow so
			// it appears on its own onReceiveAd.
			if (ad == iad && closeNextAdView) {
				show(1);
			}
		}

		@Override
		public void onLeaveApplication(Ad ad) {
			Log.e(LOG_TAG, "onLeaveApplication");
		}
	}

	void setEditText(RelativeLayout layout) {

		edit = new TextField(main);
		edit.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		edit.setLayoutParams(parms);
		// DONE gives the IME a finish action, and NO_EXTRACT_UI keeps the IME from taking the full
		// screen in landscape.
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Returning true for empty text keeps the field and keyboard open; with text, the
				// close is posted and false lets the default DONE handling run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (edit.getText().toString().length() == 0) {	// no input: keep the field open
						handled = true;
					} else {
						showEditText(false, edit.getText().toString());
					}
				}
				return handled;
			}
		});

		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Filters run in order: the character check first, then the cap of 14 characters.
		InputFilter[] filters = {
				new InputFilter() {
					@Override
					public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstStart, int dstEnd) {
						// The whole inserted chunk src is tested, so pasting "ab-c" inserts
						// nothing; a deletion has empty src, fails the pattern and returns "",
						// which still deletes. Returning null accepts the input unchanged.
						Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
						if (!ps.matcher(src).matches()) {
							return "";
						}
						return null;
					}
				},
				new InputFilter.LengthFilter(14)	// size limit
		};
		edit.setFilters(filters);

		layout.addView(edit);
		edit.setVisibility(View.GONE);
	}

	static void connectRank(String gameName, String userId, int score) {
		// Net is created lazily and shared with sendPuchaseID; findRankPage needs it to exist
		// already.
		if (app.net == null) {
			app.net = new Net(app.main.getApplicationContext());
		}
		app.net.set(gameName, userId, score);
		app.net.postRank();
	}
	static void findRankPage(int page) {
		app.net.getRankList(page);
	}

	public void sendPuchaseID(String purchaseID) {
		if (app.net == null) {
			app.net = new Net(app.main.getApplicationContext());
		}
		app.net.sendPuchaseID(purchaseID);
	}

	public static boolean goKakaoLink() {
		return app.kakaoLinkProcess();
	}

	/**
	 * Returns true only when the KakaoLink intent is started; if the library reports it
	 * unavailable, an alert is queued and false returned, and an encoding error also returns
	 * false.
	 */
	public boolean kakaoLinkProcess() {
		String message;
		String referenceURLString;
		String appVersion;

		message = "\u2605\uc11c\ubc14\uc774\ubc8c \ub514\ud39c\uc2a4 \uac8c\uc784\u2605\ubaac\uc2a4\ud130\uc880\ube442 \ubc14\ub85c\ubc1b\uae30";

		referenceURLString = "http://m.tstore.co.kr/userpoc/mp.jsp?pid=" + main.linkPID;
 		appVersion = "1.0";

		try {
			String appId = main.getApplication().getPackageName();
			kakaoLink = new KakaoLink(main.getApplicationContext(),
					referenceURLString,
					appId,
					appVersion,
					message,
					"UTF-8");
			
			if (kakaoLink.isAvailable()) {
				Intent intent = kakaoLink.getIntent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				main.startActivity(intent);
				return true;
			} else {
				// Uses the same tab-separated title, message and button layout that _showAlertView
				// parses.
				showAlertView("\t\uce74\uce74\uc624\ud1a1\uc774 \uc124\uce58\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4\t\ud655\uc778");
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		
		return false;
	}

	public static void showActivityIndicator(int bShow) {
		// Any nonzero value is sent as "1".
		app.sendMessage(HANDLER_ACTIVITYINDICATOR, (bShow == 0)? "0" : "1");
	}

	private void _showActivityIndicator(int bShow) {
		// Created lazily on the first call and reused afterwards, so show and dismiss act on one
		// dialog.
		if (progressDialog == null)
			progressDialog = new iProgressDialog(main);

		if (bShow != 0) {
			progressDialog.show();
		} else {
			progressDialog.dismiss();
		}
	}
	/**
	 * Non-cancelable spinner dialog; its focus changes move main.focusState from 0 to 1 on gaining
	 * focus and from 1 to 2 on losing it, and the engine is told through
	 * nativeWindowFocusChanged(0) only on the 1-to-2 step.
	 */
	class iProgressDialog extends Dialog {
		public iProgressDialog(Context context) {
			super(context, R.style.NewDialog);	// style
			// progress indicator setting
			ProgressBar progressBar = new ProgressBar(context);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			addContentView(progressBar, params);
			// title, cancel
			setTitle("");
			setCancelable(false);
			setOnCancelListener(null);
		}
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			if (hasFocus == true) {
				if (main.focusState == 0) {
					main.focusState = 1;
				}
			} else {
				if (main.focusState == 1) {
					Native.nativeWindowFocusChanged(0);
					main.focusState = 2;
				}
			}
		}
	}

	static void showAlertView(String str) {
		app.sendMessage(HANDLER_ALERTVIEW, str);
	}
	// str: title, message and up to three button labels, separated by tabs
	void _showAlertView(String str) {
		String str2 = new String(str);
		// Holds title, message and up to three button labels, so str may contain at most four
		// tabs; a fifth would index past items[4].
		String[] items = new String[5];
		int n = 0;

		int i;
		while (true) {
			i = str2.indexOf('\t');
			if (i == -1) {
				items[n++] = str2;
				break;
			}
			items[n++] = str2.substring(0, i);
			str2 = str2.substring(i+1);
		}

		AlertDialog.Builder ab = new AlertDialog.Builder(app.main);
		ab.setTitle(items[0])
		.setMessage(items[1])
		.setCancelable(false);

		// i is the button count: "T\tM\tOK\tNo" gives n=4 and i=2, so a positive and a neutral
		// button. Callers pass at least one tab so title and message both exist.
		i=n-2;
		if (i != 0) {
			ab.setPositiveButton(items[2], new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The engine gets 0, 1 or 2 for the positive, neutral or negative button.
					Native.nativeAlertViewCB(0);
				}
			});
			if (i > 1) {
				ab.setNeutralButton(items[3], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Native.nativeAlertViewCB(1);
					}
				});
			}
			if (i > 2) {
				ab.setNegativeButton(items[4], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Native.nativeAlertViewCB(2);
					}
				});
			}
		}

		ab.create().show();
	}

	//========================== T-store GameCenter ===============================
	static void tstore_setupGameCenter(String param) {
		app.sendMessage(HANDLER_TSTORE_SETUP_GAMECENTER, param);
	}
	static void tstore_showGameCenter() {
		app.sendMessage(HANDLER_TSTORE_SHOW_GAMECENTER, null);
	}
	static void tstore_sendAchieve(String param) {
		app.sendMessage(HANDLER_TSTORE_SEND_ACHIEVEMENT, param);
	}
	static void tstore_sendScore(String param) {
		app.sendMessage(HANDLER_TSTORE_SEND_SCORE, param);
	}

	//========================== CreateString(Canvas) ===============================
	static byte[] createStringData(float boundWidth, float fontSize, String param, int anc, int yHeight, int border) {
		return app._createStringData(boundWidth, fontSize, param, anc, yHeight, border);
	}
	float stringWidth;
	float stringHeight;
	static float getStringWidth() {
		return app.stringWidth;
	}
	static float getStringHeight() {
		return app.stringHeight;
	}
	// next power of two >= x
	static int nextPOT(int x) {
		x = x - 1;
		x = x | (x >> 1);
		x = x | (x >> 2);
		x = x | (x >> 4);
		x = x | (x >> 8);
		x = x | (x >> 16);
		return x + 1; 
	}
	Paint _p = null;
	Paint getPaint(float fontSize) {
		// First call builds the paint and the shared canvas and fixes deviceFontRate once; later
		// calls only set the size. getCanvas relies on this having run, since _c is created here.
		if (_p == null) {
	        _p = new Paint();
	        _p.setTypeface(Typeface.SERIF);
	        _p.setAntiAlias(true);
	        _p.setColor(Color.WHITE);
	
	        _c = new Canvas();
	
	        _p.setTextSize(30.0f);
	        String test = "\uac00\ub098\ub2e4 \uac00\ub098\ub2e4 \uac00\ub098\ub2e4";
	        float measure = _p.measureText(test);
	
			// scale so that the test string measures 259px at size 30
			deviceFontRate = 259.0f/measure;
		}
		// E.g. if the test string measured 296 pixels, the rate is 0.875 and fontSize 20 draws at
		// 17.5.
		_p.setTextSize(deviceFontRate * fontSize);
		return _p;
   	}

	float deviceFontRate = 1.0f;
	Canvas _c = null;
	Canvas getCanvas(Bitmap bmp) {
		_c.setBitmap(bmp);
		return _c;
    }

	byte[] _createStringData(float boundWidth, float fontSize, String param, int anc, int yHeight, int border) {

		String str = new String(param);

		// Splits on '\n' into at most 10 lines, so param may contain at most nine newlines.
		String [] items = new String[10];
		int n = 0;
		while (true) {
			int i = str.indexOf('\n');
			if (i == -1) {
				items[n++] = str;
				break;
			}
			items[n++] = str.substring(0, i);
			str = str.substring(i+1);
		}

			Paint p = getPaint(fontSize);

			float measure = 0.0f;
			float x, y;
			y = 0.0f;
			Rect bounds = new Rect();
			for (int i=0; i<n; i++) {
				p.getTextBounds(items[i], 0, items[i].length(), bounds);
				// Line width is the right edge plus the left bearing; the widest line sets
				// measure.
				float m = (bounds.left + bounds.right);
				if (m > measure) measure = m;

				if (i == 0) {
					// Baseline of the first line centers the ascent-to-descent span in a fontSize
					// box: with fontSize 20, ascent -18 and descent 5, y = 10 + 6.5 = 16.5.
					y = fontSize / 2.0f - (p.ascent() + p.descent()) / 2.0f;
				}
			}
			// When every line is empty, the caller's boundWidth is used instead.
			if (measure == 0.0f) {
				measure = boundWidth;
			}

			int _lineHeight = (int)fontSize;
			// Line spacing is never less than fontSize.
			if (yHeight < _lineHeight) yHeight = _lineHeight;

			// Adding 0.5 rounds before the int truncation: measure 100.6 gives 101.1, then 101,
			// then a 128-pixel texture width.
			stringWidth = 0.5f + measure;
			stringHeight = 0.5f + n * yHeight;
			// A border needs one extra pixel on each side, so the size grows by 2 and text shifts
			// 1 pixel right and down.
			if (border != 0) {
				stringWidth += 2;
				stringHeight += 2;
				y += 1.0f;
			}

			int potWidth = nextPOT((int)stringWidth);
			int potHeight = nextPOT((int)stringHeight);
			Bitmap bmp = Bitmap.createBitmap(potWidth, potHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = getCanvas(bmp);

			for (int i=0; i<n; i++) {
				p.getTextBounds(items[i], 0, items[i].length(), bounds);
				float m = (bounds.left + bounds.right);
				
				// anc -1 right-aligns, 0 left-aligns, and any other value centers each line within
				// measure.
				if (anc == -1) {
					x = measure-m;
				} else if (anc == 0) {
					x = 0.0f;
				} else {
					x = (measure/2.0f) - (m/2.0f);
				}

				if (border != 0) {
					x += 1.0f;
					// p and _p are the same Paint, so the 6-pixel black stroke is drawn first and
					// the white fill is drawn over it.
					_p.setColor(Color.BLACK);
					_p.setStyle(Paint.Style.STROKE);
					_p.setStrokeWidth(6.0f);
					canvas.drawText(items[i], x, y, p);
				}

				_p.setColor(Color.WHITE);
				_p.setStyle(Paint.Style.FILL);
				canvas.drawText(items[i], x, y, p);
				y += yHeight;
			}

			int SRC_SIZE = potWidth * potHeight;
			int pixels[] = new int[SRC_SIZE];
			bmp.getPixels(pixels, 0, potWidth, 0, 0, potWidth, potHeight);

			// ARGB pixels to RGBA bytes
			byte[] data = new byte[SRC_SIZE * 4];
			// Repacks each ARGB int as R, G, B, A bytes: 0x80FF0000 becomes 0xFF, 0x00, 0x00,
			// 0x80.
			for (int i=0; i<SRC_SIZE; i++) {
				data[i*4 + 3] = (byte)((pixels[i] & 0xff000000) >> 24);
				data[i*4 + 0] = (byte)((pixels[i] & 0x00ff0000) >> 16);
				data[i*4 + 1] = (byte)((pixels[i] & 0x0000ff00) >> 8);
				data[i*4 + 2] = (byte)(pixels[i] & 0x000000ff);
			}
			pixels = null;
			// The bitmap is recycled once its pixels are copied into data.
			bmp.recycle();

			return data;
	}
}
