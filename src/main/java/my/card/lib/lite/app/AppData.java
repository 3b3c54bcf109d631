/*
 * Adds lite-edition checks to the library's app data: the remove-ads purchase flag read from
 * preferences named by the category ID, the in-app purchase switch read from a string resource, an
 * in-memory list of rewarded-ad keys, and card counts that can leave out the locked cards listed
 * by the ad manager. The constructor casts the application context to the lite GlobalVariable, so
 * it must be that class.
 */
package my.card.lib.lite.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import my.card.lib.lite.R;

public class AppData extends my.card.lib.app.AppData {
    public GlobalVariable gv;
    public AppData(Context ctx){
        super(ctx);
        gv =(GlobalVariable)(ctx.getApplicationContext());
    }
    public boolean isRemoveAds(){
        SharedPreferences pref = ctx.getSharedPreferences(gv.CateID,0);
        boolean ret=pref.getBoolean("IAP_ID_REMOVEADS",false);
        return ret;
    }
    public boolean isIAPFunEnabled(){
        return  ctx.getString(R.string.fun_iap_enabled).equals("Y");
    }
    /**
     * Held only in memory, so keys are lost whenever this object is recreated; AddRewardedAdKey
     * skips keys already present.
     */
    ArrayList<String> alRewardAdKeys=new ArrayList<>();
    public void AddRewardedAdKey(String key){
        if(!alRewardAdKeys.contains(key)){
            alRewardAdKeys.add(key);
        }
    }
    public boolean IsRewardedAdKeyExist(String key){
        return alRewardAdKeys.contains(key);
    }

    public boolean needGetAllCardsToUnLockPen=true;
    /**
     * A null allCards falls back to GetDataArray(). Example: 30 cards, a locked-index list of size
     * 5 and exclude_LockCards true gives 25; a null locked list counts as zero.
     */
    public int getTotalCardsCount(String[] allCards,boolean exclude_LockCards){
        if(allCards==null)
            allCards=GetDataArray();
        if(exclude_LockCards) {
            ArrayList<Integer> alLockedCards = gv.objADMgr.cfg_LockCardsIdx();
            int lockedCount = alLockedCards == null ? 0 : alLockedCards.size();
            return allCards.length -lockedCount;
        }else{
            return allCards.length;
        }
    }
}
