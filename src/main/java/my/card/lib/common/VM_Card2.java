/*
 * Tracks each card's progress in a visual-memory game and plays the finish effects. Progress is a
 * table of boolean flags keyed by card name plus a step suffix. Every change is written to the
 * SharedPreferences file named by gv.CateID, so each category keeps its own progress.
 * isFinishCheck and GetCardState read these flags to decide whether a card is finished and whether
 * it shows in colour, grey or black. SetCardKeyValue notices when a card first becomes finished
 * and fires the finish listener. The constructor preloads five finish sounds into a SoundPool that
 * PlayFinishSound and PlayFinishEffect use until destroy releases it.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.Hashtable;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class VM_Card2
{
	private OnFinishListener onFinishListener;
	private OnAnimationListener onAnimationListener;
	GlobalVariable gv;
	public static final String PREF_VM_CARDS_STATE = "VMCardsState";
	public static final String PREF_VM_CARDS_FINISH = "VMCardsFinish";
	public static final String PREF_FINISH_ALL_PUZZLES = "is_finish_all_puzzles";
	
	/**
	 * Step suffixes appended to a card name to form table keys: first speech click, second speech
	 * click, and puzzle finished.
	 */
	public static String ClickSpeech1 = "0",
			  			 ClickSpeech2 = "1",
			  			 FinishPuzzle = "2";
	
	/**
	 * Set on every SetCardKeyValue call: true only when that call turned the card from unfinished
	 * to finished, and cleared again by the next call that does not.
	 */
	public boolean FirstFinish = false;
	public String Latest_FirstFinish_CardName = "";
	public boolean isSoundTurnedOff = false;
	public boolean isFinishAllPuzzles = false;
	public int ExtraCardIndexBase = 0;
	Context mContext;
	/**
	 * Keys look like "<cardName>_<step>", for example "cat_2" for the puzzle step of a card named
	 * cat. A missing key reads as false through GetCardKeyValue.
	 */
	Hashtable<String,  Boolean> hatCardState = new Hashtable<String,  Boolean>();
	public static enum CardImageStates{Org, Black, GrayScale}
	public static enum CardMode{Normal, VisualMemory}
	public CardMode card_mode = CardMode.Normal;
	final int MaxFinishSounds = 5;
	final int MaxFinishAnims = 5;
	
	SoundPool soundPool;
	int[] SoundId_Finish = new int[MaxFinishSounds];
	
	public static interface OnFinishListener{
		public void onFinish();
	}
	
	public static interface OnAnimationListener{
		public void onAnimationStart();
		public void onAnimationEnd();
	}
	
	/**
	 * Loads raw resources finish_0 to finish_4 by name, so SoundId_Finish[i] holds the pool id for
	 * finish_i. Those five resources must exist for every app using this class.
	 */
	public VM_Card2(Context context)
	{
		mContext = context;
		gv = ((GlobalVariable)mContext.getApplicationContext());

		soundPool = gv.mSoundManager.CreateSoundPool(MaxFinishSounds);
		for(int i=0; i < MaxFinishSounds; i++){
			int resId = MyTools.getResourceIdByName(mContext, "raw", "finish_" + String.valueOf(i));
			SoundId_Finish[i] = soundPool.load(mContext, resId,1);}
	}
	
	public void setOnFinishListener(OnFinishListener listener){
		 this.onFinishListener = listener;}
	
	public void setOnAnimationListener(OnAnimationListener listener){
		 this.onAnimationListener = listener;}
	
	/**
	 * Kept in the same per-category preferences file as the card table; commit writes
	 * synchronously.
	 */
	public void setFinishAllPuzzles(boolean bVal){
		isFinishAllPuzzles = bVal;
		
		mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE).edit().
				putBoolean(PREF_FINISH_ALL_PUZZLES,isFinishAllPuzzles).commit();}
	
	/**
	 * Serializes the whole table as "key=1|key=0|" with a trailing bar. Hashtable key order is
	 * unspecified, so the order of entries in the string varies. The full string is rewritten on
	 * every flag change.
	 */
	public void SaveData()
	{
		String strData = "";
		for (String key : hatCardState.keySet())
			strData += key + "=" + (hatCardState.get(key)? "1":"0") + "|";

		mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE).edit().putString(PREF_VM_CARDS_STATE, strData).commit();}
	
	public void RestoreData()
	{
		SharedPreferences settings = mContext.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
		String strData = settings.getString(PREF_VM_CARDS_STATE, "");

		if (strData.length() > 0)
		{
			// String.split drops trailing empty strings, so "cat_0=1|cat_2=0|" yields two entries
			// and the final bar causes no empty key. Entries are put into the existing table,
			// which is not cleared first.
			String[] strArray = strData.split("\\|");
			String[] strKeyValue;
			for (int i = 0; i < strArray.length; i++)
			{
				strKeyValue = strArray[i].split("\\=");

				hatCardState.put(strKeyValue[0], strKeyValue[1].equals("1") ? true : false);
			}
		}
		isFinishAllPuzzles = settings.getBoolean(PREF_FINISH_ALL_PUZZLES, false);
	}
	
	/**
	 * Clears the flag, empties the table, then saves, so the stored state string becomes empty.
	 */
	public void ResetData()
	{
		setFinishAllPuzzles(false);
		hatCardState.clear();
		SaveData();
	}
	
	public boolean GetCardKeyValue(String strCardName, String strKeyName, boolean bDefault)
	{
		String strKey = strCardName  + "_" + strKeyName;
		return hatCardState.get(strKey) != null ? hatCardState.get(strKey) : bDefault;
	}
	
	/**
	 * Takes the finished state before the write so that only a false-to-true change counts.
	 * Returns true just for that first finish. Setting a flag that is already set, or one that
	 * leaves the card unfinished, returns false.
	 */
	public boolean SetCardKeyValue(String strCardName, String strKeyName, boolean bVal)
	{
		boolean oldFinish = isFinishCheck(strCardName);
		
		String strKey = strCardName  + "_" + strKeyName;
		hatCardState.put(strKey, bVal);
		SaveData();
		
		boolean bRetVal=false;
		if(!oldFinish &&  isFinishCheck(strCardName)){
			// The listener runs before FirstFinish and Latest_FirstFinish_CardName are updated, so
			// during onFinish it still sees their earlier values.
			if(onFinishListener != null) onFinishListener.onFinish();
			Latest_FirstFinish_CardName = strCardName;
			bRetVal = true;
			FirstFinish = true;
		}
		else {
			Latest_FirstFinish_CardName = "";
			bRetVal = false;
			FirstFinish = false;
		}	
		return bRetVal;
	}
	
	public void PlayFinishSound(int FinishSoundId)
	{
		if(isSoundTurnedOff) return;
		
		// -1 picks a random sound. Any other value outside 0 to 4 is ignored with no sound. A
		// sound id in range indexes SoundId_Finish directly.
		if(FinishSoundId>=-1 && FinishSoundId < MaxFinishSounds){
			int id = (FinishSoundId == -1) ? MyTools.GetRandom(0, (MaxFinishSounds-1)) : FinishSoundId;
			soundPool.play(SoundId_Finish[id], 1f, 1f, 1, 0, 1f);
		}
	}
	
	public void PlayFinishEffect(final View vw, int FinishAnimId)
	{			
		// An out-of-range id is replaced by MyTools.GetRandom(0, 3). The same id then picks both
		// the sound and the anim resource vm_finish_<id>.
		if (FinishAnimId < 0 || FinishAnimId >= MaxFinishAnims) FinishAnimId = MyTools.GetRandom(0, 3);
		
		PlayFinishSound(FinishAnimId);
		
		int anim = MyTools.getResourceIdByName(mContext,"anim","vm_finish_" + FinishAnimId);
	    Animation  animation = AnimationUtils.loadAnimation(mContext, anim);
	    // false means each child animation keeps its own interpolator, so the rotation below
	    // decelerates on its own curve.
	    AnimationSet as = new AnimationSet(false);
	    as.addAnimation(animation);
	    
	    // Only id 4 adds a 3D spin of 2160 degrees (six full turns) over 3500 ms, centred at half
	    // the view's width. That centre is 0 if the view has not been laid out yet.
	    if (FinishAnimId == 4)
	    {
	    	final float centerX = vw.getWidth() / 2;
		    final float centerY = vw.getHeight() / 2;
		    Rotate3dAnimation rotateAnim = new Rotate3dAnimation(0, 2160, centerX, 0, 0, true);
		    rotateAnim.setInterpolator(new DecelerateInterpolator());
		    rotateAnim.setFillBefore(true);
		    rotateAnim.setFillAfter(true);
		    rotateAnim.setFillEnabled(true);
		    rotateAnim.setDuration(3500);
		    as.addAnimation(rotateAnim);
	    }
	    
	    as.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {if(onAnimationListener!=null) onAnimationListener.onAnimationStart();
				}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {if(onAnimationListener!=null) onAnimationListener.onAnimationEnd();
				}
		});
	    
	    // Fill flags keep the view in the animation's final state after it ends instead of
	    // snapping back.
	    as.setFillAfter(true);
	    as.setFillBefore(true);
	    as.setFillEnabled(true);
	    	
	    vw.startAnimation(as);}
	
	public boolean isFinishCheck(String strCardName)
	{
		boolean isAnsCorrect_ClickSpeech1 = GetCardKeyValue(strCardName, ClickSpeech1, false),
				 isAnsCorrect_ClickSpeech2 = GetCardKeyValue(strCardName, ClickSpeech2, false),
				 isAnsCorrect_FinishPuzzle = GetCardKeyValue(strCardName, FinishPuzzle, false);
		
		// With an empty second-language path, speech click 1 plus the finished puzzle are enough.
		// Otherwise all three flags must be set.
		if (gv.objAppData.getSecLangPath().equals(""))
         {
             // No second language: the second speech click is not required
             if (isAnsCorrect_ClickSpeech1 && isAnsCorrect_FinishPuzzle) return true;
         }
         else
         {
             if (isAnsCorrect_ClickSpeech1 && isAnsCorrect_ClickSpeech2 && isAnsCorrect_FinishPuzzle) return true;
         }
		return false;}
	
	public CardImageStates GetCardState(int CardIndex)
	{
		return GetCardState(gv.objAppData.getCardName(null, CardIndex,true));
	}
	
	public CardImageStates GetCardState(String strCardName)
	{
		boolean isAnsCorrect_ClickSpeech1 = GetCardKeyValue(strCardName, ClickSpeech1, false),
				 isAnsCorrect_ClickSpeech2 = GetCardKeyValue(strCardName, ClickSpeech2, false),
				 isAnsCorrect_FinishPuzzle = GetCardKeyValue(strCardName, FinishPuzzle, false);

        // Speech progress counts when click 1 is set and there is no second language, or when both
        // clicks are set. Both speech progress and the puzzle give Org. Exactly one of them gives
        // GrayScale. Neither gives Black.
        if ((gv.objAppData.getSecLangPath().equals("") && isAnsCorrect_ClickSpeech1) ||
            (isAnsCorrect_ClickSpeech1 && isAnsCorrect_ClickSpeech2))
        {
            if (isAnsCorrect_FinishPuzzle){
            	return CardImageStates.Org;}
            else{
            	return CardImageStates.GrayScale;}
        }
        else
        {
        	if (isAnsCorrect_FinishPuzzle){
        		return CardImageStates.GrayScale;}
        	else{
        		return CardImageStates.Black;}
        }
	}
	
	public void SetCardImage(ImageView iv, String strCardName)
	{
		boolean isAnsCorrect_ClickSpeech1 = GetCardKeyValue(strCardName, ClickSpeech1, false),
				 isAnsCorrect_ClickSpeech2 = GetCardKeyValue(strCardName, ClickSpeech2, false),
				 isAnsCorrect_FinishPuzzle = GetCardKeyValue(strCardName, FinishPuzzle, false);

        // Applies the same three-way rule as GetCardState, but styles the ImageView directly
        // instead of returning the state.
        if ((gv.objAppData.getSecLangPath().equals("") && isAnsCorrect_ClickSpeech1) ||
            (isAnsCorrect_ClickSpeech1 && isAnsCorrect_ClickSpeech2))
        {
            if (isAnsCorrect_FinishPuzzle){
                        	MyTools.SetImageViewToOrg(iv);}
            else{
                        	MyTools.SetImageViewToGrayscale(iv);}
                
        }
        else
        {
        	if (isAnsCorrect_FinishPuzzle){
        		MyTools.SetImageViewToGrayscale(iv);}
            else{
            	MyTools.SetImageViewToBlack(iv);}
        }
	}

	/**
	 * Counts the cards whose state is Org. The card list comes from R.array.cards_data unless
	 * gv.Cards_Data_Array_ResId is non-zero, the same choice CardsList makes.
	 */
	public int GetVMCardFinishCount()
	{
		String[] aoCardsData;
		int VMCardFinishedCount = 0;
		if (gv.Cards_Data_Array_ResId == 0){
			aoCardsData = mContext.getResources().getStringArray(R.array.cards_data);}
	    else{
	    	aoCardsData = mContext.getResources().getStringArray(gv.Cards_Data_Array_ResId);}
		
		String strCardName;
		for(int i=0; i < aoCardsData.length ; i++){
			strCardName = gv.objAppData.getCardName(aoCardsData, i, true);
			if(GetCardState(strCardName) == CardImageStates.Org){
					VMCardFinishedCount++;
			}
		}
		return VMCardFinishedCount;}
	
	/**
	 * Releases the preloaded sounds; play calls on this instance after this will no longer have
	 * loaded samples.
	 */
	void destroy(){
		if(soundPool!=null) soundPool.release();}
	
	/**
	 * True once any flag has been recorded, even one stored as false.
	 */
	public boolean isDirty(){
		return hatCardState.size()> 0;}
}
