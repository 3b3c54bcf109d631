/*
 * Base screen that other activities extend: onCreate takes the application object as
 * GlobalVariable, sets AppData.ctx to this screen and applies the layout. A non-main screen
 * started without card data quits the app at once. The back key opens a quit dialog on the main
 * screen; on other screens it plays a click and slides the screen out. A Handler timer calls the
 * MyTimer hook; onResume restarts it, onPause stops it rescheduling and onDestroy ends it.
 * Subclasses must set ContentLayoutId and isMainActivity before calling super.onCreate, because
 * onCreate reads them.
 */
package my.card.lib.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import my.card.lib.R;
import my.card.lib.app.AppData;
import my.card.lib.app.GlobalVariable;

public class MyActivity extends Activity{
	public GlobalVariable gv;	
	public int ContentLayoutId=0;
	public Display display;
	public Configuration config;
	
	public boolean isForceFinishCardActivity=false;	
	public boolean HasProVersion=false;
	public boolean isMainActivity=false;
	public boolean isBlockBackPress=false;
	public boolean showBackAnimationFlag=true;//control if need showbackAnimation when back Btn Pressed
	int saveRingerMode=AudioManager.RINGER_MODE_NORMAL;
	
	/**
	 * Counts as pro when the lowercased package name contains ".pro", so "a.b.Pro" gives true.
	 */
	public boolean isProVersion(){
		final String pkg=this.getPackageName();
		return pkg.toLowerCase().contains(".pro");
	}
	/**
	 * Finishing and relaunching with the same Intent runs onCreate again from the start.
	 */
	public void reload() {
	    Intent intent = getIntent();
	    finish();
	    startActivity(intent);
	}
	public static final int aboutBtnID=1;
	public static final int proBtnID=2;
	public static final int exitBtnID=3;
	public static final int moreBtnID=4;
	public static final int shareBtnID=5;
	public static final int updateBtnID=6;
	//Preference related static ###########################
	public static final String PREF_FIRSTRUN = "First_Run";
	public static final String PREF_SOUND_VOLUME="Sound_Volume";
	public static final String PREF_SOUNDEFFECT = "Sound_Effect";
	public static final String PREF_LANGUAGE = "AppLangCode";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("MyActivity","onCreate");
		isBlockBackPress=false;
		gv = ((GlobalVariable) getApplication());
		AppData objAppData=gv.objAppData;
		
		// The static context always points at the most recently created screen.
		AppData.ctx=this;		

		LangLib.LanguageInit(this);	 
		
		if (ContentLayoutId!=0)
		     setContentView(ContentLayoutId);
		


		super.onCreate(savedInstanceState);

		
		// When a non-main screen has no card array id, the flag is set before quitting so that
		// onResume skips its CateID step.
		if (!isMainActivity && (gv==null||gv.Cards_Data_Array_ResId==0)) {			
			isForceFinishCardActivity=true;
			MyTools.QuitApp(this);
			return;
		}

		
		config = getResources().getConfiguration();
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		

		// The volume keys then change the music stream instead of the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		

		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

	}

	@Override
	public void onBackPressed(){
		 // Back does nothing while blocked; onCreate and onResume both clear the block.
		 if (isBlockBackPress)return;
		 if (isMainActivity){
			 gv.objPromoMgr.showQuitDialog(this);
		 } else {
			 gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
			 finish();	
			 // The transition is set after finish so that it applies to this screen's exit.
			 if (showBackAnimationFlag)overridePendingTransition(R.anim.slide_in_left2, R.anim.slide_out_right2);
		 }
	}
	
	
	public Context getContext(){
		
		return this;
	}
	
	int iLayoutResID=0;
	public void SetMyContentView(int aLayoutResID){
		iLayoutResID=aLayoutResID;
		setContentView(aLayoutResID);
	}
	

	
	/**
	 * Every call pins fontScale to 1, so the system text size setting does not resize this app's
	 * text: a scale of 1.3 is rewritten to 1 before it is returned. The config read in onCreate
	 * also goes through here.
	 */
	@Override
	public Resources getResources() {
	    Resources res = super.getResources();
	    Configuration config = res.getConfiguration();
	    if (config.fontScale != 1) {//1 indicates regular text size
	        config.fontScale = 1;
	        res.updateConfiguration(config, res.getDisplayMetrics());
	    }
	    return res;
	}
	
	
	/**
	 * Empty hook called on each timer tick; subclasses override it.
	 */
	public void MyTimer(){}
	
	//my timer#####################################
	boolean isMyTimerEnabled=false;
	boolean isMyTimerActive=false;
	Handler hTimer;
	long myTimer_millisecond=0;
	/**
	 * Ignores a non-positive period or a timer that is already active, so no second chain is
	 * started. StartMyTimer(500) ticks at 1000 ms, 1500 ms, 2000 ms and so on while isActive
	 * holds.
	 */
	public void StartMyTimer(long millisecond){
		if (millisecond<=0)return;
		if (isMyTimerActive)return;
		
		isMyTimerEnabled=true;
		if (hTimer==null)
		   hTimer = new Handler();
		
		myTimer_millisecond=millisecond;
		isMyTimerActive=true;
        // first tick after one second, then repeat every myTimer_millisecond while active
        hTimer.postDelayed(new Runnable() {            
            public void run() {
            	MyTimer();
            	// After onPause the chain stops, and active is cleared so that ContinueMyTimer can
            	// restart it.
            	if (isActive)
            	  hTimer.postDelayed(this, myTimer_millisecond);
                else
                	isMyTimerActive=false;
            }
        }, 1000);
	}	
	
	/**
	 * Also drops the period and the Handler, so ContinueMyTimer does nothing until StartMyTimer is
	 * called again.
	 */
	public void EndMyTimer(){
		isMyTimerEnabled=false;		
		isMyTimerActive=false;
		myTimer_millisecond=0;
		if (hTimer!=null){			
			hTimer.removeCallbacksAndMessages(null);
			hTimer=null;
		}
	}
	/**
	 * Keeps the enabled flag and the period so that ContinueMyTimer can resume with them.
	 */
	void PauseMyTimer(){
		isMyTimerActive=false;
		if (hTimer!=null){
			hTimer.removeCallbacksAndMessages(null);
		}
	}
	void ContinueMyTimer(){
		if (isMyTimerEnabled)
		    StartMyTimer(myTimer_millisecond);
	}
	//myTimer##################
	
	@Override
    public void onStart() {
        Log.e("MyActivity","onStart");
        super.onStart();
    }
	

	/**
	 * True between onResume and onPause; each timer tick checks it.
	 */
	public boolean isActive=false;
	@Override
	public void onResume() {
		Log.e("MyActivity","onResume");
		super.onResume();
		isBlockBackPress=false;
		isActive=true;
		ContinueMyTimer();
		LangLib.LanguageInit(this);

		if (isForceFinishCardActivity)return;
		// CateID is refreshed from the cid string resource on every resume.
		gv.CateID = getString(R.string.cid);
		Log.e("onResume", "CateID:"+gv.CateID);


	}
	
	@Override
	public void onPause() {
		Log.e("MyActivity","onPause");
	   super.onPause();
	   isActive=false;
	   
	}
	
	@Override
    public void onStop() {
		Log.e("MyActivity","onStop");
        super.onStop();     
    }
	
	
	@Override	
	public void onDestroy() {
		// Pending ticks are removed before teardown so that MyTimer never runs on a destroyed
		// screen.
		EndMyTimer();
		super.onDestroy();
	}
}
