/*
 * Decides when the app may ask for a rating, show update, rate or more-app buttons, or launch the
 * Play in-app review flow, and shows the related dialogs. Thresholds come from semicolon-separated
 * config lists read through gv.mConfigManager. They are compared against lifetime counters on gv
 * and against static session counters that ResetTempCount zeroes. Persistent state lives in
 * SharedPreferences named by gv.CateID (the HasGotoRate flag) and in gv.myDB (the menu rate flag
 * and the in-app review count). ProcInAppReview gates by source screen, InAppReview_Request
 * fetches and caches a ReviewInfo, and InAppReview_Show launches it and marks that screen as done
 * for the session.
 */
package my.card.lib.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;

import my.card.lib.R;
import my.card.lib.app.AppData;
import my.card.lib.app.GlobalVariable;
import my.card.lib.dialog.SmartRatingDialog;

public class Promo_Manager {
	/**
	 * Static session counters shared by every instance; incremented outside this class, compared
	 * in isReachSmartRating and the isShowInAppReview checks, zeroed by ResetTempCount and partly
	 * by InAppReview_Show.
	 */
	public static int puzzleFinishTempCount=0;
	public static int SpeechTempCount=0;
	public static int QuizCorrectTempCount=0;	//測驗答對統計另外放置
    public GlobalVariable gv=null;
    public Context ctx;
    public boolean isSupportDrawPen=true;
    public boolean isProcSmartRating=false;
    /**
     * Once-per-session guards, set when the review flow for that screen completes and cleared only
     * by ResetTempCount.
     */
    static  boolean HasShowInAppReviewAtCardChange=false;
    static  boolean HasShowInAppReviewAtPuzzleFinish=false;
    static  boolean HasShowInAppReviewAtQuizSuccess=false;

    public Promo_Manager(Context ctx){
        this.ctx=ctx;
        // The application context must be a GlobalVariable, otherwise this cast throws
        // ClassCastException.
        gv=(GlobalVariable)ctx.getApplicationContext();
    }

    static Promo_Manager mPromoMgr=null;
    /**
     * Lazily creates one shared instance from the first caller's context; later calls ignore their
     * ctx argument.
     */
    public static Promo_Manager getInstance(Context ctx){
        if(mPromoMgr==null) mPromoMgr=new Promo_Manager(ctx);
        return mPromoMgr;
    }

