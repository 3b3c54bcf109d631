/*
 * Shows one banner view and one interstitial ad through the Google Mobile Ads SDK, and decides
 * whether to show them from remote values read through the application's ConfigManager and from
 * usage counters on the application object. The banner path runs InitBannerAD to build an
 * adaptive-size AdView inside a vertical LinearLayout, then ProcBannerEvent to attach a listener,
 * then RequestBannerAd to load with one of two configured unit ids, preferring index 1 and falling
 * back to index 0. The interstitial path needs InitFullAD, which builds the callbacks, before
 * LoadFullAD; callers reach LoadFullAD through CountCardFullAd or CountQuizFullAd once the shared
 * FullAdCount passes a threshold. A later LoadFullAD call shows the loaded ad once enough seconds
 * have passed since the last close. The host screen must forward onResume, onPause and onDestroy
 * so that isActive and deferred banner reloads stay in step.
 */
package my.card.lib.lite.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyTools;
import my.card.lib.lite.R;
import my.card.lib.lite.app.GlobalVariable;

/**
 * Fields are changed both by public calls and by the SDK callbacks created in ProcBannerEvent and
 * ProcFullAdEvent. Those callbacks read the field values at the time they fire, not the values
 * they had when the callbacks were built.
 */
public class AD_Manager3 {
    static String Admob_BannerAd_Id_Test = "ca-app-pub-3940256099942544/6300978111";        //TEST ID
    static String Admob_FullAd_Id_Test = "ca-app-pub-3940256099942544/1033173712";         //TEST ID
    static String Admob_RewardAd_Id_Test = "ca-app-pub-3940256099942544/5224354917";         //TEST ID
    private final static String LOG_TAG = "AdMob:";
    /**
     * Filled only by InitAdmob, and passed to every RequestConfiguration built in RequestBannerAd
     * and LoadFullAD, so InitAdmob must run first or these calls receive null.
     */
    static List<String> testDeviceIds;
    /**
     * Static, so setting it turns ads off through isRemoveAD for every instance at once.
     */
    public static boolean AD_Off_Flag = false;
    private OnAD_ManagerListener onADManager_Listener;
    /**
     * True from the constructor or onResume until onPause or onDestroy; while false,
     * ReloadBannerAD defers its work to onResume.
     */
    public boolean isActive = false;
    /**
     * Container returned by InitBannerAD even when the banner is disabled, so callers can always
     * add it to their layout; in that case it is just empty.
     */
    LinearLayout llAD;
    public AdView AdView_AdMob;            //for AdMob
    public InterstitialAd FullAD_AdMob;
    FullScreenContentCallback FullAdContentCallback;
    InterstitialAdLoadCallback FullAdEventListener;
    Context mContext;
    final int ADCount = 2;
    /**
     * Index 1 holds the preferred unit id and index 0 the fallback, for both the banner and the
     * interstitial arrays.
     */
    String[] aryBannerAdId = new String[ADCount];
    /**
     * Current banner unit id; it stays empty until the first RequestBannerAd picks one.
     */
    String BannerAdId = "";

    String[] aryFullAdId = new String[ADCount];
    String FullAdId = "";
    /**
     * Counts successful banner loads served by id 0; InitBannerAD resets it to 0.
     */
    int Ad1ReloadCount = 0;
    /**
     * Its ordinal indexes the banner on/off config list, so the enum order must match the order of
     * entries in that list.
     */
    public AD_Banner_Place AdBannerPlace = AD_Banner_Place.Card;
    /**
     * Time the last interstitial load began; together with isFullAdLoading and FullAdLoadTimeout
     * it lets LoadFullAD restart a load that has been pending for more than 15 seconds.
     */
    Date dtProcFullAdLoad;
    boolean isFullAdLoading = false;
    int FullAdLoadTimeout = 15;     //15 secs
    boolean isFullAdLoadSuccess = false;
    /**
     * Shared by the card and quiz counting paths. It is reset on show, on banner click and in
     * InitFullAD.
     */
    public int FullAdCount = 0;
    /**
     * Set to now by InitFullAD and on every dismiss, so even the first interstitial after init
     * waits the minimum seconds.
     */
    Date dtLatestFullAdClose;
    GlobalVariable gv;
    /**
     * Set when a banner reload is requested while inactive; onResume consumes it.
     */
    boolean ReloadBannerAD_Flag = false;
    public boolean isClickAd = false;

