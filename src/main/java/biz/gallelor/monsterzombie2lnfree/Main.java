/*
 * Hosts the GL view and wires the Android activity to the native game. At creation it reads
 * product and ad settings from the native ID string, then builds the layout and sets the static
 * main that GLView and Render read. Lifecycle, focus and key events turn into native pause, resume
 * and focus calls. The popup flag is shared with GLView and onResume so that nothing resumes or
 * takes input while the exit dialog is open. Google Play billing goes through mHelper: storeSearch
 * creates it and queries prices, and popPurchaseDlg starts a purchase.
 */
package biz.gallelor.monsterzombie2lnfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import biz.gallelor.game.App;
import biz.gallelor.game.Native;
import biz.gallelor.util.IabHelper;
import biz.gallelor.util.IabResult;
import biz.gallelor.util.Inventory;
import biz.gallelor.util.Purchase;
import biz.gallelor.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class Main extends Activity {
    public GLView glView;
	
	public static Main main;
	
	public boolean popup=false;
    public int focusState = 0;
	
	App app;
    String AppID;
    /**
     * The four PID arrays run in parallel, with one slot per product in the order setupNativeID
     * reads them.
     */
    String [] PID;
    boolean [] PID_CONSUME;
    String [] PID_PRICE;
    boolean [] PID_HAVE;
	int nPID;
	
	public int linkTelecom;
	public String linkPID;
	public String admobCPA;
	public String admobCPC;
	
	public String tapjoyID;
	public String tapjoyKEY;
	
    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        // Must run before storeSearch or popPurchaseDlg, because it fills AppID and the PID arrays
        // that they read.
        setupIAPWithDRM(true);
		linkTelecom = 0;
        
        RelativeLayout lay = new RelativeLayout(getApplicationContext());
        lay.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        glView = new GLView(getApplicationContext());
        lay.addView(glView);
        setContentView(lay);

		main = this;
		app = new App(this, lay);
    }

	/**
	 * Clears backgrounds and image drawables depth-first through the tree. AdapterView children
	 * are left attached, because AdapterView throws on removeAllViews.
	 */
	public void recursiveRecycle(View root) {
	    if(root == null) return;
	    root.setBackgroundDrawable(null);
	    
	    if (root instanceof ViewGroup) {
	        ViewGroup group = (ViewGroup)root;
	        int count = group.getChildCount();
	        for (int i = 0; i < count; i++) {
	            recursiveRecycle(group.getChildAt(i));
	        }

	        if (!(root instanceof AdapterView)) {
	            group.removeAllViews();
	        }
	    }

	    if (root instanceof ImageView) {
	        ((ImageView)root).setImageDrawable(null);
	    }
	}
	
    void killActivity() {
    	Native.nativeFree();
    	// After the native side is freed, a frame is requested and the thread waits 100 ms before
    	// the activity finishes and the process exits.
    	glView.requestRender();
    	try { Thread.sleep(100); } catch (Exception e) { }
    	finish();
    	System.exit(0);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so the system handles none of them itself. That is why the
		// volume keys adjust the music stream here by hand.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			popup = true;
			// The game is paused, and popup blocks touches until the dialog's cancel button clears
			// it and resumes.
			Native.nativePause();
			int language = App.getLanguage();
			String[][] msg={{"Terminate this program?","OK","CANCEL"},{"프로그램을 종료 하시겠습니까?","확인","취소"},{"プログラムを終了しますか？","OK","キャンセル"}};
			AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
			alert_confirm.setMessage(msg[language][0]).setCancelable(false)
		    .setPositiveButton(msg[language][1],
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
						killActivity();
		            }
		    }).setNegativeButton(msg[language][2],
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
						popup = false;
						Native.nativeResume();
		            }
		    });
			AlertDialog alert = alert_confirm.create();
			alert.show();		
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
		return true;
	}
    
    @Override
    protected void onPause() { 
    	super.onPause();
    	app.pauseAdMob(true);
   		Native.nativePause();
    }
    
    @Override
    protected void onResume() { 
    	super.onResume();
    	app.pauseAdMob(false);

    	// While the exit dialog is open the native side stays paused; the dialog's cancel button
    	// resumes it.
    	if(!popup)
    		Native.nativeResume();
    	
    	if(app.keyboard)
    		app.sendMessage(App.HANDLER_REOPEN_IME_KEYBOARD, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Native.nativeWindowFocusChanged(1);
            focusState = 0;
        } else if (focusState != 1) {
            Native.nativeWindowFocusChanged(0);
            focusState = 2;
        }
    }

    void setupNativeID() {
    	String dataString = new String(Native.nativeID());
    	String [] dataTextLine = new String[20];
    	int totalLine=0;
    	while(true) {
    		int nIndex = dataString.indexOf('\n');
    		if(nIndex == -1) {
    			dataTextLine[totalLine++] = dataString;
    			break;
    		}
    		dataTextLine[totalLine++] = dataString.substring(0, nIndex);
    		dataString = dataString.substring(nIndex+1);
    	}
    	AppID = new String(dataTextLine[0]);
    	linkPID = new String(dataTextLine[1]);
    	int numPID = (totalLine - 2 - 4) / 2;
    	PID = new String[numPID];
    	PID_CONSUME = new boolean[numPID];
    	PID_PRICE = new String[numPID];
    	PID_HAVE = new boolean[numPID];
    	for(int i=0; i<numPID; i++) {
    		PID[i] = new String(dataTextLine[i*2+2+0]);
        	// A nonzero flag marks a consumable product, which is consumed after purchase so it
        	// can be bought again.
        	PID_CONSUME[i] = (Integer.parseInt(dataTextLine[i*2+2+1]) != 0);
        	PID_PRICE[i] = "0";
        	PID_HAVE[i] = false;
    	}
    	admobCPA = new String(dataTextLine[totalLine - 4]);
    	admobCPC = new String(dataTextLine[totalLine - 3]);
   		tapjoyID = new String(dataTextLine[totalLine - 2]);
   		tapjoyKEY = new String(dataTextLine[totalLine - 1]);
  }
    
	/* google in app billing */
    void setupIAPWithDRM(boolean value) {
		if(value)
			setupNativeID();
		else {
			// Passing false releases the billing helper instead of loading configuration.
			if(mHelper != null) mHelper.dispose();
			mHelper = null;
		}
    }

	IabHelper mHelper;
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Runs after queryInventoryAsync. It joins the prices in PID order with newlines for
			// the native side, records ownership, and consumes any owned consumables.
			if (result.isFailure()) return;
			
			int i;
			String storeInfo = "";
			ArrayList<Purchase> myPurchase = new ArrayList<Purchase>();
			
			for(i=0; i<PID.length; i++) {
				SkuDetails sk = inventory.getSkuDetails(PID[i]);
				if(sk == null) {
					// If any product has no store details, the native side gets null and nothing
					// is consumed.
					Native.nativeSearchCB(null);
					return;
				}
			PID_PRICE[i] = new String(sk.getPrice());
			storeInfo += PID_PRICE[i];
			if(i<PID.length-1)
				storeInfo += '\n';
			
			PID_HAVE[i] = inventory.hasPurchase(sk.getSku());
			if(PID_CONSUME[i] && PID_HAVE[i])
				myPurchase.add(inventory.getPurchase(sk.getSku()));
			}
			Native.nativeSearchCB(storeInfo.getBytes());
			// Owned consumable products are consumed in one batch; the completion listener does
			// nothing with the results.
			mHelper.consumeAsync(myPurchase, mConsumeMultiFinishedListener);
       }
    };    	
    
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
        }
    };
    
   IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
       public void onIabPurchaseFinished(IabResult result, Purchase info) {
			// A null or failed result reports 0 to the native side; success reports 1 before any
			// consume starts.
			if(result==null || result.isFailure()) {
				Native.nativePurchaseCB(0);
				return;
			}
			Native.nativePurchaseCB(1);

			String PurchaseId= info.getSku();
			for(int i=0; i<PID.length; i++) {
				if(PurchaseId.equals(PID[i])) {
					if(PID_CONSUME[i])
						mHelper.consumeAsync(info, mConsumeFinishedListener);
					break;
				}
			}
			// Reports the product picked by the last popPurchaseDlg call, held in nPID, rather
			// than looking it up from info.
			Main.main.app.sendPuchaseID(PID[nPID]);
       }
    };
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        }
    };
	
    public void storeSearch(String list) {
		// Each call builds a new helper from AppID. The inventory query runs only once setup
		// succeeds, and asks for details on every configured product.
		mHelper = new IabHelper(this, AppID);
		mHelper.enableDebugLogging(false);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					ArrayList<String> skuList = new ArrayList<String>();
					for(int i=0; i<PID.length; i++)
						skuList.add(PID[i]);
					mHelper.queryInventoryAsync(true, skuList, mQueryFinishedListener);
				}
			}
		});
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Expects storeSearch to have created mHelper. The helper claims the results of its own
		// purchase flow, started with request code 10001.
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.e("iap", "onActivityResult handled by IABUtil.");
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void popPurchaseDlg(String listid) {
    	for(int i=0; i<PID.length; i++) {
    		if(listid.equals(PID[i])) {
    			nPID = i;
    			break;
    		}
    	}
    	// A non-consumable product that is already owned reports success at once and opens no
    	// purchase flow.
    	if(!PID_CONSUME[nPID] && PID_HAVE[nPID]) {
			Native.nativePurchaseCB(1);
			return;
    	}

		mHelper.launchPurchaseFlow(this, PID[nPID], 10001, mPurchaseFinishedListener);
    }
}
