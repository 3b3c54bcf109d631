/*
 * Runs one level of a card-matching memory game on top of Game_Play_Base. Init loads the level
 * data and prepares the Puzzle_Memory2 view, and the play button in ShowStartDialog calls
 * StartPuzzle. From then on, the puzzle callbacks registered in ProcEvent drive the flow. onReady
 * may run a timed preview before PuzzleReady starts the time limit. A full match leads to
 * PuzzleSuccess, which rates the flip count in stars, stores a best record per preview mode and
 * plays sounds and particle effects. A bomb leads to PuzzleFail's staged fail sequence. Dispose
 * nulls objPuzzle, so delayed handlers and listeners check it before use.
 */
package my.card.lib.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.plattysoft.leonids.ParticleSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.game.memory.LevelData;
import my.card.lib.game.memory.Puzzle_Memory2;
import my.card.lib.game.memory.Puzzle_MemoryCard2;
import my.card.lib.ui.AutofitTextView;
import my.card.lib.ui.CountDownAnimation;

public class Game_Memory_Play extends Game_Play_Base {
	
	public GlobalVariable gv;	
	/**
	 * Level settings for PackIdx and LevelPos, loaded in Init; almost every method reads it, so
	 * nothing here may run before Init.
	 */
	LevelData ldata; 
	
	ImageView ivCustFinish_FinishLogo; 
	
	RelativeLayout rlDialog_PuzzleFinish_cust;
	
	ImageButton ibFinish_Dialog_Replay; 

	ImageView ivSpeech; 	
	ImageButton ibPause_Dialog_Speech; 
	
	/**
	 * When set, each word-list row shows the bitmap from GetWordListCardImgName in place of the
	 * text name.
	 */
	public boolean isWordListImgText=false; 
	
	TextView tvCurRecInfo;
	TextView tvBestRecInfo;
	
	/**
	 * Read by MyTimer: while true, the finish or fail logo animation is started, and it is stopped
	 * while the activity is not active.
	 */
	boolean isShowDogAnim=false;
	
	/**
	 * Set in Init and nulled by Dispose; callbacks and handlers that can run after Dispose test it
	 * for null first.
	 */
	public Puzzle_Memory2 objPuzzle=null; 
	
	Animation[] aShowStar;
	int an_star_count=0; 
		
	/**
	 * Read from the "Preview" extra, which defaults to true. It decides whether cards are shown
	 * before play and which best-record slot is used.
	 */
	boolean isPreview; 
	
	TextView tvCountDown;

	String LangPath="";
	
	/**
	 * True only for the first 1000 ms after ShowWordsDialog, so only rows built in that window get
	 * the slide-in animation.
	 */
	boolean isRunWordListAnim=false; 
	ListView lvWordList;
	
	ArrayList<Integer> alWordListShowRec;
	
	/**
	 * If left null, StartPuzzle fills it from the app data; set it beforehand to play with other
	 * card data.
	 */
	public String[] aryCardsData=null;
	/**
	 * Makes WordListAdapter sort rows by the numeric value of the card name.
	 */
	public boolean isCardNameAsNumber=false; 

	/**
	 * Makes WordListAdapter sort rows by CardIdx instead of card name.
	 */
	public boolean isSortByCardIdx=false; 
	
	/**
	 * Rows of the word list, one per distinct non-bomb card. The adapter constructor builds it,
	 * and getCount, getView and the item click listener index into it by position.
	 */
	ArrayList<Puzzle_MemoryCard2> alCards;
	