    /**
     * Ordinal indexes both the full-ad on/off list and the minimum-seconds list: Card is 0 and
     * Quiz is 1.
     */
    public enum AD_Full_Place {Card, Quiz}

    ;

    /**
     * The application context must be a GlobalVariable, or the cast throws ClassCastException. The
     * layout is created once here and reused across every banner reload.
     */
    public AD_Manager3(Context ctx) {
        mContext = ctx;
        gv = (GlobalVariable) ctx.getApplicationContext();
        llAD = new LinearLayout(mContext);
        llAD.setOrientation(LinearLayout.VERTICAL);
        isActive = true;
    }

    public void InitAdmob(Context ctx) {
        // Stored before the early return, so later resource and config reads use this context even
        // when ads are removed; in that case the SDK is not initialized and testDeviceIds stays
        // unset.
        mContext = ctx;
        if (isRemoveAD())
            return;
        Log.d(LOG_TAG, "MobileAds.initialize");
        testDeviceIds = Arrays.asList(
                "107FC722EF4679B49B77CD9E85DA8986", "E49FA4B030DEE821464A104782E385C3",
                "F36CA1FB6098DB4B814FA893262B0826", "B7DF43ACFFD3350AC25C27BB1E6E9A12",
                "18241724AF29F96BC7D399AA9F6EBA56", "47636CA8D00DB7AF949EA31D4F679C5E",
                "61C14D7EE7BA97B147901F5D34886C07", "624835434D506250119CEF9FAFF10D4C");
        MobileAds.initialize(ctx);
    }

    public void setOnADManagerListener(OnAD_ManagerListener listener) {
        onADManager_Listener = listener;
    }

    ////////////////////////////////////////////////////////
    //// CFG
    ////////////////////////////////////////////////////////
    public boolean isAdEnabled() {
        String ad_enable = mContext.getResources().getString(R.string.ad_enabled);
        // An empty resource value or "Y" enables ads; any other value disables them.
        return ad_enable.isEmpty() || ad_enable.equals("Y"); //Do not show AD if ad_enable="N"
    }

    /**
     * Evaluated fresh on each call. It is true for the pure version, for the static off flag, for
     * the disabled resource, or when the pro package is installed.
     */
    public boolean isRemoveAD() {
        if (gv.objPromoMgr.isPureVer()
                || AD_Off_Flag
                || isAdEnabled() == false
                || MyTools.CheckAppExist(mContext, mContext.getString(R.string.ProVerPkgName)) == true) {
            return true;
        }
        return false;
    }

    public boolean isCardLock(int cardIdx) {
        ArrayList<Integer> lockCards = cfg_LockCardsIdx();
        return lockCards.contains(cardIdx);
    }

    public String cfg_PureVerStr() {
        return gv.mConfigManager.get(ConfigManager.ConfigKey.pure_ver, "");
    }

    public int cfg_OfflineCards() {
        return gv.mConfigManager.get(ConfigManager.ConfigKey.offline_cards, 5);
    }

    public ArrayList<String> cfg_AdCardFlagList() {
        return gv.mConfigManager.getList(ConfigManager.ConfigKey.ad_card_flag, "");
    }

    public String cfg_AdCardFlag() {
        ArrayList<String> data = cfg_AdCardFlagList();
        // Position 0 of ad_card_flag is the flag, defaulting to "Y". Positions 1 to 4 are read by
        // the getters below: install days, speech count, puzzle count and VM finish count. Each
        // falls back to its default when the list is too short or the entry does not parse. For
        // example, "R;3" gives flag R, 3 install days and a speech count of 60.
        return (data != null && data.size() > 0) ? data.get(0) : "Y";
    }

    public int cfg_AdCardMinInstallDays() {
        ArrayList<String> data = cfg_AdCardFlagList();
        return (data != null && data.size() > 1) ? MyTools.TryParseInt(data.get(1), 0) : 0;
    }

    public int cfg_AdCardMinSpeechCount() {
        ArrayList<String> data = cfg_AdCardFlagList();
        return (data != null && data.size() > 2) ? MyTools.TryParseInt(data.get(2), 60) : 60;
    }

