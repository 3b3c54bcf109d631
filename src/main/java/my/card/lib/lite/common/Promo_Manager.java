/*
 * Decides lite-edition promotion behaviour: whether the my-apps bar, promo cards, the drawing pen,
 * locked cards, rate prompts and home promo cards appear. Its inputs are activity counters kept in
 * GlobalVariable (speech clicks, puzzle finishes, VM card finishes), remote config lists read by
 * item position, and flags in SharedPreferences named by the category ID. GlobalVariable.onCreate
 * creates the single instance and also stores it in the base field. The dialog methods show the
 * quit, rate and ad-warning dialogs and write the user's choices back to preferences for later
 * checks.
 */
package my.card.lib.lite.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Date;

import my.card.lib.app.AppData;
import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.lite.R;
import my.card.lib.lite.app.GlobalVariable;

public class Promo_Manager extends my.card.lib.common.Promo_Manager {
    private static final String LOG_TAG = "Promo:";
    static Promo_Manager mPromoMgr=null;
    GlobalVariable mygv;
    /**
     * Creates the instance on the first call; later calls return it and ignore ctx.
     */
    public static Promo_Manager getInstance(Context ctx){
        if(mPromoMgr==null)
            mPromoMgr=new Promo_Manager(ctx);
        return mPromoMgr;
    }
    public Promo_Manager(Context ctx){
        super(ctx);
        mygv=((GlobalVariable)ctx.getApplicationContext());
    }
    public enum DrawPenState {
        GONE,
        GONE2,
        LOCK,
        NORMAL,
    }
    /**
     * The checks run in a fixed order and the first match wins. No pen support, promo cards and
     * locked cards hide the pen before any unlock rule is tried. Example: not rated, not Normal
     * mode, not test mode, 8 of 20 unlockable cards finished and cfg_OfflineCards 5 gives LOCK;
     * with 3 finished it gives GONE.
     */
    public DrawPenState getDrawPenState(int Card_Index){
        if(!isSupportDrawPen) {
            return DrawPenState.GONE;
        }

        if(mygv.objPromoMgr.isPromoCard(Card_Index)){
            return DrawPenState.GONE;
        }
        if(mygv.objPromoMgr.isLockCard(Card_Index)){
            return DrawPenState.GONE2;
        }
        if(getHasRateUs())
            return DrawPenState.NORMAL;
        if(mygv.vm_card.card_mode== VM_Card2.CardMode.Normal) {
            return DrawPenState.NORMAL;
        }
        if(mygv.objAppData.isTestMode())
            return DrawPenState.NORMAL;
        if(!mygv.objAppData.needGetAllCardsToUnLockPen){
            return DrawPenState.NORMAL;
        }
        // Finishing every card except the locked ones unlocks the pen.
        if(mygv.objAppData.getFinishCount()>= mygv.objAppData.getTotalCardsCount(null,true)){
            return DrawPenState.NORMAL;
        }
        if(mygv.objAppData.getFinishCount()>= mygv.objADMgr.cfg_OfflineCards()){
            return DrawPenState.LOCK;
        }
        return DrawPenState.GONE;
    }

    @Override
    public boolean isPureVer() {
        // An empty config string, or one that TryParseFloat turns into 0, means not pure. Example:
        // config "2.5" with app version 2.6 gives true, and with 2.4 gives false.
        boolean ret = false;
        if (!mygv.objADMgr.cfg_PureVerStr().isEmpty()) {
            float sPureVer = MyTools.TryParseFloat(mygv.objADMgr.cfg_PureVerStr(), 0);
            if (sPureVer == 0) {
                return false;
            }
            float AppVer = MyTools.GetAppVerValue(ctx);
            ret = AppVer >= sPureVer;
        }
        return  ret;
    }

    public boolean isCardAdReachVMCount(){
        Log.d(LOG_TAG,"isCardAdReachVMCount:" + mygv.vm_card.GetVMCardFinishCount() +
                "/" + mygv.objADMgr.cfg_AdCardMinVMFinishCount());
        return mygv.vm_card.GetVMCardFinishCount()>=mygv.objADMgr.cfg_AdCardMinVMFinishCount();
    }
    /**
     * Either counter reaching its threshold is enough; both values are logged first.
     */
    public boolean isCardAdReachNormalCount(){
        Log.d(LOG_TAG,"isCardAdReachNormalCount:" + mygv.ClickSpeechCount +
                "/" + mygv.objADMgr.cfg_AdCardMinSpeechCount()+
                "," + mygv.PuzzleFinishCount +
                "/" + mygv.objADMgr.cfg_AdCardMinPuzzleCount());
        return mygv.ClickSpeechCount>=mygv.objADMgr.cfg_AdCardMinSpeechCount()
                ||mygv.PuzzleFinishCount>=mygv.objADMgr.cfg_AdCardMinPuzzleCount();
    }
    public boolean isShowMyAppBarReachVMCount(){
        Log.d(LOG_TAG,"isShowMyAppBarReachVMCount:" + mygv.vm_card.GetVMCardFinishCount() +
                "/" + cfg_ShowMyAppBarVMCount());
        return mygv.vm_card.GetVMCardFinishCount()>=cfg_ShowMyAppBarVMCount();
    }

