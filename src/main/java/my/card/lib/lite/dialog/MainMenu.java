/*
 * Extends the base main menu dialog so that taps on the About, More Apps, Rate and Share rows
 * raise a tap counter before going to any listener the base class holds, and so that long presses
 * show diagnostic toasts. ProcEvent runs the base wiring first and then sets the listeners on
 * those rows. The Rate long press shows the pure-version flag and the counter. The Share long
 * press shows screen size, promotion and ad settings, and quiz counts read from the application
 * object.
 */
package my.card.lib.lite.dialog;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import my.card.lib.common.MyTools;
import my.card.lib.lite.app.GlobalVariable;

public class MainMenu extends my.card.lib.dialog.MainMenu{
	
	
	/**
	 * Counts taps on the About, More Apps, Rate and Share rows for the life of this dialog; only
	 * the Rate long-press toast reads it.
	 */
	int ADOFF_State = 0;
    public GlobalVariable gv;	
	public MainMenu(Context context) {
		super(context);
        // The application object must be a GlobalVariable, or this cast throws ClassCastException.
        gv = (GlobalVariable)context.getApplicationContext();
	}
	
	@Override
	public void ProcEvent() {
		// The base wiring runs first, so the listeners set below replace any it put on the same
		// rows.
		super.ProcEvent();
		
		// Returning true consumes the long press on About, so it does nothing visible.
		llBtnAbout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {				
				return true;
			}
		});

		llBtnAbout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ADOFF_State++;
				if (BtnAboutOnClickListener!=null)
					BtnAboutOnClickListener.onClick(v);
			}
		});

		llBtnMoreApps.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ADOFF_State++;
				if (BtnMoreAppsOnClickListener!=null)
					BtnMoreAppsOnClickListener.onClick(v);
			}
		});

		llBtnRate.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ADOFF_State++;
				if (BtnRateOnClickListener!=null)
					BtnRateOnClickListener.onClick(v);
			}
		});

		llBtnShare.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ADOFF_State++;
				if (BtnShareOnClickListener!=null)
					BtnShareOnClickListener.onClick(v);
			}
		});		
		
		
		llBtnRate.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Shows P or N from isPureVer and then the tap count, e.g. AD_ON(3) after three
				// taps.
				String strMsg = (gv.objPromoMgr.isPureVer() ? "P":"N") + "\n" +
						"AD_ON(" + ADOFF_State + ")";
				
				Toast.makeText(mContext, strMsg, Toast.LENGTH_LONG).show();					
				return true;
			}
		});
		
		llBtnShare.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String s = MyTools.GetScreenSize(mContext) + 
						(gv.objPromoMgr.isPureVer() ? ".p" : "") + "\n" +
						gv.objADMgr.cfg_RatePromoteFlag()+ "\n" +
						gv.objPromoMgr.cfg_ShowMyAppsFlag().toString()
						+ "(" + gv.objAppData.getFinishCount() + ")"
						+ "\nQ-T:" + gv.objADMgr.cfg_AdQuizBannerTryCount()
						+ ";" + gv.objADMgr.get_QuizFullAdShowCount()
						+ "(" + gv.objADMgr.FullAdCount + "/" + gv.objAppData.GetQuizCount() + ")";

				Log.d("AppMsg", s);
				Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();					
				return true;
			}
		});
		
		
		// Returning false lets the touch go on to the click and long-click handling of the Rate
		// row.
		llBtnRate.setOnTouchListener(new View.OnTouchListener() {
			long then = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					then = System.currentTimeMillis();
				}else if (event.getAction() == MotionEvent.ACTION_UP){
	
				}
				return false;
			}
		});			
		
		
		
		
	}
	

	
	
	
	
}