    public int cfg_AdCardMinPuzzleCount() {
        ArrayList<String> data = cfg_AdCardFlagList();
        return (data != null && data.size() > 3) ? MyTools.TryParseInt(data.get(3), 12) : 12;
    }

    public int cfg_AdCardMinVMFinishCount() {
        ArrayList<String> data = cfg_AdCardFlagList();
        return (data != null && data.size() > 4) ? MyTools.TryParseInt(data.get(4), 6) : 6;
    }

    public ArrayList<String> cfg_AdQuizFlagList() {
        return gv.mConfigManager.getList(ConfigManager.ConfigKey.ad_quiz_flag, "");
    }

    public String cfg_AdQuizFlag() {
        ArrayList<String> data = cfg_AdQuizFlagList();
        // Positions in ad_quiz_flag are: flag, minimum install days, banner try count, full-ad
        // show count and internet hint count. For example, "Y;2;5;8" gives a full-ad count of 8
        // and, with no fifth entry, a hint count of 20.
        return (data != null && data.size() > 0) ? data.get(0) : "Y";
    }

    public int cfg_AdQuizMinInstallDays() {
        ArrayList<String> data = cfg_AdQuizFlagList();
        return (data != null && data.size() > 1) ? MyTools.TryParseInt(data.get(1), 0) : 0;
    }

    public int cfg_AdQuizBannerTryCount() {
        ArrayList<String> data = cfg_AdQuizFlagList();
        return (data != null && data.size() > 2) ? MyTools.TryParseInt(data.get(2), 5) : 5;
    }

    public int get_QuizFullAdShowCount() {
        ArrayList<String> data = cfg_AdQuizFlagList();
        return (data != null && data.size() > 3) ? MyTools.TryParseInt(data.get(3), 10) : 10;
    }

    public int get_QuizNeedInternetHint() {
        ArrayList<String> data = cfg_AdQuizFlagList();
        return (data != null && data.size() > 4) ? MyTools.TryParseInt(data.get(4), 20) : 20;
    }

    public ArrayList<String> cfg_RatePromoteFlag() {
        return gv.mConfigManager.getList(ConfigManager.ConfigKey.rate_promote_flag, "");
    }

    public ArrayList<String> cfg_HomePromoteFlag() {
        return gv.mConfigManager.getList(ConfigManager.ConfigKey.home_promote_flag, "");
    }

    public String cfg_Ad_Rating() {
        return gv.mConfigManager.get(ConfigManager.ConfigKey.ad_rating, "");
    }

    public ArrayList<String> cfg_AD_Banner_OnOff_Flag() {
        return gv.mConfigManager.getList(ConfigManager.ConfigKey.ad_banner_on_off_flag_v2, "");
    }

    public ArrayList<String> cfg_AD_Full_OnOff_Flag() {
        return gv.mConfigManager.getList(ConfigManager.ConfigKey.ad_full_on_off_flag, "");
    }

    public ArrayList<Integer> cfg_LockCardsIdx() {
        return gv.mConfigManager.getIntList(ConfigManager.ConfigKey.lock_cards_idx, "");
    }

    public ArrayList<Integer> cfg_FullAdReqMinSecs() {
        // The default "30;20" gives Card 30 seconds and Quiz 20 seconds, by ordinal.
        return gv.mConfigManager.getIntList(ConfigManager.ConfigKey.ad_full_req_min_secs, "30;20");
    }

    ////////////////////////////////////////////////////////
    //// BANNER 1 / 2
    ////////////////////////////////////////////////////////
    public boolean isAdBannerEnabled(AD_Banner_Place banner_place) {
        // The place ordinal picks an entry, and a missing entry means disabled. For example,
        // "N;N;Y" enables Card (ordinal 2) but not Puzzle (ordinal 3). isRemoveAD is not checked
        // here.
        ArrayList<String> arydata = cfg_AD_Banner_OnOff_Flag();
        int iBannerIdx = banner_place.ordinal();
        if (iBannerIdx >= arydata.size())
            return false;
        String data = arydata.get(iBannerIdx);
        return data.equals("Y");
    }

    public enum AD_Banner_Place {Home, Collection, Card, Puzzle, Quiz}

    ;