    public boolean isShowMyAppBarReachNormalCount(){
        Log.d(LOG_TAG,"isShowMyAppBarReachNormalCount:" + mygv.ClickSpeechCount +
                "/" + cfg_ShowMyAppBarSpeechCount()+
                "," + mygv.PuzzleFinishCount +
                "/" + cfg_ShowMyAppBarPuzzleCount());
        return mygv.ClickSpeechCount>=cfg_ShowMyAppBarSpeechCount()
            ||mygv.PuzzleFinishCount>=cfg_ShowMyAppBarPuzzleCount();
    }
    /**
     * Promo cards sit at the end of the index range. Example: if getTotalCardsCount(null) returns
     * 20 and AdditionCardsCount is 1, the threshold is 20+1-1=20, so index 20 and above are promo.
     */
    public boolean isPromoCard(int CardIdx){
        if(mygv.AdditionCardsCount==0){  //已关闭promoCard
            return  false;
        }
        return CardIdx>=mygv.objAppData.getTotalCardsCount(null)+ mygv.AdditionCardsCount -1;
    }
    public boolean HasProVersion(){
        String proPkgName = ctx.getString(R.string.ProVerPackageName);
        return !proPkgName.isEmpty();
    }
    /**
     * Runs at most once per category because the preference flag is saved after the dialog is
     * shown. Remove-ad users return before the flag is written, so they are checked again on each
     * call.
     */
    public void ShowADWarningDialog(Context ctx){
        SharedPreferences pref=this.ctx.getSharedPreferences(mygv.CateID,Context.MODE_PRIVATE);
        boolean hasShowAfterLoadCompleted=pref.getBoolean("HasShowADWarningDialog",false);
        if(hasShowAfterLoadCompleted)
            return;
        if(mygv.objADMgr.isRemoveAD())
            return;

        mygv.objPromoMgr.cfg_ShowMyAppBarFlag0();
        int warningMsgId = R.string.AD_Warning_Msg;
        // The second message is used whenever a pro package name is configured.
        if(HasProVersion())
            warningMsgId =R.string.AD_Warning_Msg2;
        MyTools.ShowDialog2(ctx, R.string.InfoTitle, warningMsgId);

        pref.edit().putBoolean("HasShowADWarningDialog",true).commit();
    }
    /**
     * The more-apps button, promo card and promo card 2 checks all come down to isShowMyAppBar, so
     * they share one rule.
     */
    public boolean isShowMoreAppsButton(){
        return isShowMyAppBar();
    }

    public boolean isShowPromoCard2(){
        return isShowPromoCard();
    }
    public boolean isShowPromoCard(){
        return isShowMyAppBar();
    }
    /**
     * The bar must exist and have loaded. Test mode then overrides remove-ads and config. After
     * that the flag must not be "N", which is also the default for an empty config list, and the
     * install-day minimum must be met. Finally either the VM threshold or the speech/puzzle
     * threshold must be reached.
     */
    public boolean isShowMyAppBar(){
        String flag = mygv.objPromoMgr.cfg_ShowMyAppBarFlag0();
        if(mygv.myAppBar==null)
            return false;
        if (!mygv.myAppBar.LoadSuccessed) {
            return false;
        }
        if(mygv.objAppData.isTestMode())
            return true;
        if(mygv.objADMgr.isRemoveAD()){
            return false;
        }
        if(flag.equals("N")){
            return false;
        }
        if(MyTools.GetAppInstallDays(ctx) < cfg_ShowMyAppBarMinDays()){
            return false;
        }

        return isShowMyAppBarReachVMCount()
                ||isShowMyAppBarReachNormalCount();
    }