	ImageView[] ivScoreStar; 
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  	
    }     	
  
	
	@Override
	public void Init() { 
		// The app object must be fetched before super.Init, because the lines below read
		// gv.objAppData.
		gv=(GlobalVariable)getApplication();
		super.Init(); 
		
		Bundle bundle = getIntent().getExtras(); 		
		// A missing "Preview" extra means preview mode. A missing LangPath becomes an empty
		// string, which is passed on to the puzzle view.
		isPreview=bundle.getBoolean("Preview",true);
		LangPath=bundle.getString("LangPath","");
		
		objPuzzle=(Puzzle_Memory2) findViewById(R.id.Puzzle);
				
		
		tvCountDown=(TextView)findViewById(R.id.tvCountDown);
		
        ivSpeech=(ImageView)findViewById(R.id.ivSpeech); 
        
    	ibPause_Dialog_Speech=(ImageButton)findViewById(R.id.ibPause_Dialog_Speech); 
    	
		tvCurRecInfo=(TextView)findViewById(R.id.tvCurRecInfo);   
		tvBestRecInfo=(TextView)findViewById(R.id.tvBestRecInfo);

		rlDialog_PuzzleFinish_cust=(RelativeLayout)findViewById(R.id.rlDialog_PuzzleFinish_cust);
				
		// PackIdx and LevelPos are set by the base class, which is why this call comes after
		// super.Init().
		ldata=gv.objAppData.getMyLevelData(PackIdx, LevelPos); 
		objPuzzle.LangPath=LangPath;
		objPuzzle.InitPuzzle( ldata );	
		  
		
		// Picks a random card back colour: 1–2 yellow, 3–4 blue, 5–6 green, 7 purple, 8 red. Any
		// other value keeps the yellow default.
		int i = MyTools.GetRandom(1, 8);
		int resId = R.drawable.game_card_bg_yellow;
		switch (i) {
		case 1:
		case 2:
			resId = R.drawable.game_card_bg_yellow;
			break;
		case 3:
		case 4:
			resId = R.drawable.game_card_bg_blue;
		    break;					 											
		case 5:
		case 6:			 
			resId = R.drawable.game_card_bg_green;
		    break;		
		case 7:			 
			resId = R.drawable.game_card_bg_purple;
		    break;
		case 8:			 
			resId = R.drawable.game_card_bg_red;
		    break;		    		    		     		    
		}				 		
		objPuzzle.CardBgResId=resId;
		
		int ts= ldata.aryScoreRanger[2];		 
		tvPuzzleInfo.setText(  ldata.Columns+" x "+ldata.Rows);
		
		// A stored value of 0 or less means no record yet, and the best-record label is then left
		// empty.
		int BestRec_Value = GetBestRecInfo();
		if(BestRec_Value>0) {
			tvBestRecInfo.setText(" / "+BestRec_Value+ " (" + getString(R.string.BestRecord_Text) + ")"  );
		} else
			tvBestRecInfo.setText("");
				
		// Countdown starts with the progressbar_3 look; CountDown_Tick swaps to progressbar_2 and
		// then progressbar_1 as time runs down.
		myCountDownProgressBar.setDrawable(R.drawable.progressbar_3);
		
	}
	
	
	/**
	 * Shows the running total of flipped cards, which is also the score: lower is better.
	 */
	void UpdateRecInfo() { 
		 tvCurRecInfo.setText(""+objPuzzle.FlipCardCount_Total);
	}
	
	
	
	@Override
	public void CountDown_Tick(int millisUntilFinished) {
		 super.CountDown_Tick(millisUntilFinished);
			
		 // Integer division drops the remainder, so 9999 ms counts as 9 s.
		 int sec=millisUntilFinished/1000;
		 
		  // With aryScoreRanger of {10, 20}, 15 s left gives progressbar_2 and 5 s gives
		  // progressbar_1. Above 20 s the current drawable stays as it is.
		  if(sec<=ldata.aryScoreRanger[0])
			myCountDownProgressBar.setDrawable(R.drawable.progressbar_1);
		  else if(sec<=ldata.aryScoreRanger[1])
			myCountDownProgressBar.setDrawable(R.drawable.progressbar_2);
				
						 
	}
	
	
	@Override
	public void ProcEvent() {
		super.ProcEvent();
		
			objPuzzle.setOnPuzzleListener(new Puzzle_Memory2.OnPuzzleListener()
	        {
	    	        @Override
	        	public void onSuccess_0() {
	        	     // Freezes the game at the moment of the win: the back key is blocked, the
	        	     // timer stops, the state becomes FINISH and the pause button is hidden.
	        	     // ProcSecondAnim unblocks the back key later.
	        	     isBlockBackPress=true;
	        	     
			         myCountDownProgressBar.Pause(); 
			         mPuzzleState=Game_Play_Base.PuzzleState.FINISH;	        	     
			         ibPuzzlePause.setVisibility(View.INVISIBLE);		
	        	}        		
	        	
	        	
	        	@Override
	        	public void onSuccess() {
						PuzzleSuccess();
	        	}
	        	
	        	
	        	@Override
	        	public void onReady() {
        	         // Cards are previewed only when preview mode is on and the level has a
        	         // positive PreviewSec. Otherwise play starts at once, and the loading spinner
        	         // is hidden in both cases.
        	         if(isPreview && ldata.PreviewSec>0) {
        	    		   Proc_PreviewAllCards();
        	    	 } else {
        	    		   PuzzleReady(); 
        	    	 }		    
	        	
	        	     pbLoading.setVisibility(View.INVISIBLE);
	        	}
	        	
	        	@Override
	        	public void onMatchFail(int FlipCardCount) {	        		 
	        		    if(objPuzzle!=null) {
	        		    	UpdateRecInfo(); 
	        		    }
	        	}
	        	
	        	@Override
	        	public void onMatchSuccess(int FlipCardCount) {
	    		    UpdateRecInfo(); 
	        	}
	        	
	        	
	        	@Override
	        	public void onInitFail() {	        		 
	        	   
	        	   // If the puzzle cannot initialise, the whole screen is torn down.
	        	   Dispose();
	        		 
	        	}
	        	
	        	@Override
	        	public void onBomb_0() {	        		 
	        		Log.d("PuzzleFail", "onBomb_0"); 
	        		
	        		
	    			// Stops the countdown and marks the game FAIL as soon as a bomb is hit; onBomb
	    			// then runs the fail sequence.
	    			myCountDownProgressBar.Pause(); 
	    			
	    			isBlockBackPress=true;
	    			mPuzzleState=Game_Play_Base.PuzzleState.FAIL;
	    		}
	        	
	        	@Override
	        	public void onBomb() {	        		 
	        		Log.d("PuzzleFail", "onBomb"); 
	        		
	    		    UpdateRecInfo(); 
	        		 
	        		 PuzzleFail(); 
		        		
	    		}

	        	@Override
	        	public void onDead() {	        		 
	        		Log.d("PuzzleFail", "onDead"); 
	        	}
	        });		    
		
	        ibPause_Dialog_Speech.setOnClickListener(new Button.OnClickListener() { 
	    		@Override
	    		public void onClick(View v) {
	    			
	    			// Dispose may already have nulled objPuzzle when this button is pressed.
	    			if(objPuzzle==null) return;
	    			
	    			objPuzzle.isTurnOnSpeech=!objPuzzle.isTurnOnSpeech;
	    			RefreshSpeechUI(); 
	    			
	    		}
	         });	
		
		
	}
	
	
	@Override
	public void PuzzleReady() { 		
		super.PuzzleReady();	
		
		 // Only Time-mode levels get a countdown, LimitSec seconds long and ticking once a second.
		 // Other modes run without a time limit.
		 if( ldata.gameMode==LevelData.GameMode.Time) {    
			 myCountDownProgressBar.Start(ldata.LimitSec*1000, 1000);	
		 }
	}
	
		
	@Override
	public void StartPuzzle() {
		super.StartPuzzle();
		
		tvPuzzleInfo.setText(  ldata.Columns+" x "+ldata.Rows);



		// Card data is loaded lazily, so a value assigned before start is kept.
		if( aryCardsData==null ) 
			aryCardsData=gv.objAppData.GetDataArray(); 

		int _isPreview=0;
		// The puzzle's Start takes the preview flag as an int: 1 for preview, 0 for none.
		if(isPreview) _isPreview=1;

		objPuzzle.Start(aryCardsData, _isPreview, true);
	}
	
	/**
	 * Builds a best-record line for the current preview mode; 0 or less is shown as "?".
	 */
	String getScoreInfo() { 			 
			int BestRec_Value = GetBestRecInfo();
			if(BestRec_Value>0) return "Best Record : "+BestRec_Value;
			else
				return "Best Record : ?" ;  
	} 
	
	void Proc_PreviewAllCards() {
	    // The visible countdown and the delayed close both last PreviewSec seconds, so the cards
	    // turn face down just as the count ends.
	    new CountDownAnimation(tvCountDown, ldata.PreviewSec, 1).start();
		
		new Handler().postDelayed(new Runnable(){ 
			@Override
			 public void run()
			  { 
				// Leaving the screen during the preview disposes it; without this check the
				// delayed task would call into a null objPuzzle.
				if(isDispose) return; 
					
					objPuzzle.CardsAllClose(0, false);
			        PuzzleReady();     			        		
		        		
			  }
		 }, ldata.PreviewSec*1000 );
	}
	

	
	/**
	 * Shows the win dialog, wires its back and replay buttons, and scores the run. It also sets
	 * objPuzzle.Stars, which ProcSecondAnim reads right afterwards.
	 */
	void ShowCustFinishDialog() {  		
		
		View view=rlDialog_PuzzleFinish_cust; 
		 
		ShowDialog(view, R.anim.puzzle_next_dialog_in);		
		
		TextView tvRecord=(TextView) view.findViewById(R.id.tvCustRecord); 
		
		ImageButton ibCustFinish_Dialog_Back=(ImageButton) view.findViewById(R.id.ibCustFinish_Dialog_Back); 
		ImageButton ibCustFinish_Dialog_Replay=(ImageButton) view.findViewById(R.id.ibCustFinish_Dialog_Replay); 
											
		ImageView ivNewRecIcon=(ImageView) view.findViewById(R.id.ivNewRecIcon);
		 
		ivCustFinish_FinishLogo=(ImageView) view.findViewById(R.id.ivCustFinish_FinishLogo); 
		
		MyTools.addClickEffectToImageView(ibCustFinish_Dialog_Back); 
		MyTools.addClickEffectToImageView(ibCustFinish_Dialog_Replay); 
		
		
		ibCustFinish_Dialog_Back.setOnClickListener(new View.OnClickListener() { 
    												
			@Override
			public void onClick(View v) {	
				
				if(isBlockUI) return;
				// Disabling the button stops a second tap from running the close and Dispose
				// twice.
				v.setEnabled(false); 
				
				CloseDialog(rlDialog_PuzzleFinish_cust, R.anim.puzzle_next_dialog_out); 				 				
                
                // The 100 ms delay lets the dialog's exit animation begin before the activity is
                // disposed.
                new Handler().postDelayed(new Runnable()
                {
                        @Override
                        public void run()
                        {                     
                        	Dispose();
                       
                        }
                	
                }, 100 );
								
			}
			
		});
		 
	   ibCustFinish_Dialog_Replay.setOnClickListener(new View.OnClickListener() { 
						
				@Override
				public void onClick(View v) {		
					if(isBlockUI) return;
					
					// Disabled for the same reason as the back button: so Replay cannot be queued
					// twice.
					v.setEnabled(false); 
					
					CloseDialog(rlDialog_PuzzleFinish_cust, R.anim.puzzle_next_dialog_out); 				 				
					
					new Handler().postDelayed(new Runnable()
	                {
	                    @Override
	                     public void run()
	                    {                     
	                    	Replay(); 
	                       
	                    }
	                	
	                }, 100 );
					
				}
	     }); 
					
			
		 int BestRec_Value = GetBestRecInfo();
		 
		 int NewRec_Value = objPuzzle.FlipCardCount_Total;
		
		// Target flip count: the number of non-bomb match groups. For example, 20 cards with 1
		// bomb group of 2 and pairs of 2 give (20−2)/2 = 9.
		int ts_value=(ldata.TotalCards-ldata.BombMatchs*ldata.Matchs)/ldata.Matchs;
		 
		 // There is no earlier record, so this run is stored as the record. It scores 3 stars at
		 // or below the target and 2 stars above it.
		 if(BestRec_Value<=0) {
			 tvRecord.setVisibility(View.INVISIBLE); 
			SetBestRecInfo(NewRec_Value);
			
			if(NewRec_Value<=ts_value) { 				  
				    objPuzzle.Stars=3;
			} else { 
				    objPuzzle.Stars=2;	
			};
			 
		 } else if ( NewRec_Value<BestRec_Value )  {  
			
		    // A lower flip count beats the record. The labels switch so the current count is
		    // marked as best and the old best appears after the slash.
		    tvRecord.setVisibility(View.VISIBLE); 
		    tvRecord.setText(getString(R.string.NewRecord_Text));
		    
		    tvCurRecInfo.setText(NewRec_Value+" ("+getString(R.string.BestRecord_Text)+ ")" );
		    tvBestRecInfo.setText(" / "+BestRec_Value);
		    
		    SetBestRecInfo(NewRec_Value);
			 
			objPuzzle.Stars=3;
			 
		 } else if ( NewRec_Value==BestRec_Value )  {    // 达到最佳成绩
				
			 tvRecord.setVisibility(View.INVISIBLE); 
			 
			   if(NewRec_Value<=ts_value) { 				  
				     objPuzzle.Stars=3;
			    } else {
				     objPuzzle.Stars=2;	
			    };
			    
		} else { 
			 
			// Worse than the record: more than twice the best gives 1 star, otherwise 2. With a
			// best of 10, 21 flips gives 1 star and 20 flips gives 2.
			tvRecord.setVisibility(View.INVISIBLE); 
			
			if(NewRec_Value>BestRec_Value*2) {
				objPuzzle.Stars=1;
			}else {
				objPuzzle.Stars=2;
			};
			
		}
		 
		 
		   int logoResId = R.drawable.dog_star_2; 

		// Each branch above sets Stars to 1, 2 or 3, and each of these replaces the default with a
		// dog animation. MyTimer later starts that AnimationDrawable.
		switch( objPuzzle.Stars ) {
			case 1:
			    logoResId = R.drawable.dog_good1_anim;    
				break; 
				
			case 2: 				
			    logoResId = R.drawable.dog_good2_anim;    								
				break;
				
			case 3:
			    logoResId = my.card.lib.R.drawable.dog_good3_anim;
				break; 		
	    }
			
			ivCustFinish_FinishLogo.setImageResource(logoResId);					
          
		     ivNewRecIcon.setVisibility(View.INVISIBLE);
		 		 
	  }

	
	
	 /**
	  * Stores NewValue in the slot for the current preview mode, keeping the other slot's value.
	  */
	 void SetBestRecInfo(int NewValue) {  		
		
  		String[] Old_Info=ldata.getCustBestRec().split("\\;");
  				
  		// The list is copied into an ArrayList because the list from Arrays.asList has a fixed
  		// size and would throw on add.
  		List<String> uCharList=new ArrayList<String>(
                   Arrays.asList( Old_Info )
  				);
  				
  				// Pads to one slot per BestRecType value. An empty stored string splits into [""]
  				// and becomes ["", "0"]; setting slot 0 to 14 then saves "14;0".
  				while(uCharList.size() < BestRecType.values().length ) { 
  					 uCharList.add("0");
  				}
  				
 				uCharList.set( GetBestRecPos(), ""+NewValue);
 				
  				String RecText = String.join(";",  uCharList );
  				ldata.setCustBestRec(RecText);
 		
	  }
	
	
	/**
	 * Reads the record for the current preview mode. It returns 0 when the slot is missing, and 0
	 * is also the fallback passed to TryParseInt.
	 */
	int GetBestRecInfo() {  		
	   		
			int pos = GetBestRecPos();
			
	  		String[] Old_Info=ldata.getCustBestRec().split("\\;");
	  		
	  	    List<String> uCharList=Arrays.asList( Old_Info );			
	  	  		
	  	    if( pos<uCharList.size()) {
	  	    	return MyTools.TryParseInt(uCharList.get(pos),0); 
	  	    } else
	  	    	return 0;
	  		
  	} 	
	

	/**
	 * The record string keeps one slot per mode: slot 0 for preview runs and slot 1 for runs
	 * without preview. This keeps the two kinds of scores apart.
	 */
	int GetBestRecPos() {  		
		if(isPreview) return BestRecType.preview.ordinal(); 
		else return BestRecType.not_preview.ordinal(); 
	}


	@Override
	public void Dispose() {		
		// The word-list overlay is looked up again, not cached, and hidden only if the layout has
		// one.
		RelativeLayout rlWordListDlgRoot= (RelativeLayout) findViewById(R.id.rlWordListDlgRoot);
		if(rlWordListDlgRoot!=null) {
			rlWordListDlgRoot.setVisibility(View.INVISIBLE);
		}
		
		if(aShowStar!=null) {
			for(int i=0; i<aShowStar.length; i++) {
				Animation a=aShowStar[i];
				if(a!=null) {
					a.reset(); 
					aShowStar[i]=null; 
				}
			}
		}
		
		if(lvWordList!=null) {
			lvWordList.setAdapter(null);
			lvWordList=null;
		}
		
		// objPuzzle is nulled here, which is what the null checks in the listeners and delayed
		// tasks guard against. The base Dispose runs last.
		if(objPuzzle!=null) {
			objPuzzle.Dispose(); 
			objPuzzle=null;
		}
		
		super.Dispose(); 
		
		
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Covers the case where the activity is destroyed without Dispose having nulled objPuzzle.
		if(objPuzzle!=null) objPuzzle.Dispose(); 
	}



	 public void PuzzleSuccess() {
		 // These base-class delays, in milliseconds, are set before the dialogs are shown so they
		 // apply to this win.
		 FullAd_Show_DelayTime=2500; //毫秒
		 FullAd_Show_DelayBlockTime=3500; // 毫秒
		 
		 
		 ShowExpandDialog_DelayTime=2000; // 毫秒
		 ShowExpandDialog_DelayBlockTime=3000; // 毫秒
		 	 
		 
		 // Order matters: ShowCustFinishDialog sets Stars, and ProcSecondAnim chooses its sound
		 // and particles from Stars.
		 ShowCustFinishDialog();

		 ProcSecondAnim();
		 
	  }
	
	 
	 /**
	  * Runs the win effects: word list, a sound chosen by stars, 6 seconds of particles and the
	  * dog animation. The back key is unblocked only when the 6 seconds are over.
	  */
	 void ProcSecondAnim() {
		 if(objPuzzle == null) return;
		 
		 ShowWordsDialog();
		 
		 switch(objPuzzle.Stars){
				case 1:
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_WIN_1);
					break;
				case 2:
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_WIN_2);
					break;
				case 3:
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_YA) ;
					break; 
			}
		 
		 long PlayTime=6000; //毫秒
		 PlaySuccessAnimation(PlayTime, objPuzzle.Stars);
		 
		 isShowDogAnim=true;		 
		 // Sets the dog-animation flag before the 1000 ms timer starts, so MyTimer starts the
		 // finish logo on its ticks.
		 StartMyTimer(1000);
		 
		 
		 
		 new Handler().postDelayed(new Runnable(){
			    public void run() {			    	
			    	
			    	isBlockBackPress=false; 
				 
		    
	            } 
			 }, PlayTime);
		 
		 
	 }
	 

 
  /**
   * Chooses star images by rating: 1 star, or any other value, uses star_s4 on both sides; 2 stars
   * uses s3 and s4; 3 stars uses s3 and s5.
   */
  public void PlaySuccessAnimation(long PlayTime, int stars) {
	  
	 
	  int logoResId;
	  int logoResId2;
	  
	  logoResId = R.drawable.star_s4;   
	  logoResId2 = R.drawable.star_s4;
	 
	  switch( stars ) {
	        
		    
	        case 2: 
	        	logoResId =  my.card.lib.R.drawable.star_s3; 
		    	logoResId2 = my.card.lib.R.drawable.star_s4; 
				break;
				
	        case 3:
			    logoResId = my.card.lib.R.drawable.star_s3;
			    logoResId2 = my.card.lib.R.drawable.star_s5; 				
				break; 				
		
	  }
  
 
   
	  // Each side has up to 120 particles that live for PlayTime ms. Each emits 15 per second for
	  // 2000 ms, with speeds and angles spread over 0–180 degrees, a slight pull at 90 degrees and
	  // a 200 ms fade-out.
	  ParticleSystem ps1=new ParticleSystem(this_activity,  120, logoResId,PlayTime);	        
	 
		 ps1.setSpeedModuleAndAngleRange(0.3f, 1f, 0, 180) 
        .setScaleRange(0.7f, 1.3f)         
        .setRotationSpeed(200)
	       .setAcceleration(0.0001f, 90)
	       .setFadeOut(200, new AccelerateInterpolator()) 
	       .emit(findViewById(R.id.emiter_top_right)
	          ,15, 2000);
	  
	    
	     
		 ParticleSystem ps2=new ParticleSystem(this_activity,  120,logoResId2,PlayTime );
			
		 ps2.setSpeedModuleAndAngleRange(0.3f, 1f, 0, 180)
		    .setScaleRange(0.7f, 1.3f)
		    .setRotationSpeed(200)
		    .setAcceleration(0.0001f, 90)
		    .setFadeOut(200, new AccelerateInterpolator()) 
		    .emit(findViewById(R.id.emiter_top_left)
	         , 15,2000);
		  
    }

	 
		@Override 
		public boolean ShowPauseDialog(boolean isPause) {
			
			 // The speech icon is updated before the pause dialog appears, so it matches the
			 // puzzle's current speech setting.
			 RefreshSpeechUI();
			 return super.ShowPauseDialog(isPause);
		}
	 
	 void RefreshSpeechUI() {
		 if(objPuzzle==null) return; 
		 
		 if(objPuzzle.isTurnOnSpeech)
		    ibPause_Dialog_Speech.setImageResource(R.drawable.speech);		 
		 else
		    ibPause_Dialog_Speech.setImageResource(R.drawable.speech_off);
	 }
	 
	
	 /**
	  * Shows the overlay listing each distinct card; tapping a row plays that card's sound.
	  */
	 void ShowWordsDialog() {
           
	       RelativeLayout rlWordListDlgRoot= (RelativeLayout) findViewById(R.id.rlWordListDlgRoot);
		   rlWordListDlgRoot.setVisibility(View.VISIBLE);
		  		   
		   lvWordList= (ListView) rlWordListDlgRoot.findViewById(R.id.lvWordList); 
		   // Building the adapter fills alCards, which the item click listener below indexes by
		   // position.
		   lvWordList.setAdapter( new WordListAdapter() ); 
		   
		   isRunWordListAnim=true;
		   ((WordListAdapter)lvWordList.getAdapter()).notifyDataSetChanged();
		   
           
		   // After one second, rows no longer animate, so rows that scroll into view later appear
		   // without the slide.
		   new Handler().postDelayed(new Runnable()
           {           	   
        	  
               @Override
                public void run()
               {           	  
            	   isRunWordListAnim=false;
               }
           }, 1000);
		  
		   
   		   
		   lvWordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   
		   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		       objPuzzle.PlayCardSound(alCards.get(position).SoundId);  
		     }
		   });

    }
	
	
	@Override
    public void PuzzleFail() {
		// Staged fail sequence: at once, pause everything and hide the fail buttons. At 350 ms,
		// dim the puzzle. At 550 ms, reveal all cards, show the fail dialog and play the fail
		// sound. At 2550 ms, show the buttons again and start the fail logo animation.
		super.PuzzleFail();
		
		objPuzzle.Pause(); 
		
		isBlockBackPress=true;
		myCountDownProgressBar.Pause();		
	
		ibFail_Dialog_Back.setVisibility(View.INVISIBLE);
		ibFail_Dialog_Replay.setVisibility(View.INVISIBLE);
	 	
		 new Handler().postDelayed(new Runnable(){ 
			   @Override
			   public void run() {
			    // Dispose within 350 ms has already dropped objPuzzle.
			    if(objPuzzle!=null) objPuzzle.setAlpha( 0.5f ); 
			   }
			 }, 350); 
		 
		 new Handler().postDelayed(new Runnable(){ 
			   @Override
			   public void run() {
				   if(objPuzzle!=null) {
			         objPuzzle.setPuzzleFail();
			         objPuzzle.CardsAllOpen(false);     			  
			         ShowFailDialog();
			         gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_FAIL);
			         isBlockBackPress=false;
			         
			         new Handler().postDelayed(new Runnable() {
					         @Override
							public void run() {
						     
						        ibFail_Dialog_Back.setVisibility(View.VISIBLE);
						        ibFail_Dialog_Replay.setVisibility(View.VISIBLE);
						        isBlockBackPress=false; 
						      
						         isShowDogAnim=true;	
						         StartMyTimer(1000); //启动动画 
					   
					      } 
			         }, 2000);
		          
				   }
			   }
		 }, 550); //350+200
				
	}

	
    @Override
	public void CountDown_Finish() {
    	Log.d("PuzzleFail", "CountDown_Finish"); 
    	
		// The puzzle is paused before the base class handles the timeout.
		objPuzzle.Pause();      	
		super.CountDown_Finish();
    	
	}
	
	
    @Override    
    public void TitleBar_PauseClick() {
	   
	   // The null check comes before the base call, so a disposed screen does not change pause
	   // state.
	   if( objPuzzle==null ) return;
	   
	   super.TitleBar_PauseClick();
	  
	   
	   // The base call runs first, and the state it leaves decides whether the puzzle is paused or
	   // resumed.
	   if( mPuzzleState==PuzzleState.PAUSE) {		
			 objPuzzle.Pause(); 
		 } else if(  mPuzzleState==PuzzleState.START ) {
			
			 objPuzzle.Continue();			
		 }
    		
    }
	
    
  	
	@Override
	public void GotoNextLevel() {	 
        	
			Intent intent = getIntent(); 
			// getExtras returns a copy, so the edited bundle has to be put back with putExtras
			// before the intent is reused.
			Bundle bundle = intent.getExtras(); 
			
			bundle.putInt("ThemeIdx", ldata.ThemeIdx);
			bundle.putBoolean("Preview", isPreview );
			bundle.putInt("PackIdx", ldata.PackIdx);
			// Restarts this same activity for the next level in the pack. It keeps the preview
			// choice and disposes the current game first.
			bundle.putInt("LevelPos", ldata.LevelIdx+1);
						
			intent.putExtras(bundle);
			
			Dispose(); 
			
			startActivity(intent);
		
	} 
	
	
    
	@Override
	public void ShowStartDialog() {	
		
		// Skips the dialog if the activity is already closing.
		if(isFinishing()) {
			return;
		}
		
		gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);
		
		int layoutResID=R.layout.dialog_puzzle_start_1;
		
		final Dialog mDialog=new Dialog(this, R.style.NoTitleDialog); 
		mDialog.setContentView(layoutResID);		
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// The dialog cannot be cancelled, so the play button is the only way forward.
		mDialog.setCancelable(false); //禁止返回鍵	
		
		FrameLayout fl=(FrameLayout) mDialog.findViewById(R.id.flDialog);
		LinearLayout ll=(LinearLayout) mDialog.findViewById(R.id.llDialog_fg);
		LinearLayout llStartDialogLimitSec=(LinearLayout) mDialog.findViewById(R.id.llStartDialogLimitSec);
		ImageView ivStart_Dialog_preview=(ImageView) mDialog.findViewById(R.id.ivStart_Dialog_preview);
		
		final Button btn=(Button)mDialog.findViewById(R.id.btnPuzzlePlay);
		
		TextView tvLevelInfo2=(TextView)mDialog.findViewById(R.id.tvLevelInfo2);
		TextView tvPreviewSecs=(TextView)mDialog.findViewById(R.id.tvPreviewSecs);
		
		TextView tvPackSplite2=(TextView)mDialog.findViewById(R.id.tvPackSplite2);
		
		TextView tvPackInfo=(TextView)mDialog.findViewById(R.id.tvPackInfo);
		ImageView ivPackIcon1  = (ImageView) mDialog.findViewById(R.id.ivPackIcon1);
		ImageView ivPackIcon2  = (ImageView) mDialog.findViewById(R.id.ivPackIcon2);
		ImageView ivPackIcon3  = (ImageView) mDialog.findViewById(R.id.ivPackIcon3);
		ImageView ivPackIcon4  = (ImageView) mDialog.findViewById(R.id.ivPackIcon4);
				
		ImageView ivFall1=(ImageView) mDialog.findViewById(R.id.ivFall1);
		ImageView ivFall2=(ImageView) mDialog.findViewById(R.id.ivFall2);
		
		ImageView ivFall3=(ImageView) mDialog.findViewById(R.id.ivFall3);
		
		btn.setVisibility(View.INVISIBLE); 
		MyTools.addClickEffectToView(btn);
		
		if(ldata.gameMode==LevelData.GameMode.Time) {
			llStartDialogLimitSec.setVisibility(View.VISIBLE);
		    TextView  tvLimitSecs=(TextView)mDialog.findViewById(R.id.tvLimitSecs); 
			
			tvLimitSecs.setText(""+ldata.LimitSec);
		} else
			llStartDialogLimitSec.setVisibility(View.GONE);
		
			
		String PuzzleSize=ldata.Columns+" x "+ldata.Rows;
		tvLevelInfo2.setText(PuzzleSize); 
		
		ivFall1.setVisibility(View.GONE);
		ivFall2.setVisibility(View.GONE);	
		ivFall3.setVisibility(View.GONE);
		
			
		if(isPreview) {
			ivStart_Dialog_preview.setImageResource(R.drawable.preview);
			tvPreviewSecs.setText(""+ldata.PreviewSec); 			
		}	else {
			ivStart_Dialog_preview.setImageResource(R.drawable.preview_no);
			tvPreviewSecs.setText("0"); 
		}
				
		int ResId;   
		
		// aryCardType must hold at least two entries. A third icon and its separator are shown
		// only when there are more than two.
		ResId = gv.objAppData.getPackIconResId( ldata.aryCardType[0] );
			ivPackIcon1.setImageResource(ResId);    
		
	    ResId = gv.objAppData.getPackIconResId( ldata.aryCardType[1] );
			ivPackIcon2.setImageResource(ResId);       
	    
		if(ldata.aryCardType.length>2) {
			tvPackSplite2.setVisibility(View.VISIBLE); 
			ivPackIcon3.setVisibility(View.VISIBLE); 
			
	        ResId = gv.objAppData.getPackIconResId( ldata.aryCardType[2] );
				ivPackIcon3.setImageResource(ResId);       
				
		} else {
			tvPackSplite2.setVisibility(View.GONE); 
			ivPackIcon3.setVisibility(View.GONE); 
		}
		
		if(ldata.isFallDown) {
			ivFall1.setVisibility(View.VISIBLE);
							
			ivFall2.setVisibility(View.VISIBLE);
						
			// The third fall marker is shown only if there is a third pack icon.
			if(ivPackIcon3.getVisibility()==View.VISIBLE) {
					ivFall3.setVisibility(View.VISIBLE);
			}
						
		}	
				
		TextView tvLevelInfo=(TextView)mDialog.findViewById(R.id.tvLevelInfo); 
		tvLevelInfo.setText( PuzzleSize );	

		TextView tvBombCount=(TextView)mDialog.findViewById(R.id.tvBombCount); 
		// Shows the total number of bomb cards: with 2 bomb groups of 2 cards each, the label
		// reads "x 4".
		tvBombCount.setText("x "+ (ldata.BombMatchs*ldata.Matchs)); 
		
		    
		btn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					v.setEnabled(false); 
					
					gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);	
										mDialog.cancel();
					 // The spinner shown here is hidden again by the puzzle's onReady callback.
					 pbLoading.setVisibility(View.VISIBLE); 					
					StartPuzzle();
									 
				}
		});	
			
		
		ll.setVisibility(View.GONE); 	
		btn.setVisibility(View.VISIBLE); 
		mDialog.show();
		
		// In auto-test mode the play button clicks itself after 1.5 s.
		if( AutoTestFlag ) { 
			new Handler().postDelayed(new Runnable()
		           {
		               @Override
		               public void run()
		               {
		   			       btn.performClick();		   
		   						
		               } 
		          }, 1500 );			
		}
		
		
	}
	


	/**
	 * Run by the timer started after a win or fail, it keeps the dog logo running only while
	 * isShowDogAnim is set and the activity is active. Any exception, including a
	 * ClassCastException when a logo's drawable is not an AnimationDrawable, ends the tick
	 * quietly.
	 */
	@Override
	public void MyTimer() {
		try {
			ImageView ivFailLogo ;
			AnimationDrawable animationDrawable ;
			
			    
                  if(mPuzzleState==PuzzleState.FINISH) {	  
		
				 if( ivCustFinish_FinishLogo==null ) return;
				 
				animationDrawable = (AnimationDrawable) ivCustFinish_FinishLogo.getDrawable();
					
				if(animationDrawable==null) {
					return;
				}
				
				if(isShowDogAnim && isActive==false && animationDrawable.isRunning()==true) {
					 animationDrawable.stop();
					 return;
				} else if (isShowDogAnim==false  && animationDrawable.isRunning()==true) {
					 animationDrawable.stop();
					 return;
		 	    } else if(isShowDogAnim && animationDrawable.isRunning()==false) {
					  animationDrawable.start();		
				}                    

             } else if(mPuzzleState==PuzzleState.FAIL) {
				  
				 ivFailLogo=(ImageView) findViewById(R.id.ivFail_FailLogo); 
				 if( ivFailLogo==null ) return;		
					
				 animationDrawable = (AnimationDrawable) ivFailLogo.getDrawable();
					
				if(animationDrawable==null) {
					return;
				}
           
			    // In the fail branch, no return follows a stop, so the start check below is still
			    // evaluated in the same tick.
			    if(isShowDogAnim && isActive==false && animationDrawable.isRunning()==true) {
					 animationDrawable.stop();
				} else if (isShowDogAnim==false  && animationDrawable.isRunning()==true) {
					 animationDrawable.stop();
		 	    }
			    
			    if(isShowDogAnim && animationDrawable.isRunning()==false) {
					  animationDrawable.start();		
				}
				
  	      } 			
			
		 } catch(Exception e) {
			return; 
		}
	}
	
	  
	
		
	/**
	 * Returns null, so with isWordListImgText set the name image view gets a null bitmap.
	 */
	public Bitmap GetWordListCardImgName(String CardName) {	
		return null; 
	}		
	
	
	/**
	 * Builds one row per distinct non-bomb card that is still on the board, ordered by the TreeMap
	 * key. Cards with the same key, such as both cards of a pair, share one row, and the first one
	 * met is kept.
	 */
	public class WordListAdapter extends BaseAdapter {

		
		Puzzle_MemoryCard2 cur_card;
		TreeMap<String,Puzzle_MemoryCard2> hCards=new TreeMap<String,Puzzle_MemoryCard2>();
		
		@Override 
		public Object getItem(int position) { 
			// Returns the position itself, not the card.
			return position;
		} 

		@Override 
		public long getItemId(int position) { 
			return position; 
		}		
		

		public WordListAdapter() {
			
			
			// Clears the shared row record each time a new adapter is created.
			alWordListShowRec=new ArrayList<Integer>();
			
			
			for(int y=0; y<objPuzzle.objCards.length; y++) {
			   for(int x=0; x<objPuzzle.objCards[y].length; x++) {
				   cur_card=objPuzzle.objCards[y][x];
				   if(cur_card.CardType==Puzzle_MemoryCard2.Card_Type.Bomb) continue; 
				    if(cur_card.CardState==Puzzle_MemoryCard2.Card_State.Empty) continue; 
				   
				   String key=cur_card.CardName; 
				   
				   if(isSortByCardIdx) {		 
				       // Pads the card index to five digits, so 7 becomes "00007" and sorts before
				       // "00012".
				       key=String.format("%05d",cur_card.CardIdx); //格式化
				   }
				   
				   if(isCardNameAsNumber) {
				       // Left-pads numeric card names with zeros to 5 characters, so the TreeMap
				       // orders them by number and not as text ("00007" comes before "00012"). A
				       // name of 5 or more characters is kept as it is. This runs after the
				       // isSortByCardIdx key, so when both flags are set it replaces that key.
				       key="00000".substring(Math.min(5, cur_card.CardName.length())) + cur_card.CardName;
				   }
				   
					   
				   if( !hCards.containsKey(key) ) 
				       hCards.put(key, cur_card);
				   
			   }
			}
			
			// Copies the TreeMap values in sorted key order into the shared alCards list.
			alCards= new ArrayList<>(hCards.values());
			
			   
	    }
		
		@Override 
		public int getCount() { 
			return alCards.size();
		} 		
		
				
		
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {		
								
			if(convertView == null) {			
				
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.item_word_list2, parent, false);
			}	
			
			//取出试图焦点
			   View mView = ((Activity)Game_Memory_Play.this.getContext()).getCurrentFocus();
			 if(mView!=null) {
			    mView.clearFocus();
			 }

			 Puzzle_MemoryCard2  card=alCards.get(position); 
					String categoryName=card.CardName;
					String cardName2=card.CardName2;
					String cardThemeId=card.CardThemeID; 	
												
	
					ImageView ivCardName=(ImageView)convertView.findViewById(R.id.ivCardName);
					AutofitTextView tvCardName=(AutofitTextView)convertView.findViewById(R.id.tvCardName);
					
					if(isWordListImgText) {
						tvCardName.setVisibility(View.GONE);
						ivCardName.setVisibility(View.VISIBLE);
					
						ivCardName.setImageBitmap( GetWordListCardImgName(card.CardName) );
						
					} else {
						ivCardName.setVisibility(View.GONE);
						tvCardName.setVisibility(View.VISIBLE);
							
							 
					     tvCardName.setText(cardName2);
					     tvCardName.setSizeToFit();
				     
					}
					
					ImageView ivCardPic=(ImageView)convertView.findViewById(R.id.ivCardPic);
					
					// When IDs replace images, the row shows the card name as text, or CardName2
					// if isShowCardName2 is set, and no picture.
					if(objPuzzle.isIdReplaceImg) {
						
						ivCardPic.setVisibility(View.GONE);
						
						AutofitTextView tv=(AutofitTextView)convertView.findViewById(R.id.tvCardId);
						
						String s=categoryName;
						if(objPuzzle.isShowCardName2) {
						   s=cardName2;					       
						} 
						tv.setText(s);
						tv.setSizeToFit();
						tv.setVisibility(View.VISIBLE);
						
					} else {
						Bitmap b = null;
						// Cards without an image path get their bitmap from app data by name.
						// Others load it from assets, and a failed read leaves it null, so no
						// picture is set.
						if( card.CardImgPathFile.isEmpty() ) {
								b=gv.objAppData.getCardBitmap( categoryName ); 
						} else
							try {
								b = MyTools.getBitmapFromAsset(getContext(),card.CardImgPathFile);
							} catch (IOException e) {
								b=null;
							}
						 
						if(b!=null) {			
							Resources resources =  getContext().getResources();													
							// The picture is scaled to a quarter of the PuzzleImage_Resize_Factor
							// dimension: a factor of 1.0 gives 0.25.
							float resizeRate = resources.getFloat(R.dimen.PuzzleImage_Resize_Factor) * 0.25f;
			                
							b=MyTools.resizeBitmap(b, resizeRate);
							ivCardPic.setImageBitmap( b ); 
							
							String CardFlipCode= gv.objAppData.getCardFlipCode(null, card.CardIdx); 
							// A flip code of "Y", in either case, mirrors the picture
							// horizontally.
							float ScaleXFlip = CardFlipCode.equalsIgnoreCase("Y")?-1.0f:1.0f;					
							ivCardPic.setScaleX(ScaleXFlip);
						}
						
					}
					
					
					if(isRunWordListAnim) {
						Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right3);
				            // Staggers the slide-in: row 0 starts after 150 ms and row 3 after 600
				            // ms.
				            anim.setStartOffset((position+1)*150);
						convertView.startAnimation(anim);  
					}			
					
						
			return convertView;
					
		}

	}
			

	/**
	 * Ordinals are slot positions in the stored record string, and the value count sets its
	 * padding length. Reordering or adding values changes which stored value each mode reads.
	 */
	enum BestRecType {
		preview,  //预览
		not_preview   //不预览
	}

}