    //// BANNER 1
    public View InitBannerAD() {
        // Both ids are re-read on every call, so config changes take effect on the next reload.
        // When the banner is disabled, the layout is returned without a view and AdView_AdMob
        // keeps its previous value.
        Ad1ReloadCount = 0;
        aryBannerAdId[0] = gv.mConfigManager.get(ConfigManager.ConfigKey.ad_banner_admob_0, Admob_BannerAd_Id_Test);
        aryBannerAdId[1] = gv.mConfigManager.get(ConfigManager.ConfigKey.ad_banner_admob_1, Admob_BannerAd_Id_Test);
        if (isAdBannerEnabled(AdBannerPlace) == false)
            return llAD;
        AdSize adSize = getAdSize();
        AdView_AdMob = new AdView(mContext);
        AdView_AdMob.setAdSize(adSize);
        // Drops the previous AdView so a reload replaces the banner instead of stacking a second
        // one.
        llAD.removeAllViews();
        llAD.addView(AdView_AdMob);
        // ProcBannerEvent returns without attaching a listener when ads are removed, but the view
        // has already been added.
        ProcBannerEvent();
        return llAD;
    }

    // Determine the screen width in pixels and convert it to dp (density-independent pixels).
    private AdSize getAdSize() {
        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to dp for the adaptive size: 1080 px at density 2.75 gives 392 dp. The
        // cast in getAdSize requires mContext to be an Activity.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);
    }

    public void RequestBannerAd() {
        // Does nothing unless InitBannerAD has created the view for an enabled place.
        if (isAdBannerEnabled(AdBannerPlace) == false)
            return;
        if (AdView_AdMob != null) {
            AdRequest.Builder adrBuilder = new AdRequest.Builder();
            //////////  TEST ONLY /////////////
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            // Builds a fresh configuration, which drops any rating tag set by an earlier request
            // before it is reapplied below.
            MobileAds.setRequestConfiguration(requestConfiguration);
            //////////////////////////////////
            //// AD RATING
            String strRating = this.getRatingAdTag();
            if (strRating.isEmpty() == false) {
                // toBuilder keeps the test device ids just set and adds the child-directed tag and
                // maximum rating on top of them.
                RequestConfiguration requestConf = MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .setMaxAdContentRating(strRating)
                        .build();
                MobileAds.setRequestConfiguration(requestConf);
            }
            ////////////////
            /////          IF NO ID YET, USE Ad1, THEN FALL BACK TO Ad0
            if (BannerAdId.isEmpty() == true)
                BannerAdId = aryBannerAdId[1];
            if (BannerAdId.isEmpty() == true)
                BannerAdId = aryBannerAdId[0];
            Log.d(LOG_TAG, "RequestBannerAd() :" + BannerAdId);
            AdRequest adRequest = adrBuilder.build();
            // Changing the id is left to ReloadBannerAD, which builds a new AdView rather than
            // reusing this one.
            AdView_AdMob.setAdUnitId(BannerAdId);
            AdView_AdMob.loadAd(adRequest);
            AdView_AdMob.setVisibility(View.VISIBLE);
        }
    }

