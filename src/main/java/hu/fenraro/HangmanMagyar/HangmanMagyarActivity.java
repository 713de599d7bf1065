/*
 * Hosts the game's HTML/JavaScript page in a full-screen WebView and bridges it to native
 * features. The page calls in through the JavaScriptInterface object to close the app, report its
 * current page, vibrate and request ads. The activity calls back into the page with
 * loadUrl("javascript:...") for style, help, back key, orientation and vibration changes. The ad
 * type (interstitial or banner) and the vibration flag are kept in static fields and persisted in
 * the "MyPrefsFile" SharedPreferences. onCreate must run readPref before the ad logic, because
 * Interstitial decides which ad path runs.
 */
package hu.fenraro.HangmanMagyar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class HangmanMagyarActivity extends Activity {

	public WebView appView;
	public JavaScriptInterface JSInterface;
	/**
	 * Created when the activity is constructed, so posted runnables run on the main thread, where
	 * WebView and ad views may be touched.
	 */
	private Handler mHandler = new Handler();
	
	public AdView adView;
	private AdRequest adRequest;
	private InterstitialAd interstitialAd;

	public static final String PREFS_NAME = "MyPrefsFile";
	
	/**
	 * Static, so the value is shared by every instance of the activity; readPref loads it and
	 * setPref saves it under the key "Interstitial".
	 */
	public static boolean Interstitial; // interstitial vagy banner hirdetés
	/**
	 * Persisted under the key "silentMode"; true means the vibrate menu item is checked.
	 */
	public static boolean vibration;
	/**
	 * Last page name the script reported through appPage. It is null until the script reports one.
	 */
	public String app_page;
	
	public String page;
	
	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		readPref();

		// setFlags(value, mask) sets FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN, because
		// that flag is in the mask but not in the value.
		this.getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		appView = findViewById(R.id.webView);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.getSettings().setDomStorageEnabled(true);
		JSInterface = new JavaScriptInterface(this);
		appView.addJavascriptInterface(JSInterface, "JSInterface");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        appView.getSettings().setAllowUniversalAccessFromFileURLs(true);
	    }
		
		// The activity object itself is exposed under two names. Its only @JavascriptInterface
		// method is loadAd.
		appView.addJavascriptInterface(this, "backButtonHandler");
		appView.addJavascriptInterface(this, "closeApp");

		appView.loadUrl("file:///android_asset/www/index.html");
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		vibration = settings.getBoolean("silentMode", false);

		appView.setBackgroundColor(Color.TRANSPARENT);
	
		
		// Runs 6000 ms after the page load starts, so changerezges receives the stored flag only
		// if the page has defined it by then.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setrezges();
            }
        }, 6000);

		adView = findViewById(R.id.adView);
		adView.setVisibility(View.GONE);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		
		// With banner ads, the banner is requested 5000 ms after start. With interstitials,
		// nothing loads here, and the script asks for one later through domyAd.
		if(!Interstitial){
			mHandler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		                loadAd();
		            }
		        }, 5000);
		}
		
		}

	public void setrezges(){
		// Builds a URL such as "javascript:changerezges(true);", because the boolean concatenates
		// as true or false.
		appView.loadUrl("javascript:changerezges("+vibration+");");
	}
	@JavascriptInterface
	public void loadAd() {
		// Script bridge calls arrive on a WebView background thread, so the ad views are handled
		// on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if(Interstitial){
					 openInterstitial();
				}
				else{
					openNormalAd();
				}
			}
		});
	}

	/**
	 * Hides the banner, then asks the page to redo its layout after 320 ms. A new listener is set
	 * on each call and shows the ad as soon as it has loaded.
	 */
	public void openInterstitial() {
		adView.setVisibility(View.GONE);
		appView.loadUrl("javascript:setTimeout(set_layout, 320);");
		interstitialAd.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
		        // Ad loaded.
		    	if (interstitialAd.isLoaded()) {
		            interstitialAd.show();
		          }
		    }
		});
		 adRequest = new AdRequest.Builder().build();
		 // Begin loading your interstitial.
		 interstitialAd.loadAd(adRequest);
		
	}
	
	public void openNormalAd(){
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// Without an active connected network the banner stays hidden and no request is sent.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			 adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			appView.loadUrl("javascript:setTimeout(set_layout, 320);");
			adView.setVisibility(View.VISIBLE);
			}
		else{
			adView.setVisibility(View.GONE);
		}
	}
	public void openOpMenu() {
		openOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		backButtonHandler();
	}

	private void backButtonHandler() {
		// The hardware back key never finishes the activity here. The page's onBackKeyDown decides
		// what happens.
		appView.loadUrl("javascript:onBackKeyDown();");

	}

	public void set_app_page(){
		// Inserts app_page between single quotes. If the script never reported a page, null
		// concatenates as the text null.
		appView.loadUrl("javascript:set_app_page('" + app_page + "');");
	}
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientations other than landscape and portrait send nothing to the page.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			appView.loadUrl("javascript:orientationChange('lsc');");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			appView.loadUrl("javascript:orientationChange('prt');");
		}
	}

	

	public class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context context) {
			mContext = context;
		}

		@JavascriptInterface
		public void closeApp() {
			HangmanMagyarActivity.this.finish();

		}

		@JavascriptInterface
		public void appPage(String _page) {
			app_page = _page;
		}

		@JavascriptInterface
		public void vibrate(int hossz) {
			// hossz is the vibration length in milliseconds, widened from int to long for
			// Vibrator.vibrate.
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(hossz);
		}

		@JavascriptInterface
		public void domyAd() {
			
			// Interstitials are only requested when a network is connected and the user chose that
			// ad type. In banner mode this call does nothing.
			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				if(Interstitial){ 
					HangmanMagyarActivity.this.runOnUiThread(new Runnable() {
			        public void run() {
			         openInterstitial();
					}
			});	
				}
					}
		}
				

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		// Checks the radio item that matches the stored ad type each time the menu is built.
		if(Interstitial){
			MenuItem item = menu.findItem(R.id.hirdetestipusinterstitial);
	        item.setChecked(true);
		}else{
			MenuItem item = menu.findItem(R.id.hirdetestipusbanner);
	        item.setChecked(true);
		}
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
	        super.onPrepareOptionsMenu(menu);
	        MenuItem checkable = menu.findItem(R.id.vibrate);
	        // The checkbox is re-synced from vibration each time the menu opens.
	        checkable.setChecked(vibration);
	        return true;
	    
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		appView.loadUrl("javascript:return_page()");
	
		String toastmessage="";
		
		switch (item.getItemId()) {
		case R.id.design1:
			appView.loadUrl("javascript:setStyle(1)");
			set_app_page();
			
			return true;
		case R.id.design2:
			appView.loadUrl("javascript:setStyle(2)");
			set_app_page();
			return true;
		case R.id.design3:
			appView.loadUrl("javascript:setStyle(3)");
			set_app_page();
			return true;
		case R.id.design4:
			appView.loadUrl("javascript:setStyle(4)");
			set_app_page();
			return true;
		case R.id.design5:
			appView.loadUrl("javascript:setStyle(5)");
			set_app_page();
			return true;
		case R.id.design6:
			appView.loadUrl("javascript:setStyle(6)");
			set_app_page();
			return true;
		case R.id.help:
			appView.loadUrl("javascript:openHelp()");
			return true;
		case R.id.vibrate:
			// Flip the check state first, then take vibration from it, so the flag always matches the
			// checkbox.
			if(item.isChecked()) item.setChecked(false);
            else item.setChecked(true);
			vibration = item.isChecked();
			
			// commit writes synchronously, so the flag is stored before the toast appears.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("silentMode", vibration);
			// Commit the edits!
			editor.commit();
			appView.loadUrl("javascript:changerezges("+vibration+");");
			if(vibration) {
				toastmessage = "Rezgés bekapcsolva."; 
			}
			else{ 
				toastmessage = "Rezgés kikapcsolva.";
			}
			Toast.makeText(this, toastmessage, Toast.LENGTH_SHORT).show();
			// set_app_page sends back the last page the script reported, for example
			// set_app_page('game') if appPage("game") was called.
			set_app_page();
			return true;
		case R.id.hirdetestipusinterstitial:
			item.setChecked(true);
			Interstitial = true;
			setPref();
			Toast.makeText(this, "játék előtti hirdetés kiválasztva", Toast.LENGTH_SHORT).show();
			// Switching type loads the new ad at once, without waiting for a restart.
			openInterstitial();
			set_app_page();
			return true;
		case R.id.hirdetestipusbanner:
			item.setChecked(true);
			Interstitial = false;
			setPref();
			Toast.makeText(this, "játék alatti hirdetés kiválasztva", Toast.LENGTH_SHORT).show();
			openNormalAd();
			set_app_page();
			return true;
		// Any other item closes help and falls through to the framework handler.
		default:
			appView.loadUrl("javascript:closeHelp()");
			set_app_page();
			return super.onOptionsItemSelected(item);
		}
	}
	
private void readPref(){
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The toast appears only while no ad type has been stored, so it stops once the user picks
		// one from the menu. Until then Interstitial defaults to true.
		boolean adTypeChosen=settings.contains("Interstitial");
		if(!adTypeChosen){
			Toast.makeText(this, "Mostantól választhatsz hirdetés típust a menüben!", Toast.LENGTH_SHORT).show();
		}
		Interstitial = settings.getBoolean("Interstitial", true); 
	}
	
private void setPref(){
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Interstitial", Interstitial);
		// Commit the edits!
		editor.commit();
	}
}
