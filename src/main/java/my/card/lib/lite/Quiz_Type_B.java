/*
 * Lite version of the library's Quiz_Type_B screen, wiring a full-screen ad and a banner through
 * one AD_Manager3 that uses the Quiz banner place. StartPuzzle may postpone the round: when
 * CountQuizFullAd returns true a flag is set and onResume calls StartPuzzle again. The banner is
 * requested on the first round the manager allows it, and isLoadBannerAd then decides whether
 * lifecycle calls reach the manager. Each resume also turns on checkAskRatePromo for the home
 * screen.
 */
package my.card.lib.lite;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import my.card.lib.app.AppData;
import my.card.lib.common.MyTools;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager3;

public class Quiz_Type_B extends my.card.lib.activity.Quiz_Type_B {
    public GlobalVariable gv;
    public RelativeLayout rlAdView = null;
    public AD_Manager3 objADMgr;
    boolean isLoadBannerAd = false;
    boolean StartPuzzleOnResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        gv = (GlobalVariable) getApplication();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void Init() {
        try {
            // Found before super.Init; ad setup failures are only printed. The manager is made
            // first, so StartPuzzle has it even when a later step throws.
            rlAdView = (RelativeLayout) findViewById(R.id.rlAdView);
            objADMgr = new AD_Manager3(this);
            objADMgr.AdBannerPlace = AD_Manager3.AD_Banner_Place.Quiz;
            super.Init();

            // find id and init ad
            objADMgr.InitFullAD();
            View banner = objADMgr.InitBannerAD();
            rlAdView.addView(banner);

        } catch (Exception ex) {
            System.out.println("load ad error: " + ex.getMessage());
        }
    }

    
    @Override
    public void StartPuzzle() {
        // Warns, without blocking, when offline once RightCount exceeds the manager's threshold; a
        // threshold of 3 warns from the fourth right answer.
        boolean NeedInternetHint = RightCount > objADMgr.get_QuizNeedInternetHint();
        if (NeedInternetHint && !MyTools.isInternetConnected(this))
            MyTools.ShowDialog2(getContext(), R.string.InfoTitle2, R.string.NoInternetConnected);
        
        // On true the round is not started now; onResume clears the flag and reruns StartPuzzle,
        // including this count and the hint check.
        if (objADMgr.CountQuizFullAd(this, 1))
            StartPuzzleOnResume = true;
        else
            super.StartPuzzle();

        // Only the first allowed call requests the banner, since isLoadBannerAd stays true
        // afterwards.
        if (!isLoadBannerAd)
            if (objADMgr.isShowQuizBannerAD()) {
                isLoadBannerAd = true;
                // LoadBanner
                objADMgr.RequestBannerAd();
            }
    }

    @Override
    public void ProcEvent() {
        super.ProcEvent();
    }

    @Override
    public void ProcInAppReviewDialog(AppData.MyActivitys act,
            boolean showAskReviewDialog) {

        // Review handling is passed to the promo manager only while a connection exists; offline
        // it is silently skipped.
        boolean isConnected = MyTools.isInternetConnected(this);
        if (isConnected)
            gv.objPromoMgr.ProcInAppReview(this, this, act,showAskReviewDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the call so a resume does not restart the round twice.
        if (StartPuzzleOnResume) {
            StartPuzzleOnResume = false;
            StartPuzzle();
        }
        if (isLoadBannerAd)
            objADMgr.onResume(this);

        gv.objPromoMgr.checkAskRatePromo = true;
    }

    @Override
    public void onPause() {
        if (!isForceFinishCardActivity && isLoadBannerAd)
            objADMgr.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (!isForceFinishCardActivity && isLoadBannerAd)
            objADMgr.onDestroy();
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
}