    public void ProcBannerEvent() {
        if (isRemoveAD())
            return;
        if (AdView_AdMob != null) {
            AdListener actionBannerEvent = new AdListener() {
                @Override
                public void onAdClicked() {
                    //Code to be executed when the user clicks on an ad does
                    Log.d(LOG_TAG, AdBannerPlace.name() + ":onAdClicked");
                    // A banner click also resets FullAdCount, so interstitial counting starts
                    // over.
                    isClickAd = true;
                    FullAdCount = 0;        //reset count
                }

                @Override
                public void onAdClosed() {
                    //Code to be executed when the user is about to return to the app after tapping on an ad.
                    Log.d(LOG_TAG, AdBannerPlace.name() + ":onBannerAdClosed");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    //Code to be executed when an ad request fails.
                    Log.d(LOG_TAG, AdBannerPlace.name() + ":onBannerAdFailedToLoad: " + adError.getResponseInfo());
                    // Falls back only when the failed id was Ad1 and Ad0 differs from it. A failure
                    // on Ad0 leaves the id unchanged and does not reload, so two failing ids do not
                    // cause endless reloads.
                    if (BannerAdId.equals(aryBannerAdId[1]) && !BannerAdId.equals(aryBannerAdId[0])) {
                        BannerAdId = aryBannerAdId[0];
                        ReloadBannerAD();
                    }
                }

                @Override
                public void onAdImpression() {
                    //Code to be executed when an impression is recorded for an ad.
                }

                @Override
                public void onAdLoaded() {
                    Log.d(LOG_TAG, AdBannerPlace.name() + ":onBannerAdLoaded");
                    // After any success, the next request, for example after a reload, tries id 1
                    // first again.
                    BannerAdId = aryBannerAdId[1];      //first priority
                    //Code to be executed when an ad finishes loading.
                    if (AdView_AdMob.getAdUnitId() == aryBannerAdId[0]) {      //After enough loads with Ad0, reload to try Ad1 again
                        ++Ad1ReloadCount;
                        int ConfigMax = gv.mConfigManager.get(ConfigManager.ConfigKey.ad_banner1_reload_count, 5);
                        if (Ad1ReloadCount >= ConfigMax) {
                            ReloadBannerAD();
                        }
                    }
                }

                @Override
                public void onAdOpened() {
                    //Code to be executed when an ad opens an overlay that covers the screen.
                    Log.d(LOG_TAG, AdBannerPlace.name() + ":onBannerAdOpened");
                }
            };
            AdView_AdMob.setAdListener(actionBannerEvent);
        }
    }

    void ReloadBannerAD() {
        if (isActive) {
            if (AdView_AdMob != null) {
                // The listener is detached before destroy so callbacks from the old view cannot
                // change the id or the counters. InitBannerAD then builds a fresh view, and
                // RequestBannerAd does nothing if that place is disabled.
                AdView_AdMob.setAdListener(null);
                AdView_AdMob.destroy();
            }
            AdView_AdMob = null;
            InitBannerAD();
            RequestBannerAd();
        } else
            ReloadBannerAD_Flag = true;
    }

    public boolean isShowCardBannerAd() {
        if (isRemoveAD())
            return false;
        // Test mode shows the banner regardless of the flag.
        if (gv.objAppData.isTestMode() == true)
            return true;
        Log.d("admob:", "isShowCardBannerAD:" + cfg_AdCardFlagList().toString());
        String ad_flag = cfg_AdCardFlag();
        // F forces the banner on and N forces it off. R requires either a rating or at least one
        // in-app review and then falls through to the Y check. Any other value goes straight to
        // the counter check. For example, R with no rating and a review count of 0 returns false;
        // with a review count of 1, the counters decide.
        if (ad_flag.equals("F"))
            return true;
        if (ad_flag.equals("N"))
            return false;
        if (ad_flag.equals("R")) {
            Log.d("admob:", ad_flag + ":" + gv.objPromoMgr.getHasRateUs() + "," + gv.objPromoMgr.getInAppReviewCount());
            if (gv.objPromoMgr.getHasRateUs() == false
                    && gv.objPromoMgr.getInAppReviewCount() == 0)
                return false;
        }

        // Y
        return gv.objPromoMgr.isCardAdReachVMCount() || gv.objPromoMgr.isCardAdReachNormalCount();
    }

    public boolean isShowPuzzleBannerAd() {
        return isShowCardBannerAd();
    }

    public boolean isShowCollBannerAd() {
        // The Collection banner shows if either the card rules or the quiz rules allow it.
        return  isShowCardBannerAd() || isShowQuizBannerAD();
    }

    ////////////////////////////////////////////////////////
    //// InterstitialAd
    ////////////////////////////////////////////////////////
    public boolean isAdFullEnabled(AD_Full_Place place) {
        // Same indexing as the banner list: "Y;N" enables the Card interstitial but not the Quiz
        // one.
        if (isRemoveAD())
            return false;
        ArrayList<String> arydata = cfg_AD_Full_OnOff_Flag();
        int iIdx = place.ordinal();
        if (iIdx >= arydata.size())
            return false;
        String data = arydata.get(iIdx);
        return data.equals("Y");
    }

    public int AddFullCount(int Count) {
        // No bound is applied; a negative Count lowers the total.
        FullAdCount = FullAdCount + Count;
        return FullAdCount;
    }