    /**
     * A card the ad manager marks locked stays locked in the pure version and while the finish
     * count is below cfg_ShowMyAppBarVMCount. After that, only isClickAd unlocks it. Example:
     * threshold 1 and count 0 gives locked; count 2 with isClickAd true gives unlocked.
     */
    public boolean isLockCard(int cardIdx){
        boolean ret=mygv.objADMgr.isCardLock(cardIdx);
        if(ret){
            if (isPureVer())
                return true;
            int lockCardIndex=mygv.objPromoMgr.cfg_ShowMyAppBarVMCount();
            if(mygv.objAppData.getFinishCount() < lockCardIndex){
                return true;
            }
            if(mygv.objADMgr.isClickAd){
                return false;
            }
            return true;
        }else{
            return false;
        }
    }
    /**
     * show_myapps_flag items by position: 0 flag, 1 minimum install days, 2 speech count, 3 puzzle
     * count, 4 VM count. Missing or unparsable items fall back to N, 1, 40, 10 and 1 in the
     * getters below.
     */
    public ArrayList<String> cfg_ShowMyAppsFlag(){
        return  gv.mConfigManager.getList(ConfigManager.ConfigKey.show_myapps_flag,"");
    }

    public String cfg_ShowMyAppBarFlag0(){
        ArrayList<String> alITEM=cfg_ShowMyAppsFlag();
        if(alITEM!=null&&alITEM.size()>0)
            return alITEM.get(0);
        else
            return "N";
    }
    public int cfg_ShowMyAppBarMinDays(){
        ArrayList<String> alITEM=cfg_ShowMyAppsFlag();
        if(alITEM!=null&&alITEM.size()>1){
            return MyTools.TryParseInt(alITEM.get(1),1);
        }else{
            return 1;
        }
    }
    public int cfg_ShowMyAppBarSpeechCount(){
        ArrayList<String> alITEM=cfg_ShowMyAppsFlag();
        if(alITEM!=null&&alITEM.size()>2){
            return MyTools.TryParseInt(alITEM.get(2),40);
        }else{
            return 40;
        }
    }
    public int cfg_ShowMyAppBarPuzzleCount(){
        ArrayList<String> alITEM=cfg_ShowMyAppsFlag();
        if(alITEM!=null&&alITEM.size()>3){
            return MyTools.TryParseInt(alITEM.get(3),10);
        }else{
            return 10;
        }
    }
    public int cfg_ShowMyAppBarVMCount(){
        ArrayList<String> alITEM=cfg_ShowMyAppsFlag();
        if(alITEM!=null&&alITEM.size()>4){
            return MyTools.TryParseInt(alITEM.get(4),1);
        }else{
            return 1;
        }
    }

