/*
 * Lite quiz screen over the library's Quiz_Type_C, adding full-screen and banner ads through one
 * AD_Manager3 set to the Quiz banner place. StartQuiz defers the quiz when CountQuizFullAd returns
 * true, and onResume then starts it again. The banner is requested once, after which
 * isLoadBannerAd gates the ad manager's lifecycle calls. Resuming also sets the promo manager's
 * checkAskRatePromo flag that the home screen reads.
 */
package my.card.lib.lite;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import my.card.lib.app.AppData;
import my.card.lib.common.MyTools;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager3;

public class Quiz extends my.card.lib.activity.Quiz_Type_C {
    public GlobalVariable gv;
    public RelativeLayout rlAdView = null;
    public AD_Manager3 objADMgr;
    boolean isLoadBannerAd = false;
    boolean StartQuizOnResume = false;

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
            // Found before super.Init; any failure during ad setup is only printed. The manager
            // is made first, so StartQuiz has it even when a later step throws.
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
    public void StartQuiz() {
        
        // The offline warning needs more right answers than the manager's threshold: with a
        // threshold of 5 it appears from the sixth correct answer, and it never stops the quiz
        // from starting.
        boolean NeedInternetHint = TotalRightCount > objADMgr.get_QuizNeedInternetHint();
        if (NeedInternetHint && !MyTools.isInternetConnected(this))
            MyTools.ShowDialog2(getContext(), R.string.InfoTitle2, R.string.NoInternetConnected);
        
        // A true result defers the quiz: the flag makes onResume call StartQuiz again, which
        // repeats the hint check and the full-ad count.
        if (objADMgr.CountQuizFullAd(this, 1))
            StartQuizOnResume = true;
        else 
            super.StartQuiz();

        // Requested at most once per activity; from then on onResume, onPause and onDestroy
        // forward to the ad manager.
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
        // Without a connection the in-app review step is skipped entirely and nothing is shown.
        boolean isConnected = MyTools.isInternetConnected(this);
        if (isConnected)
            gv.objPromoMgr.ProcInAppReview(this, this, act, showAskReviewDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (StartQuizOnResume) {
            StartQuizOnResume = false;
            StartQuiz();
        }
        if (isLoadBannerAd)
            objADMgr.onResume(this);

        // Lets the home screen's onResume run its rate-prompt check.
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