    public void InitFullAD() {
        if (isRemoveAD())
            return;
        aryFullAdId[0] = gv.mConfigManager.get(ConfigManager.ConfigKey.ad_full_admob_0, Admob_FullAd_Id_Test);
        aryFullAdId[1] = gv.mConfigManager.get(ConfigManager.ConfigKey.ad_full_admob_1, Admob_FullAd_Id_Test);
        // Both dates are set to now, so the minimum-seconds gap is first measured from init.
        // FullAdId is not reset here.
        FullAdCount = 0;
        isFullAdLoading = false;
        isFullAdLoadSuccess = false;
        dtProcFullAdLoad = new Date();
        dtLatestFullAdClose = new Date();
        FullAD_AdMob = null;
        isClickAd = false;
        ProcFullAdEvent();
    }

    public void ProcFullAdEvent() {
        if (isRemoveAD())
            return;
        // Attached to each interstitial in onAdLoaded, so it applies to every loaded ad.
        FullAdContentCallback = new FullScreenContentCallback() {
            //Code to be executed when the user clicks on an ad does
            @Override
            public void onAdClicked() {
                Log.d(LOG_TAG, "onAdClicked()");
                isClickAd = true;
            }

            //Code to be executed when the user is about to return to the app after tapping on an ad.
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(LOG_TAG, "onAdDismissedFullScreenContent()");
                // Clearing the reference makes isFullADReady false; the close time starts the
                // minimum-seconds wait.
                FullAD_AdMob = null;
                dtLatestFullAdClose = new Date();
            }

            //Code to be executed to failed to show ad.
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(LOG_TAG, "onAdFailedToShowFullScreenContent():" + adError.getMessage());
                // A failed show clears the ad but leaves the close time as it was, so the next
                // load can show without an extra wait.
                FullAD_AdMob = null;
            }