    /**
     * Has only a rate button; unlike ShowAskRatePromoteDialog it records nothing in preferences.
     */
    public void ShowRateDialog2(final Context ctx){
        mygv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
        AlertDialog.Builder alert_box = new AlertDialog.Builder(ctx);
        alert_box.setTitle(R.string.rate_title);
        alert_box.setMessage(R.string.Rate_Promote_Msg3);
        alert_box.setPositiveButton(R.string.RateIt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mygv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                MyTools.GotoPlayMarket(ctx);
            }
        });
        alert_box.show();
    }

    @Override
    public void showQuitDialog(final Activity activity) {
        // Uses the base quit dialog when the bar is missing, has not loaded, or promo cards are
        // not allowed.
        if(mygv.myAppBar==null||!mygv.objPromoMgr.isShowPromoCard2()||
                (mygv.myAppBar!=null&&!mygv.myAppBar.LoadSuccessed)) {
            super.showQuitDialog(activity);
            return;
        }
        AlertDialog.Builder alert_box = new AlertDialog.Builder(activity);
        alert_box.setTitle(R.string.Exit_Msg);
        alert_box.setCancelable(true);

        alert_box.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                MyTools.QuitApp(activity);
            }
        });

        alert_box.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        // In the pure version the rate button goes straight to the store; otherwise it opens the
        // smart rating dialog.
        if(gv.objPromoMgr.isShowCardMenuRateUsButton()){
            alert_box.setNeutralButton(R.string.RateIt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mygv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                    if(gv.objPromoMgr.isPureVer()){
                        MyTools.GotoPlayMarket(activity);
                    }else{
                        gv.objPromoMgr.ShowSmartRatingDialog(activity);
                    }
                }
            });
        }

        // When both not-exist lists are empty, the base dialog is shown and the builder prepared
        // above is never shown.
        if ((mygv.myAppBar.alObjs_NotExist.isEmpty() && mygv.myAppBar.alObjs_NotExist_New.isEmpty())) {
            super.showQuitDialog(activity);
        } else {

            final RelativeLayout RV = (RelativeLayout) View.inflate(activity, R.layout.promote_card_3, null);
            ProgressBar pgLoading = (ProgressBar) RV.findViewById(R.id.loadingBar);
            // The loading bar and the close image are hidden, so only the grid shows inside the
            // dialog.
            pgLoading.setVisibility(View.GONE);
            RV.setBackgroundResource(android.R.color.transparent);
            RV.setPadding(1, 0, 1, 0);
            ImageView iv = (ImageView) RV.findViewById(R.id.ibClose);
            iv.setVisibility(View.GONE);
            GridView gview = (GridView) RV.findViewById(R.id.gvMyApps);
            // setNumColumns is called only for xlarge screens (4 columns); other sizes keep the
            // layout's own column count.
            String sSize = MyTools.GetScreenSize(activity);
            int Columns = 3;
            if (sSize.equals("xlarge")) {
                Columns = 4;
                gview.setNumColumns(Columns);
            }

            gview.setAdapter(mygv.myAppBar.GetMyPromoteAppsGridViewAdapter(activity, true));
            gview.setOnItemClickListener(mygv.myAppBar.AppItemClickListener);
            alert_box.setView(RV);

            // The window size is set after show(). Example: a 1080x1920 screen gives 1026x1632 on
            // non-xlarge sizes (0.95 and 0.85), or 1026x1593 on xlarge (0.83 height).
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int h = displaymetrics.heightPixels;
            int w = displaymetrics.widthPixels;
            if (sSize.equals("xlarge") && gview != null) {
                AlertDialog mAD = alert_box.show();
                mAD.getWindow().setLayout((int) (w * 0.95), (int) (h * 0.83));
            } else {
                AlertDialog mAD = alert_box.show();
                mAD.getWindow().setLayout((int) (w * 0.95), (int) (h * 0.85));
            }
        }
    }
    /**
     * With no saved date it returns the current time.
     */
    Date getRateLaterDate(){

        SharedPreferences pref=ctx.getSharedPreferences(mygv.CateID,Context.MODE_PRIVATE);
        long d=pref.getLong("RateLaterDate",new Date().getTime());
        return new Date(d);
    }
    public boolean checkAskRatePromo=false;
    /**
     * Resets checkAskRatePromo on every call. Returns true only when the app is not pure, not
     * rated, has no in-app reviews, and none of the four config lists has "Y" as its first item.
     * The smart_rate default starts with "Y", so with that key absent the result is false.
     */
    public boolean isShowAskRatePromoteDialog(){
        checkAskRatePromo=false;
        if(isPureVer())
            return false;
        boolean hasRateUs=getHasRateUs();
        if(hasRateUs)
            return false;
        int review=getInAppReviewCount();
        if(review>0)
            return false;

        ArrayList<String> alSMITEM=gv.mConfigManager.getList(ConfigManager.ConfigKey.smart_rate_flag,"Y;50;10;20;0;5");

        if (alSMITEM != null&&alSMITEM.size()>0&&alSMITEM.get(0).equals("Y")) {
            return false;
        }

        ArrayList<String> alITEM=gv.mConfigManager.getList(ConfigManager.ConfigKey.rate_card_flag,"N;60;0");
        if (alITEM != null&&alITEM.size()>0&&alITEM.get(0).equals("Y")) {
            return false;
        }
        ArrayList<String> alPTITEM=gv.mConfigManager.getList(ConfigManager.ConfigKey.rate_puzzle_flag,"N;50;10;0");
        if(alPTITEM!=null && alPTITEM.size()>0&&alPTITEM.get(0).equals("Y")){
            return false;
        }
        ArrayList<String> alMSITEM=gv.mConfigManager.getList(ConfigManager.ConfigKey.rate_quiz_flag,"N;30;0");
        if(alMSITEM!=null && alMSITEM.size()>0&&alMSITEM.get(0).equals("Y")) {
            return false;

        }

        return true;
    }

    /**
     * Stops when the stored flag is YES or NEVER. rate_promote items by position: 0 disables when
     * it starts with N, 1 action count (default 50), 2 install days (default 1), 3 days to wait
     * after Later (default 3).
     */
    public void ShowAskRatePromoteDialog(final Activity activity){
        if(isPureVer()) {
            return;
        }
        String hasGotoRateFlag=getHasGotoRateFlag();
        if(hasGotoRateFlag .equals("YES")
                ||hasGotoRateFlag.equals("NEVER")){
            return;
        }
        int openRateCount;
        int openAppCount;
        int laterCount;

        ArrayList<String> alITEM=mygv.objADMgr.cfg_RatePromoteFlag();
        if(alITEM==null||alITEM.size()==0) {
            return;
        }
        if(alITEM.size()>0&&alITEM.get(0).startsWith("N")) {
            return;
        }
        if(alITEM.size()>1)
            openRateCount=MyTools.TryParseInt(alITEM.get(1),50);
        else
            openRateCount=50;
        if(alITEM.size()>2)
            openAppCount=MyTools.TryParseInt(alITEM.get(2),1);
        else
            openAppCount=1;
        if(alITEM.size()>3)
            laterCount=MyTools.TryParseInt(alITEM.get(3),3);
        else
            laterCount=3;
        long totalOpenDays = MyTools.GetAppInstallDays(ctx);
         int messageResId=R.string.Rate_Promote_Msg;
        int sCount =  mygv.PuzzleFinishCount + mygv.ClickSpeechCount;
        boolean bOK=false;
        // After Later, only the days between now and the saved Later date count, not the activity
        // totals. Example: laterCount 3 and Later tapped 4 days ago shows the dialog.
        if(hasGotoRateFlag.equals("LATER")){
            Date dLater=getRateLaterDate();
            long Days=MyTools.GetDaysBetweenTwoDate(new Date(),dLater);
            if(Days>=laterCount)
                bOK=true;
        }else{
            // An openRateCount of 0 or less never shows the dialog here. Example: 30 puzzles plus
            // 25 speech clicks is 55, which meets 50, and 2 install days meets 1, so the dialog
            // shows.
            if(openRateCount > 0){
                if(sCount >= openRateCount)
                if(totalOpenDays>=openAppCount)
                    if(sCount>=openRateCount)
                        bOK=true;
            }
        }
        if(!bOK)
            return;

        AlertDialog.Builder alert_box = new AlertDialog.Builder(activity);
        alert_box.setTitle(R.string.rate_title);
        alert_box.setMessage(messageResId);
        alert_box.setPositiveButton(R.string.RateIt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mygv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                // Rating is recorded only when online, but the store is opened either way.
                if(MyTools.isInternetConnected(activity))
                    SaveHasRateUs();
                MyTools.GotoPlayMarket(activity);
            }
        });
        alert_box.setNeutralButton(R.string.rate_no_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Saves LATER together with the current time, which restarts the wait counted
                // above.
                SharedPreferences pref = ctx.getSharedPreferences(mygv.CateID, Context.MODE_PRIVATE);
                pref.edit().putString("HasGotoRate", "LATER").commit();
                Date daLater = new Date();
                pref.edit().putLong("RateLaterDate", daLater.getTime()).commit();
            }
        });
        alert_box.show();

    }
    /**
     * Items by position: 0 must be "Y", 1 minimum days since first install (default 1), 2 combined
     * action count that must be strictly exceeded (default 40). Without item 2 the result is
     * false. Example: "Y;3;40" with 5 days and 41 actions gives true; exactly 40 actions gives
     * false.
     */
    public boolean isShowHomePagePromoteCards(){
        ArrayList<String> alITEM=mygv.objADMgr.cfg_HomePromoteFlag();
        if(alITEM==null||alITEM.size()==0) {
            return false;
        }
        if(alITEM.size()>0&&!alITEM.get(0).equals("Y")) {
            return false;
        }
        if(alITEM.size()>1) {
            int addedDays = MyTools.TryParseInt(alITEM.get(1), 1);

            Date firstInstallTime = MyTools.GetAppFirstInstallTime(ctx,"");
            long openDays = MyTools.GetDaysBetweenTwoDate(new Date(), firstInstallTime);
            if(openDays<addedDays)
                return false;
        }
        int clickSpeech=0;
        if(alITEM.size()>2) {
            clickSpeech = MyTools.TryParseInt(alITEM.get(2), 40);
            return mygv.PuzzleFinishCount+mygv.ClickSpeechCount>clickSpeech;
        }


        return false;
    }
    public ArrayList<String> cfg_AdCardFlag(){
        return  gv.mConfigManager.getList(ConfigManager.ConfigKey.ad_card_flag,"");
    }

    @Override
    public void InAppReview_Show(Activity activity,AppData.MyActivitys actFrom) {
        super.InAppReview_Show(activity,actFrom);
        // The no-argument Handler posts to the calling thread's looper. Because the run happens
        // 2000 ms later, the logged count is read then, not at call time. Nothing is logged when
        // actFrom is null.
        new Handler().postDelayed( new Runnable(){
            @Override
            public void run() {
                if(actFrom!=null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", actFrom.name());
                    bundle.putInt("count",getInAppReviewCount());
                    mygv.myFGA.logEvent_CUSTOM("InAppReview", bundle);
                }

            }
        }, 2000);

    }
}
