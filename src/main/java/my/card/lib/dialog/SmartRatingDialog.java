/*
 * Presents a full-screen star-rating prompt, built the same way as the quit prompt but on its own
 * layout. ShowDialog wires five star buttons and a close icon. A star tap saves the number of
 * stars, fills the stars up to the tapped one, and then sends the user to the store if the count
 * meets the promo manager's threshold, or otherwise thanks them with a toast. It then schedules
 * the dialog to close 500 ms later. The close icon plays a click sound and closes with no delay.
 * CloseDialog must only run after ShowDialog, since mDialog is created there.
 */
package my.card.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

public class SmartRatingDialog {
	public Dialog mDialog;
	Context mContext;
	GlobalVariable gv;
	ImageView ibClose;
    ImageButton[] ibStars;

	public SmartRatingDialog(Context context)
	{
		mContext=context;
		gv=(GlobalVariable)context.getApplicationContext();
	}
	public void ShowDialog()
	{
		mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mDialog.setContentView(R.layout.dlg_smart_rating);

		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		ibClose=(ImageView)mDialog.findViewById(R.id.ibClose);
				
		// Index i holds the button for star i+1, matching the 0-based tag assigned in the loop at
		// the end of ShowDialog.
		ibStars = new ImageButton[5];
		ibStars[0] = (ImageButton) mDialog.findViewById(R.id.ibStar1);
		ibStars[1] = (ImageButton) mDialog.findViewById(R.id.ibStar2);
		ibStars[2] = (ImageButton) mDialog.findViewById(R.id.ibStar3);
		ibStars[3] = (ImageButton) mDialog.findViewById(R.id.ibStar4);
		ibStars[4] = (ImageButton) mDialog.findViewById(R.id.ibStar5);
		

	     
		
		//set click effect
		
		MyTools.addClickEffectToImageView(ibClose);
		
		ibClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				CloseDialog(true,0);
			}
		});			
	    
		
	    OnStarClickEvent=new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// Tag plus one gives the star count: tag 4, the fifth star, yields 5 and fills all
				// five images.
				int iStars=((int)v.getTag()+1);
				for(int i=0;i<iStars;i++){
				    ibStars[i].setImageResource(R.drawable.star_a);
				}
				gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				gv.objAppData.SaveSmartRating(iStars);
				// The threshold comes from the promo manager at tap time. If it is 3, a rating of
				// 3 opens the store and a rating of 2 shows the toast.
				if(iStars>=gv.objPromoMgr.getStarsToPlayStoreAtSmartRateDialog())
				{
					MyTools.GotoPlayMarket(mContext);
					CloseDialog(false,500);
				}else
				{
					MyTools.ShowToastMsg(mContext, R.string.ThankYouText, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
					CloseDialog(false,500);
				}
			}
		};				

	    
	    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			} 
	    });
	    mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() { 
			@Override 
			public void onDismiss(DialogInterface dialog) { 
			}             
		});		    

	    // Runs after OnStarClickEvent is assigned above; attaching earlier would give each star a
	    // null listener.
	    for(int i=0;i< ibStars.length;i++)
	    {
	        ibStars[i].setTag(i);
		    ibStars[i].setOnClickListener(OnStarClickEvent);
	    }
		mDialog.show();
	}
	private View.OnClickListener OnStarClickEvent;	
	public interface OnItemClickListener {
		public void onItemClick(int position);
	}
    
	void CloseDialog(boolean bPlayClickSound,int iDelayedMillisecond)
	{
		if(bPlayClickSound)
			gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
		// postDelayed runs the cancel on the thread that created this Handler, here the UI thread,
		// after iDelayedMillisecond; a delay of 0 still defers the cancel until the current click
		// handling returns.
		Handler handl=new Handler();		
		handl.postDelayed(new Runnable() {
		     public void run() {
		    	 mDialog.cancel();
		    }
		}, iDelayedMillisecond);
	}
	
}