            @Override
            public void onAdImpression() {
                Log.d(LOG_TAG, "onAdImpression()");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Cleared as soon as the ad is on screen, so the same ad cannot be shown twice and
                // a new load can begin.
                FullAD_AdMob = null;
                Log.d(LOG_TAG, "onAdShowedFullScreenContent()");
            }
        };

        FullAdEventListener = new InterstitialAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d(LOG_TAG, "admob:onFullAdFailedToLoad:" + adError.getMessage());
                //  Handle the error.
                FullAD_AdMob = null;
                // Clearing the loading flag lets the next LoadFullAD start a new load at once, and
                // that load uses id 0; only a successful load switches back to id 1.
                isFullAdLoading = false;
                FullAdId = aryFullAdId[0];
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Log.d(LOG_TAG, "admob:onFullAdLoaded");
                FullAD_AdMob = interstitialAd;
                FullAD_AdMob.setFullScreenContentCallback(FullAdContentCallback);
                isFullAdLoadSuccess = true;
                isFullAdLoading = false;
                FullAdId = aryFullAdId[1];      //first priority
            }

        };
    }

    public boolean isShowCardFullAd() {
        if (isRemoveAD())
            return false;
        // The card interstitial requires both its own on/off entry and all the card banner rules.
        if (isAdFullEnabled(AD_Full_Place.Card) == false)
            return false;
        return isShowCardBannerAd();
    }

    public boolean CountCardFullAd(Context ctx, int Count) {
        if (isShowCardFullAd() == false)
            return false;
        AddFullCount(Count);
        // Returns true whenever the threshold is reached, whether or not an ad was shown. For
        // example, with ad_full_count 10, a count of 8 and Count 2, the total is 10, LoadFullAD
        // runs and true is returned. The count only resets on show, so later calls keep trying.
        int ConfigMax = gv.mConfigManager.get(ConfigManager.ConfigKey.ad_full_count, 10);
        Log.d(LOG_TAG, "CountCardFullAd=" + FullAdCount + "/" + ConfigMax);
        if (FullAdCount >= ConfigMax) {
            LoadFullAD(ctx, AD_Full_Place.Card);
            return true;
        }
        return false;
    }

    public boolean LoadFullAD(Context ctx, AD_Full_Place place) {
        if (isRemoveAD())
            return false;
        Log.d(LOG_TAG, "LoadFullAD()");
        // A ready ad is shown only once the minimum seconds since the last close have passed;
        // otherwise it is kept for a later call.
        if (isFullADReady() == true) {
            if (isReachFullAdMinSecs(place) == true)
                return ShowFullAD(ctx);
            return false;
        }
        if (isFullAdLoading == true) {
            Date dtAdNow = new Date();
            long secs_load = MyTools.GetSecsBetweenTwoDate(dtAdNow, dtProcFullAdLoad);
            // A load still pending within 15 seconds blocks a new one; past that, a new load
            // begins even though the flag is still set.
            if (secs_load <= FullAdLoadTimeout)
                return false;         // loading...
        }
        //not loading, or loading timed out
        final Context ctx_admob = ctx;
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one. The load runs after the current message, so this method returns
        // false and the ad is shown by a later call.
        Handler handlerDelayQA = new Handler();
        handlerDelayQA.post(new Runnable() {
            @Override
            public void run() {
                AdRequest.Builder adrBuilder = new AdRequest.Builder();
                //////////  TEST ONLY /////////////
                RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(requestConfiguration);
                //////////////////////////////////
                //AD RATING
                String strRating = getRatingAdTag();
                if (strRating.isEmpty() == false) {
                    RequestConfiguration requestConf = MobileAds.getRequestConfiguration()
                            .toBuilder()
                            .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                            .setMaxAdContentRating(strRating)
                            .build();
                    MobileAds.setRequestConfiguration(requestConf);
                }
                ////////////////
                if (gv.objAppData.isTestMode() == true)
                    FullAdId = Admob_FullAd_Id_Test;
                AdRequest adRequest = adrBuilder.build();
                FullAD_AdMob = null;
                // Null when ProcFullAdEvent has not run or returned early; then no load is
                // started.
                if (FullAdEventListener != null) {
                    if (FullAdId.isEmpty() == true)
                        FullAdId = aryFullAdId[1];  //first priority
                    if (FullAdId.isEmpty() == true)
                        FullAdId = aryFullAdId[0];
                    // Marks the start time that the 15-second timeout above is measured from.
                    dtProcFullAdLoad = new Date();
                    isFullAdLoading = true;

                    InterstitialAd.load(ctx_admob,
                            FullAdId, adRequest, FullAdEventListener);
                    Log.d(LOG_TAG, "LoadFullAD/InterstitialAd.load : " + FullAdId);
                }
                // Reset after scheduling; onAdLoaded sets it back to true if the load succeeds.
                isFullAdLoadSuccess = false;
            }
        });
        return false;
    }

    public boolean isFullADReady() {

        if (FullAD_AdMob != null)
            return true;

        return false;
    }

    public boolean ShowFullAD(Context ctx) {
        if (isRemoveAD())
            return false;
        if (FullAD_AdMob != null) {
            // Resetting the count here means the next interstitial needs a full threshold again.
            FullAdCount = 0;
            isFullAdLoadSuccess = false;
            // The context must be an Activity, or the cast throws.
            FullAD_AdMob.show((Activity) ctx);
            return true;
        }
        return false;
    }

    ////////////////////////////////////////////////////////
    //// QUIZ
    ////////////////////////////////////////////////////////
    public boolean isShowQuizBannerAD() {
        if (isRemoveAD())
            return false;

        Log.d("admob:", "isShowQuizBannerAD:"+cfg_AdQuizFlagList().toString());
        // Uses the same flag rules as the card banner but has no test-mode override.
        String ad_flag = cfg_AdQuizFlag();
        if (ad_flag.equals("F"))
            return true;
        if (ad_flag.equals("N"))
            return false;

        if (ad_flag.equals("R")) {
            Log.d("admob:", ad_flag + ":" + gv.objPromoMgr.getHasRateUs() + "," + gv.objPromoMgr.getInAppReviewCount());
            if (gv.objPromoMgr.getHasRateUs() == false
                    && gv.objPromoMgr.getInAppReviewCount() == 0)
                return false;
        }

        // Y
        Log.d("admob:", ad_flag + ":" + gv.objAppData.GetQuizCount() +"/"+cfg_AdQuizBannerTryCount());
        // The quiz count must be strictly greater than the try count. For example, with a try
        // count of 5, a quiz count of 5 gives false, while 6 with 0 install days against a minimum
        // of 0 gives true.
        if (gv.objAppData.GetQuizCount() > cfg_AdQuizBannerTryCount()
            && MyTools.GetAppInstallDays(mContext)>=cfg_AdQuizMinInstallDays())
            return true;

        return false;
    }

    public boolean isShowQuizFullAd() {
        // isAdFullEnabled already checks isRemoveAD.
        if (isAdFullEnabled(AD_Full_Place.Quiz) == false)
            return false;

        return isShowQuizBannerAD();
    }

    public boolean CountQuizFullAd(Context ctx, int Count) {
        if (isShowQuizFullAd() == false)
            return false;
        AddFullCount(Count);
        Log.d(LOG_TAG, "CountQuizFullAd=" + FullAdCount + "/" + get_QuizFullAdShowCount());
        // The threshold comes from the quiz config (default 10), not ad_full_count. Unlike the
        // card version, this returns LoadFullAD's result, so it is true only when an ad was
        // actually shown.
        if (FullAdCount >= get_QuizFullAdShowCount()) {
            return LoadFullAD(ctx, AD_Full_Place.Quiz);
        }
        return false;
    }

    ////////////////////////////////////////////////////////
    //// ETC
    ////////////////////////////////////////////////////////
    public String getRatingAdTag() {
        String strRating = cfg_Ad_Rating();         //G;11;PG
        if (strRating.isEmpty() == false) {
            // The format is rating;minimum version;fallback rating. With app version 10.5 and
            // minimum 11, the fallback is used. Float.parseFloat throws NumberFormatException if
            // the version string or the second field is not a plain number. With fewer than three
            // fields, an empty string is returned and no rating is applied.
            String[] aryConfig = strRating.split(";");
            if (aryConfig.length >= 3) {
                float fVer = Float.parseFloat(MyTools.GetAppVerStr(mContext));
                if (fVer >= Float.parseFloat(aryConfig[1]))
                    strRating = aryConfig[0];       //G
                else
                    strRating = aryConfig[2];       //PG
                return strRating;
            }
        }
        return "";
    }

    boolean isReachFullAdMinSecs(AD_Full_Place place) {
        Date dtAdNow = new Date();
        long secs = MyTools.GetSecsBetweenTwoDate(dtAdNow, dtLatestFullAdClose);
        int iReqMinSec = getFullAdReqMinSecs(place);
        Log.d("AdMob>isReachMinSecs:", "Secs:" + secs + "/" + "ReqMinSecs:" + iReqMinSec);
        // The comparison is strict: with a 30-second minimum, 31 seconds passes and 30 does not.
        return secs > iReqMinSec;
    }

    int getFullAdReqMinSecs(AD_Full_Place place) {
        ArrayList<Integer> aryReqMinSecs = cfg_FullAdReqMinSecs();
        // Falls back to 30 seconds when the list has no entry for this place.
        if (place.ordinal() < aryReqMinSecs.size())
            return aryReqMinSecs.get(place.ordinal());
        else
            return 30;
    }

    public void onResume(Context ctx) {
        // The context is refreshed before any reload, because InitBannerAD casts it to an Activity
        // to size the banner.
        mContext = ctx;
        isActive = true;
        if (ReloadBannerAD_Flag == true) {
            ReloadBannerAD_Flag = false;
            ReloadBannerAD();
        } else {
            if (AdView_AdMob != null)
                AdView_AdMob.resume();
        }
    }

    public void onPause() {
        // While inactive, reloads triggered by banner listeners are deferred to onResume.
        isActive = false;
        if (AdView_AdMob != null)
            AdView_AdMob.pause();
    }

    public void onDestroy() {
        isActive = false;
        // Clearing the reference makes RequestBannerAd do nothing until InitBannerAD runs again;
        // the interstitial fields are left untouched.
        if (AdView_AdMob != null) {
            AdView_AdMob.destroy();
            AdView_AdMob = null;
        }
    }

    ////////////////////////////////////////////////////////
    public interface OnAD_ManagerListener {
        void onLoadAdDataFinish();

        void onLoadAdDataFail();

        void onFullADClose();
    }

    ////////////////////////////////////////////////////////
    public String getAd_ErrorReason(int errorCode) {
        String errorReason = "";
        // Maps the legacy AdRequest error codes to short labels; any other code yields an empty
        // string.
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

    ///////////////////////
}
