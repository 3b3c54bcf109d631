/*
 * Puzzle screen of the lite build with a bottom banner ad run by its own AD_Manager3. Init finds
 * the ad container before the base Init, then InitAd decides whether a banner is added and
 * LoadBannerAd requests it shortly after. A finished puzzle is logged as an analytics event before
 * the base success handling, and the ad manager follows the activity lifecycle unless the card
 * activity was force-finished.
 */
package my.card.lib.lite;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import my.card.lib.common.VM_Card2;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager3;

public class Puzzle extends my.card.lib.activity.Puzzle {
    public GlobalVariable gv;
    public AD_Manager3 objAD_Manager;
    public RelativeLayout rlAdView = null;
    boolean isAdInitSuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        gv = (GlobalVariable) getApplication();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void Init() {
        rlAdView = (RelativeLayout) findViewById(R.id.rlAdView);
        super.Init();
        InitAd();
        LoadBannerAd();
    }

    @Override
    public void RestoreData() {
        super.RestoreData();
    }

    @Override
    public void ProcSuccess(int idx) {
        VM_Card2.CardMode mode = gv.vm_card.card_mode;
        // Mode2 joins VM or NR, the puzzle mode index and a trailing 1; visual memory with mode
        // index 2 gives "VM21".
        String sMode = (mode == VM_Card2.CardMode.VisualMemory) ? "VM" : "NR";
        int iModel = ctlPuzzleMode.getModeIdx(Puzzle_Mode);

        Bundle bundle = new Bundle();
        bundle.putString("Mode2", sMode + iModel + "1");

        gv.myFGA.logEvent_CUSTOM("PuzzleFinish", bundle);
        super.ProcSuccess(idx);
    }

    public void InitAd() {
        try {
            objAD_Manager = new AD_Manager3(this);
            objAD_Manager.AdBannerPlace = AD_Manager3.AD_Banner_Place.Puzzle;
            // The banner is added only when ads are not removed and the global manager allows a
            // puzzle banner; otherwise the container is hidden and isAdInitSuccess stays false, so
            // LoadBannerAd does nothing.
            if (!objAD_Manager.isRemoveAD()
                    && gv.objADMgr.isShowPuzzleBannerAd()) {
                View banner = objAD_Manager.InitBannerAD();
                rlAdView.addView(banner);
                isAdInitSuccess = true;
            } else {
                rlAdView.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            System.out.println("load ad error: " + ex.getMessage());
        }

    }

    @Override
    public void ProcEvent() {
        super.ProcEvent();
    }

    public void LoadBannerAd() {
        if (!isAdInitSuccess)
            return;

        rlAdView.setVisibility(View.VISIBLE);
        // The request is posted 200 ms later through a Handler on the current thread's looper,
        // after the container has been made visible.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                objAD_Manager.RequestBannerAd();

            }
        }, 200);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isForceFinishCardActivity)
            return;
        objAD_Manager.onResume(this);
    }

    @Override
    public void onPause() {
        if (!isForceFinishCardActivity)
            objAD_Manager.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (!isForceFinishCardActivity)
            objAD_Manager.onDestroy();
        super.onDestroy();
    }

}
