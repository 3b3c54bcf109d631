/*
 * Runs the same base-screen setup for AppCompat screens: it records GlobalVariable and
 * AppData.ctx, quits when a non-main screen has no card data, and pins the font scale. There is no
 * back-press block and no timer, and onResume runs LangLib.LanguageInit before super.onResume.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import my.card.lib.R;
import my.card.lib.app.AppData;
import my.card.lib.app.GlobalVariable;

public class MyAppCompatActivity extends AppCompatActivity{
	public GlobalVariable gv;	
	public int ContentLayoutId=0;
	public Display display;
	public Configuration config;
	public boolean isForceFinishCardActivity=false;	
	public boolean HasProVersion=false;
	public boolean isMainActivity=false;
	public boolean showBackAnimationFlag=true;//control if need showbackAnimation when back Btn Pressed
	int saveRingerMode=AudioManager.RINGER_MODE_NORMAL;
	/**
	 * Pro when the lowercased package name contains ".pro".
	 */
	public boolean isProVersion(){
		final String pkg=this.getPackageName();
		return pkg.toLowerCase().contains(".pro");
	}
	/**
	 * Finishes and restarts with the same Intent, so onCreate runs again.
	 */
	public void reload() {
	    Intent intent = getIntent();
	    finish();
	    startActivity(intent);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {	
		Log.e("MyActivity","onCreate");
		gv = ((GlobalVariable) getApplication());
		AppData objAppData=gv.objAppData;
		
		// This screen becomes the static context that AppData holds.
		AppData.ctx=this;		
		LangLib.LanguageInit(this);	 
		
		super.onCreate(savedInstanceState);

		// The layout is set only when a subclass gave a nonzero id, after super.onCreate has
		// installed the compat delegate.
		if (ContentLayoutId!=0)
		     setContentView(ContentLayoutId);
		
		
		// A non-main screen with no card array id sets the forced-finish flag and quits; onResume
		// checks that flag.
		if (!isMainActivity && (gv==null||gv.Cards_Data_Array_ResId==0)) {			
			isForceFinishCardActivity=true;
			MyTools.QuitApp(this);
			return;
		}
		
		config = getResources().getConfiguration();
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		

		// The volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		

		
		// The screen stays on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

	}

	@Override
	public void onBackPressed(){
		 // With no blocking flag, back always acts: the main screen asks for the quit dialog and
		 // other screens click, finish and slide out.
		 if (isMainActivity){
			 gv.objPromoMgr.showQuitDialog(this);
		 } else {
			 gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
			 finish();
			 if (showBackAnimationFlag)overridePendingTransition(R.anim.slide_in_left2, R.anim.slide_out_right2);
		 }
	}
	
	
	public Context getContext(){
		
		return this;
	}

	public boolean isUIEnabled=true;//controll if the UI enabled or not.
	public void SetUIEnabled(boolean isEnabled){
	}

	
	int iLayoutResID=0;
	/**
	 * Keeps the layout id in iLayoutResID before applying it.
	 */
	public void SetMyContentView(int aLayoutResID){
		iLayoutResID=aLayoutResID;
		setContentView(aLayoutResID);
	}
	

	
	/**
	 * Logs the font scale on each call and resets any value other than 1 to 1, so 0.85 becomes 1
	 * before the resources are returned.
	 */
	@Override
	public Resources getResources() {
	    Resources res = super.getResources();
	    Configuration config = res.getConfiguration();
	    Log.d("getResources()","fontScale="+config.fontScale);
	    if (config.fontScale != 1) {//1 indicates regular text size
	    	Log.d("getResources()","run updateConfiguration()");
	        config.fontScale = 1;
	        res.updateConfiguration(config, res.getDisplayMetrics());
	    }
	    return res;
	}	
	
	
	@Override
	public void onStart() {
		
        super.onStart();
	}
	
	@Override
	public void onResume() {
		
		Log.e("MyActivity", "onResume");
		LangLib.LanguageInit(this);
		super.onResume();

		// A screen that is quitting skips the CateID update.
		if (isForceFinishCardActivity)return;
		// CateID is set from the cid string resource on each resume.
		gv.CateID = getString(R.string.cid);
		Log.e("onResume", "CateID:"+gv.CateID);


	}
	
	@Override
	public void onPause() {
		Log.e("MyActivity","onPause");
	   super.onPause();

	   
	}
	
	@Override
    public void onStop() {
		Log.e("MyActivity","onStop");
        super.onStop();     
    }
	
	@Override
    public void onDestroy() {
		Log.e("MyActivity","onDestroy");
        super.onDestroy();
    }
	
	
	
}