    public String getHasGotoRateFlag(){
        // Returns "NO" when nothing is stored; SaveHasRateUs writes "YES", and
        // isShowSmartRatingDialog also treats "NEVER" as an opt-out.
        return this.ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE).getString("HasGotoRate", "NO");
    }
    public void SaveHasRateUs(){
        this.ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE).edit().putString("HasGotoRate", "YES").commit();
    }

    /**
     * True when the user tapped Rate while online, or has given any smart rating above zero.
     */
    public boolean getHasRateUs(){
        if(getHasGotoRateFlag().equals("YES"))
            return true;

        if(gv.objAppData.getSmartRating()>0)
            return true;

        return false;
    }

    public boolean isShowHomeUpdateButton(){
        // update_ver defaults to 0, so without a config value the button stays hidden for any
        // positive app version.
        float update_ver=gv.mConfigManager.get(ConfigManager.ConfigKey.update_ver,0f);
        if(MyTools.GetAppVerValue(ctx)<update_ver) return true;
        return false;
    }

    public boolean isShowHomeMenuRateUsButton(){
        if(gv.objAppData.isTestMode()) return true;

        if(isShowCardMenuRateUsButton()) return true;

        //若安裝天數>0，且使用次數>0，才啟動升測功能
        long installDays=MyTools.GetAppInstallDays(ctx);
        // Needs at least one full day installed plus any speech, puzzle or quiz activity.
        if(installDays>0 && (gv.ClickSpeechCount>0 || gv.PuzzleFinishCount>0 || gv.objAppData.GetQuizCount()>0)) return true;

        return false;
    }

    public boolean isShowCardMenuRateUsButton(){
        if(gv.objAppData.isTestMode()) return true;

        // Persisted by ProcShowMenuRateUsButton; nothing in this class sets it back to false.
        return gv.myDB.getBoolean("ShowMenuRateButton");
    }

    //取得Smart Rating Dialog上的五顆star是否要連結到play store評等
    public int getStarsToPlayStoreAtSmartRateDialog(){
        // smart_rate_flag fields: 0 enable "Y", 1 speech count, 2 puzzle count, 3 quiz count, 4
        // minimum install days, 5 stars; a list shorter than six entries gives 5.
        ArrayList<String> Arr=gv.mConfigManager.getList(ConfigManager.ConfigKey.smart_rate_flag,"Y;50;10;20;0;5");
        if(Arr.size()>5) return MyTools.TryParseInt(Arr.get(5),5);
        return 5;
    }

    //取得是否要在Menu上顯示Rate按鈕
    public void ProcShowMenuRateUsButton(){
        // Once the flag is stored there is nothing more to decide.
        if(isShowCardMenuRateUsButton()) return;

        ArrayList<String> Arr=gv.mConfigManager.getList(ConfigManager.ConfigKey.smart_rate_flag,"Y;50;10;20;0;5");
        int install_days=0;
        if(Arr.size()>4) install_days=MyTools.TryParseInt(Arr.get(4),0);
        // Example: with field 4 set to 3 and the app installed 2 days, returns without storing the
        // flag.
        if(MyTools.GetAppInstallDays(ctx)<install_days) return;

        int SpeechCount=50;
        if(Arr.size()>1) SpeechCount=MyTools.TryParseInt(Arr.get(1),50);

        // Uses the lifetime counters on gv, not the session counters, and ignores the enable field
        // 0; any one of speech, puzzle or quiz reaching its threshold is enough.
        boolean Reach=false;
        if(gv.ClickSpeechCount>=SpeechCount) Reach=true;

        //朗讀未達標準,對照測驗和拼圖
        if(!Reach) {
            int PuzzleCount=10;
            if(Arr.size()>2) PuzzleCount=MyTools.TryParseInt(Arr.get(2),10);
            if(gv.PuzzleFinishCount>=PuzzleCount) Reach=true;
        }

        if(!Reach) {
            int QuizCount=20;
            if(Arr.size()>3) QuizCount=MyTools.TryParseInt(Arr.get(3),20);
            // Quiz needs strictly more than the threshold: with the default 20, the 21st quiz sets
            // the flag.
            if(gv.objAppData.GetQuizCount()>QuizCount) Reach=true;
        }

        if(Reach)
            gv.myDB.putBoolean("ShowMenuRateButton",true);
    }

    //全域累計到達星等評分時機
    public boolean isReachSmartRating(){
        // Same config as ProcShowMenuRateUsButton, but honours the enable field and compares the
        // static session counters.
        ArrayList<String> Arr=gv.mConfigManager.getList(ConfigManager.ConfigKey.smart_rate_flag,"Y;50;10;20;0;5");
        if(Arr==null) return false;
        if(Arr.size()==0) return false;
        if(!Arr.get(0).equals("Y")) return false;

        int install_days=0;
        if(Arr.size()>4) install_days=MyTools.TryParseInt(Arr.get(4),0);
        if(MyTools.GetAppInstallDays(ctx)<install_days) return false;

        int SpeechCount=50;
        if(Arr.size()>1) SpeechCount=MyTools.TryParseInt(Arr.get(1),50);
        // Example with the defaults: 50 speech taps this session return true; otherwise 10
        // finished puzzles, or 21 correct quiz answers.
        if(SpeechTempCount>=SpeechCount) return true;

        int PuzzleCount=10;
        if(Arr.size()>2) PuzzleCount=MyTools.TryParseInt(Arr.get(2),10);
        if(puzzleFinishTempCount>=PuzzleCount) return true;

        int QuizCount=20;
        if(Arr.size()>3) QuizCount=MyTools.TryParseInt(Arr.get(3),20);
        if(QuizCorrectTempCount>QuizCount) return true;

        return false;
    }
    public boolean isShowSmartRatingDialog(){
        // Checks run cheapest first: pure version, an existing smart rating, the stored YES/NEVER
        // flag, then the session thresholds.
        if(isPureVer()) return false;

        if(gv.objAppData.getSmartRating()>0) return false;

        String HasGotoRate=getHasGotoRateFlag();
        if(HasGotoRate.equals("YES") | HasGotoRate.equals("NEVER")) return false;

        return isReachSmartRating();
    }
    public void ShowSmartRatingDialog(Context ctx){
        // A new SmartRatingDialog is built on each call from the passed context, not the stored
        // one.
        SmartRatingDialog mDialog=new SmartRatingDialog(ctx);
        mDialog.ShowDialog();
    }

    //Show Ask User to Rate Dialog
    public void ShowAskRatingDialog(final Context ctx){
        AlertDialog.Builder builder1=new AlertDialog.Builder(ctx);
        builder1.setTitle(R.string.rate_title);
        builder1.setMessage(R.string.Rate_Promote_Msg);
        builder1.setPositiveButton(R.string.RateIt,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                // The flag is saved only when online, so an offline tap leaves later prompts
                // enabled while the store is still opened.
                if(MyTools.isInternetConnected(ctx)) SaveHasRateUs();
                MyTools.GotoPlayMarket(ctx);
            }
        });
        builder1.setNegativeButton(R.string.CancelText,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The negative button only dismisses; no flag is written, so the prompt may appear again.
        builder1.show();
    }

    public void showQuitDialog(final Activity act){
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(R.string.Exit_Msg);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Releases sounds and destroys vm_card before quitting, and skips both when gv was
                // never set.
                if(gv != null) {
                    gv.mSoundManager.Release();
                    gv.vm_card.destroy();
                }
                MyTools.QuitApp(act);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // This only decides whether the neutral Rate button is added.
        if(gv.objPromoMgr.isShowCardMenuRateUsButton()) {
            builder.setNeutralButton(R.string.RateIt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                    // A pure version goes straight to the store; others get the smart rating
                    // dialog first.
                    if(gv.objPromoMgr.isPureVer() ) {
                        MyTools.GotoPlayMarket(act);
                    }else{
                        gv.objPromoMgr.ShowSmartRatingDialog(act);
                    }
                }
            });
        }

        builder.show();
    }

    public boolean isPureVer(){
        // Both versions lose their dots and are parsed as floats; example: pure_ver "2.1" becomes
        // 21 and app version "2.3" becomes 23, and 23 is not below 21, so this returns true.
        String pure_ver= gv.mConfigManager.get(ConfigManager.ConfigKey.pure_ver,"");

        if(pure_ver=="") return false;

        pure_ver=pure_ver.replace(".","");

        //去除AppVer中的點
        String AppVerStr=MyTools.GetAppVerStr(ctx).replace(".","");

        float pure_ver_value=MyTools.TryParseFloat(pure_ver,0);
        float appver_value=MyTools.TryParseFloat(AppVerStr,0);

        //若安裝版本大於等於pure_ver_value，則不予推薦
        if(pure_ver_value<=0 || appver_value<=0 || appver_value<pure_ver_value) return false;
        return true;
    }

    public boolean isKidsCate(){
        String KidsConfig=this.ctx.getString(R.string.KidsCate);
        // Any "Y" anywhere in the KidsCate string resource marks a kids build.
        if(KidsConfig!=null && KidsConfig.contains("Y")) return true;
        return false;
    }

    //More App按鈕顯示的時機
    public boolean isShowMoreAppButton(){
        // Test mode overrides every rule below.
        if(gv.objAppData.isTestMode()) return true;

        //純淨版
        if(isPureVer()) return false;

        //未讀取到config卻是Kids Cate版時不顯示More App
        if(!gv.mConfigManager.isConfigLoadSuccess() && isKidsCate()) return false;

        if(MyTools.isProVersion(this.ctx)){
            //付費版：若是Kids Cate版且為最新版Config但拼圖完成次數+朗讀次數<=2時,不顯示More App按鈕
            return !isKidsCate() || !gv.mConfigManager.isLatestVer() || (gv.PuzzleFinishCount+gv.ClickSpeechCount)>2;
        }else{
            //免費版：廣告正常啟動才顯示More App按鈕
            return gv.myAppBar!=null && gv.myAppBar.LoadSuccessed;
        }
    }

    /**
     * Clears the counters and all three once-per-session guards, so every prompt can trigger again
     * from zero.
     */
    public void ResetTempCount(){
        puzzleFinishTempCount=0;
        SpeechTempCount=0;
        QuizCorrectTempCount=0;
        HasShowInAppReviewAtCardChange=false;
        HasShowInAppReviewAtPuzzleFinish=false;
        HasShowInAppReviewAtQuizSuccess=false;
    }

    /**
     * True only means a request was started; the review UI appears asynchronously, if at all. A
     * source other than Card, Puzzle or Quiz skips every gate.
     */
    public boolean ProcInAppReview(Context ctx, Activity act, AppData.MyActivitys actFrom, boolean ReviewImmediately){
        switch (actFrom){
            case Card:
                if(!isShowInAppReviewAtCardChange()) return false;
                break;
            case Puzzle:
                if(!isShowInAppReviewAtPuzzleSuccess()) return false;
                break;
            case Quiz:
                if(!isShowInAppReviewAtQuizSuccess()) return false;
                break;
        }

        InAppReview_Request(ctx,act,actFrom,ReviewImmediately);
        return true;
    }

    public boolean isShowInAppReviewAtCardChange() {
        if(isPureVer()) return false;
        if(getHasRateUs()) return false;

        if(HasShowInAppReviewAtCardChange) return false;

        // rate_card_flag fields: 0 enable, 1 speech threshold, 2 minimum install days; the default
        // "N;60;0" disables it.
        ArrayList<String> Arr=gv.mConfigManager.getList(ConfigManager.ConfigKey.rate_card_flag,"N;60;0");
        if(Arr!=null && Arr.size()>0){if(!Arr.get(0).equals("Y")) return false;}

        if(Arr!=null &&  Arr.size()>2){
            int install_days=MyTools.TryParseInt(Arr.get(2),0);
            if(MyTools.GetAppInstallDays(ctx)<install_days) return false;
        }

        if(Arr!=null &&  Arr.size()>1){
            int SpeechCount=MyTools.TryParseInt(Arr.get(1),60);
            Log.d("InAppReview","isShowInAppReviewAtCardChange:"+SpeechTempCount +"/"+ SpeechCount);
            // Strictly greater: with 60, the 61st speech tap this session triggers.
            if(SpeechTempCount>SpeechCount) return true;
            return false;
        }else
            return false;
    }

    public boolean isShowInAppReviewAtPuzzleSuccess() {
        if(isPureVer()) return false;
        if(getHasRateUs()) return false;

        if(HasShowInAppReviewAtPuzzleFinish) return false;

        // rate_puzzle_flag fields: 0 enable, 1 speech threshold, 2 puzzle threshold, 3 install
        // days; exceeding either threshold is enough.
        ArrayList<String> Arr = gv.mConfigManager.getList(ConfigManager.ConfigKey.rate_puzzle_flag, "N;50;10;0");
        if (Arr!=null && Arr.size() > 0) {if(!Arr.get(0).equals("Y")) return false;}

        if(Arr!=null &&  Arr.size()>3){
            int install_days=MyTools.TryParseInt(Arr.get(3),0);
            if(MyTools.GetAppInstallDays(ctx)<install_days) return false;
        }

        int SpeechCount=50;
        if(Arr!=null && Arr.size()>1) SpeechCount=MyTools.TryParseInt(Arr.get(1),50);

        int PuzzleCount=10;
        if(Arr!=null &&  Arr.size()>2) PuzzleCount=MyTools.TryParseInt(Arr.get(2),10);

        Log.d("InAppReview","isShowInAppReviewAtPuzzleSuccess:"+puzzleFinishTempCount +"/"+ PuzzleCount+","+ SpeechTempCount+"/"+SpeechCount);
        if(puzzleFinishTempCount>PuzzleCount || SpeechTempCount>SpeechCount) return true;
        return false;
    }

    public boolean isShowInAppReviewAtQuizSuccess() {
        if(isPureVer()) return false;
        if(getHasRateUs()) return false;

        if(HasShowInAppReviewAtQuizSuccess) return false;

        // rate_quiz_flag fields: 0 enable, 1 correct-answer threshold, 2 install days; without
        // field 1 the method returns false.
        ArrayList<String> Arr=gv.mConfigManager.getList(ConfigManager.ConfigKey.rate_quiz_flag,"N;30;0");
        if(Arr!=null && Arr.size()>0){if(!Arr.get(0).equals("Y")) return false;}

        if(Arr!=null &&  Arr.size()>2){
            int install_days=MyTools.TryParseInt(Arr.get(2),0);
            if(MyTools.GetAppInstallDays(ctx)<install_days) return false;
        }

        if(Arr!=null &&  Arr.size()>1){
            int QuizCount=MyTools.TryParseInt(Arr.get(1),25);
            Log.d("InAppReview","isShowInAppReviewAtQuizSuccess:"+QuizCorrectTempCount +"/"+ QuizCount);
            if(QuizCorrectTempCount>QuizCount) return true;
            return false;
        }else
            return false;
    }

    /**
     * ReviewMgr is created per request; mReviewInfo is cached after the first successful fetch so
     * later requests launch directly.
     */
    ReviewManager ReviewMgr;
    ReviewInfo mReviewInfo=null;
    void InAppReview_Request(Context ctx, final Activity act, final AppData.MyActivitys actFrom, final boolean ReviewImmediately){
        if(ctx==null) return;

        // A cached ReviewInfo implies ReviewMgr was already set, so the launch can reuse both
        // without a new request.
        if(mReviewInfo!=null) {
            InAppReview_Show(act,actFrom);
            return;
        }

        if(gv.objAppData.isTestMode()) {
            // Test mode uses the Play library's FakeReviewManager, which completes without showing
            // a real review screen.
            ReviewMgr = new FakeReviewManager(ctx);
        }
        else {
            ReviewMgr = ReviewManagerFactory.create(ctx);
        }
        if(ReviewMgr==null) return;

        Task<ReviewInfo> request = ReviewMgr.requestReviewFlow();
        if(request!=null)
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // Runs later on completion, so the caller of InAppReview_Request has already
                // returned true by then.
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    mReviewInfo = task.getResult();

                    // When ReviewImmediately is false, the info is only cached and a later
                    // InAppReview_Show call is needed to display it.
                    if(ReviewImmediately){
                        //ReviewImmediately=false時須另外call InAppReview
                        InAppReview_Show(act,actFrom);
                    }
                } else {
                    // There was some problem, continue regardless of the result.
                    Log.e("ReviewManager Fail:",task.getException().getMessage());
                }
            }
        });
    }

    public void InAppReview_Show(Activity act,final AppData.MyActivitys actFrom){
        // Does nothing until a ReviewInfo is cached and an Activity is given.
        if(act!=null && mReviewInfo!=null) {
            Task<Void> flow = ReviewMgr.launchReviewFlow(act, mReviewInfo);
            if(flow!=null) flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    //記錄此次click後不要再顯示in app review
                    switch (actFrom){
                        // Card resets the puzzle and speech counters, Puzzle resets only speech,
                        // and Quiz resets none.
                        case Card: HasShowInAppReviewAtCardChange=true; puzzleFinishTempCount=0; SpeechTempCount=0; break;
                        case Puzzle: HasShowInAppReviewAtPuzzleFinish=true; SpeechTempCount=0; break;
                        case Quiz: HasShowInAppReviewAtQuizSuccess=true; break;
                    }

                    // Counted whenever the flow completes; completion does not tell whether the
                    // user actually rated.
                    addInAppReviewCount();
                    Log.d("InAppReview","Completed:"+ actFrom.name()+":"+getInAppReviewCount());
                }
            });
        }
    }

    void addInAppReviewCount(){
        int iInAppCount=getInAppReviewCount();
        // Read-increment-write on the persisted count in gv.myDB, starting from 0 when absent.
        gv.myDB.putInt("InAppReviewCount",iInAppCount+1);
    }

    public int getInAppReviewCount(){
        return gv.myDB.getInt("InAppReviewCount",0);
    }
}
