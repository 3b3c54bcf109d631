/*
 * Extends the library card-viewing activity with ads and promo locks. Init creates a card-placed
 * ad manager and puts its banner in rlAdView, and the banner is then shown or hidden around
 * gallery selection, puzzle launches, the collection screen, finish animations and the lifecycle.
 * Locked positions, as decided by the promo manager in the shared application object gv, get a
 * lock layout, and taps, speech checks and puzzle checks on them open a dialog pointing to the pro
 * version. GetTotalCards grows the gallery by gv.AdditionCardsCount, and other methods subtract
 * that count to find the real cards.
 */
package my.card.lib.lite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import my.card.lib.EcoGallery.EcoGalleryAdapterView;
import my.card.lib.app.AppData;
import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager3;
import my.card.lib.lite.common.Promo_Manager;

public class Card extends my.card.lib.activity.Card
{
    /**
     * Application object cast to GlobalVariable; it carries the promo manager, a shared ad
     * manager, the extra-card count and the card view model that this activity reads and writes.
     */
    public GlobalVariable gv;
    /**
     * Per-activity ad manager created in Init for the Card banner place; it is separate from
     * gv.objADMgr, which is only asked whether card banners are allowed.
     */
    public AD_Manager3 objADMgr;
    public RelativeLayout rlAdView = null;
    public TextView tvFun2 = null;
    ProgressDialog pgDlg;
    //------------------------------------------
    public EcoGalleryAdapterView.OnItemSelectedListener GallerySelected_Ad = null;
    public View.OnClickListener LockBtnClick = null;
    public View.OnClickListener RewardBtnClick = null;
    public View.OnClickListener PuzzleBtnClick_Ad = null;
    //--------------------------------------------------------------------

    int AdDelayShow = StartAnimDuration;
    /**
     * Holds -1 until the first GetTotalCards call captures the base extra-card count, so repeated
     * calls add the promo card once instead of growing the count each time.
     */
    int keepAdditionCardsCount = -1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d("Card_Ad", "onCreate");
        // Assigned before super.onCreate so any override reached from the base onCreate can
        // already read gv.
        gv = ((GlobalVariable) getApplication());
        super.onCreate(savedInstanceState);

        // A forced finish skips the banner request.
        if (isForceFinishCardActivity)
            return;
        //--------------------------------------------------------------------
        RequestBannerAd();
    }

    @Override
    public void Init()
    {
        // Reset before super.Init so the first GetTotalCards call captures 0 as the base
        // extra-card count.
        gv.AdditionCardsCount = 0;
        // Japanese words show their romaji (JAText) when the card menu chooses it.
        isSupportJaMode2 = true;
        rlAdView = (RelativeLayout) findViewById(R.id.rlAdView);
        //--------------------------------------------------------------------
        objADMgr = new AD_Manager3(this);
        objADMgr.AdBannerPlace = AD_Manager3.AD_Banner_Place.Card;
        super.Init();
        //--------------------------------------------------------------------
        if (gv.objPromoMgr.isShowMoreAppsButton())
            myCardMenu.ibtnMoreApp.setVisibility(View.VISIBLE);
        else
            myCardMenu.ibtnMoreApp.setVisibility(View.INVISIBLE);
        //--------------------------------------------------------------------
        tvFun2 = (TextView) findViewById(R.id.tvFun2);
        //--------------------------------------------------------------------
        gallery.setAdapter(new myViewAdapter(this));
        //--------------------------------------------------------------------
        try
        {
            // With ads enabled, full-screen ads are prepared and the banner view is attached but
            // kept INVISIBLE until ShowBannerAD reveals it.
            if (!objADMgr.isRemoveAD())
            {
                objADMgr.InitFullAD();
                View adView = objADMgr.InitBannerAD();
                rlAdView.setVisibility(View.INVISIBLE);

                rlAdView.addView(adView);
            }
            else
            {
                // GONE also frees the banner's layout space for the cards.
                rlAdView.setVisibility(View.GONE);
            }
        }
        catch (Exception ex)
        {
            // Any ad setup failure is only logged, and the activity carries on without a banner.
            System.out.println("load ad error: " + ex.getMessage());
        }
    }

    @Override
    public void StartActivityForResult_Puzzle(Intent intent, Bundle extras, int requestCode)
    {
        super.StartActivityForResult_Puzzle(intent, extras, requestCode);
    }

    @Override
    public void AllPuzzleFinish()
    {
        // Clears the ad-click flag once every puzzle is finished, before the base handling runs.
        objADMgr.isClickAd = false;
        super.AllPuzzleFinish();
    }

    @Override
    public int GetTotalCards()
    {
        // Example: with the base count captured as 0 and aryCardsData holding 20 cards, a shown
        // promo card gives 0 + 1 = 1 extra card and a total of 21. Later calls still give 21,
        // because the sum starts from the captured base each time.
        if (keepAdditionCardsCount == -1)
            keepAdditionCardsCount = gv.AdditionCardsCount;
        // one extra card when the promo card is shown
        if (gv.objPromoMgr.isShowPromoCard())
            gv.AdditionCardsCount = keepAdditionCardsCount + 1;
        else
            gv.AdditionCardsCount = keepAdditionCardsCount;
        //--------------------------------------------------------
        return aryCardsData.length + gv.AdditionCardsCount;
    }

    //----------------------------------------------------------------------------
    @Override
    public void SetCardMenuState(boolean isOpen, boolean isAni)
    {
        // The base update runs first, then the more-apps button is set again from the promo rule.
        super.SetCardMenuState(isOpen, isAni);
        //--------------------------------------------------------------------
        if (gv.objPromoMgr.isShowMoreAppsButton())
        {
            myCardMenu.ibtnMoreApp.setVisibility(View.VISIBLE);
        }
        else
        {
            myCardMenu.ibtnMoreApp.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void OpenCollActivity()
    {
        // Hides the banner, after HideBannerAD's 500 ms delay, when the collection screen opens.
        HideBannerAD();
        super.OpenCollActivity();
    }

    @Override
    public void ProcInAppReviewDialog(AppData.MyActivitys myActivity, boolean isForce)
    {
        // The review prompt is left entirely to the promo manager, and the base version is not
        // called.
        gv.objPromoMgr.ProcInAppReview(this, this, myActivity, isForce);
    }

    @Override
    public void ProcEvent()
    {
        super.ProcEvent();
        //----------------------------------------------------------------------------
        GallerySelected_Ad = new EcoGalleryAdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id)
            {
                // The base selection handling runs first, then the ad and lock rules are applied.
                GallerySelected.onItemSelected(parent, view, position, id);
                //--------------------------------------------
                int nCount = gallery.getAdapter().getCount() - gv.AdditionCardsCount;
                if (position < nCount)
                {
                    objADMgr.CountCardFullAd(getContext(), 1);
                    Log.d("GallerySelected_Ad", "pos/FullAdCount:" + position + "/" + objADMgr.FullAdCount);
                }
                //--------------------------------------------
                SetBannerADVisible(position);
                //--------------------------------------------
                if (gv.objPromoMgr.isLockCard(position) || gv.objPromoMgr.isPromoCard(position))
                {
                    if (my.card.lib.lite.app.AppData.isFirstLangSelectable)
                        myCardMenu.setLang1Enabled(false);
                    myCardMenu.setLang2Enabled(false);
                }
                else
                {
                    if (my.card.lib.lite.app.AppData.isFirstLangSelectable)
                        myCardMenu.setLang1Enabled(true);
                    myCardMenu.setLang2Enabled(true);
                }
            }

            public void onNothingSelected(EcoGalleryAdapterView<?> parent)
            {
            }
        };
        //----------------------------------------------------------------------------
        PuzzleBtnClick_Ad = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The puzzle opens only after the lock, ad and connection checks in
                // CheckPuzzleRunOrNot pass; a refusal adds nothing to the full-ad count.
                int pos = gallery.getSelectedItemPosition();
                if (!CheckPuzzleRunOrNot(pos))
                    return;
                objADMgr.AddFullCount(1);
                //---------------------------------------------------------
                PuzzleBtnClick.onClick(v);
                //-----------------------------------
                HideBannerAD();
            }
        };
        //-----------------------------------------------------------------------------------------
        LockBtnClick = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Attached to the lock card's image in myViewAdapter.
                ShowLockCardDialog();
            }
        };
        //----------------------------------------------------------------------------
        ibtnPuzzle.setOnClickListener(PuzzleBtnClick_Ad);
        gallery.setOnItemSelectedListener(GallerySelected_Ad);
        //-------------------------------------------------------
    }

    /*
     * Shows a dialog that offers the pro version for a locked card.
     */
    public void ShowLockCardDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        //----------------------------------------------------
        builder.setTitle(R.string.InfoTitle2);
        builder.setMessage(R.string.ProMsg);
        // The positive button is Cancel and does nothing; the negative button opens the pro
        // version's store page.
        builder.setPositiveButton(R.string.CancelText, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        });
        builder.setNegativeButton(R.string.ProButtonTitle, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                        //--------------------------------------------------
                        String appPkgName = getString(R.string.ProVerPackageName);
                        String url = "market://details?id=" + appPkgName;
                        //--------------------------------------------------
                        try
                        {
                            // The market scheme is tried first, then the https store page if no
                            // app takes that intent, and finally a toast if neither can start.
                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPkgName)));
                            }
                            catch (Exception e1)
                            {
                                Toast.makeText(getContext(), "Can't find the pro version!!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

        );
        builder.show();
    }

    @Override
    public void ProcPenButtonClickEvent(View v)
    {
        // The tag is the DrawPenState set in UpdateTitleBar, or the string "LOCK"; toString then
        // valueOf turns both into the enum constant, and a text that names no constant makes
        // valueOf throw IllegalArgumentException.
        if ((v != null) && (v.getTag() != null))
        {
            Promo_Manager.DrawPenState ObjDrawPenState = Promo_Manager.DrawPenState.valueOf(v.getTag().toString());
            switch (ObjDrawPenState)
            {
                case LOCK:
                    // A locked pen only shows the lock message; every other state uses the base
                    // behaviour.
                    MyTools.ShowDialog2(getContext(), R.string.InfoTitle2, R.string.DrawPen_Lock_Msg);
                    break;
                default:
                    super.ProcPenButtonClickEvent(v);
            }
        }
        else
        {
            super.ProcPenButtonClickEvent(v);
        }
    }

    @Override
    public void UpdateTitleBar(int position)
    {
        super.UpdateTitleBar(position);
        // The promo manager's pen state for this position decides the pen, palette, info button
        // and counter; the tag is stored so a later pen click can read it back.
        Promo_Manager.DrawPenState ObjDrawPenState = gv.objPromoMgr.getDrawPenState(position);
        ibtnPen.setTag(ObjDrawPenState);
        int RemainCardCnt;
        switch (ObjDrawPenState)
        {
            // GONE hides the controls and frees their space, while GONE2 below hides them but
            // keeps their space; both turn drawing off.
            case GONE:
                ibtnPen.setVisibility(View.GONE);
                tvFun2.setVisibility(View.GONE);
                ibtnPalette.clearAnimation();
                ibtnPalette.setVisibility(View.GONE);
                myDrawView.setEnabled(false);
                //--------------------------------------
                ibtnInfo.setVisibility(View.GONE);
                break;
            case GONE2:
                ibtnPen.setVisibility(View.INVISIBLE);
                tvFun2.setVisibility(View.GONE);
                ibtnPalette.clearAnimation();
                ibtnPalette.setVisibility(View.INVISIBLE);
                myDrawView.setEnabled(false);
                //--------------------------------------
                ibtnInfo.setVisibility(View.INVISIBLE);
                break;
            case NORMAL:
                // NORMAL only changes the controls when drawing is enabled; otherwise what the
                // base UpdateTitleBar set stays in place.
                if (isMyDrawEnabled)
                {
                    ibtnPen.setImageResource(R.drawable.pen_off);
                    ibtnPen.setVisibility(View.VISIBLE);
                    tvFun2.setVisibility(View.INVISIBLE);
                    ibtnPalette.clearAnimation();
                    ibtnPalette.setVisibility(View.INVISIBLE);
                }
                break;
            case LOCK:
                ibtnPen.setVisibility(View.VISIBLE);
                ibtnPen.setImageResource(R.drawable.pen_lock);
                ibtnPen.setTag("LOCK");
                //-----------------------------------------------------------------------------------
                tvFun2.setVisibility(View.VISIBLE);
                // The counter shows the total card count minus the finished count; for example 30
                // cards with 12 finished shows 18.
                RemainCardCnt = (gv.objAppData.getTotalCardsCount(null, true) - gv.objAppData.getFinishCount());
                tvFun2.setText("" + RemainCardCnt);
                //-----------------------------------------------------------------------------------
                myDrawView.setEnabled(false);
                ibtnPalette.clearAnimation();
                ibtnPalette.setVisibility(View.INVISIBLE);
                ibtnInfo.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    void SetBannerADVisible(int position)
    {
        // The shared ad manager's setting can turn card banners off entirely, whatever the card
        // position.
        if (!gv.objADMgr.isShowCardBannerAd())
        {
            rlAdView.setVisibility(View.GONE);
            return;
        }
        // the last card is the extra card, which shows no banner
        if (gv.AdditionCardsCount > 0)
        {
            // The last adapter position is made INVISIBLE rather than GONE, so the layout keeps
            // its space.
            if (position == (gallery.getAdapter().getCount() - 1))
            {
                rlAdView.setVisibility(View.INVISIBLE);
            }
            else
            {
                // AdDelayShow is used once and then set to 0, so only the first show after start
                // waits for the opening animation.
                ShowBannerAD(AdDelayShow + 100);
                AdDelayShow = 0;
            }
        }
        else
        {
            ShowBannerAD(AdDelayShow + 100);
            AdDelayShow = 0;
        }
    }

    public void RequestBannerAd()
    {
        // No request is made when ads are removed.
        if (!objADMgr.isRemoveAD())
            objADMgr.RequestBannerAd();
    }

    public void ShowBannerAD(long DelayMillis)
    {
        if (!gv.objADMgr.isShowCardBannerAd())
        {
            rlAdView.setVisibility(View.GONE);
            return;
        }
        if (!objADMgr.isRemoveAD())
        {
            // A show is scheduled only while the banner is not yet visible; the delayed task
            // checks isOnPause so a paused activity does not reveal it.
            if (rlAdView.getVisibility() != View.VISIBLE)
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!isOnPause)
                            rlAdView.setVisibility(View.VISIBLE);
                    }
                }, DelayMillis);
            }
        }
    }

    @Override
    public boolean isFinishAllPuzzleCheck()
    {
        // The cached flag decides at once. Otherwise every card that objADMgr does not lock must
        // pass isFinishCheck, and locked cards are skipped, so when every card is locked the
        // result is true.
        if (gv.vm_card.isFinishAllPuzzles)
        {
            return true;
        }
        for (int i = 0; i < aryCardsData.length; i++)
        {
            if (!objADMgr.isCardLock(i))
            {
                String CardName = gv.objAppData.getCardName(aryCardsData, i, true);
                if (!gv.vm_card.isFinishCheck(CardName))
                {
                    return false;
                }
            }
        }
        return true;
    }
    //--------------------------------------------------------------------

    @Override
    public boolean CheckSpeechRunOrNot(int CardIdx)
    {
        // Checks run in this order: a locked card opens the pro dialog and refuses; removed ads go
        // straight to the base check; test mode allows without the base check; then the network
        // rule applies.
        if (gv.objPromoMgr.isLockCard(CardIdx))
        {
            ShowLockCardDialog();
            return false;
        }
        //----------------------------------------------------------------------------
        if (objADMgr.isRemoveAD())
        {
            return super.CheckSpeechRunOrNot(CardIdx);
        }
        if (gv.objAppData.isTestMode())
        {
            return true;
        }
        //----------------------------------------------------------------------------
        if ((CardIdx >= objADMgr.cfg_OfflineCards()) && (!MyTools.isInternetConnected(this)))
        {
            MyTools.ShowDialog2(getContext(), R.string.InfoTitle2, R.string.NoInternetConnected);
            return false;
        }
        //----------------------------------------------------------------------------


        return super.CheckSpeechRunOrNot(CardIdx);
    }

    @Override
    public boolean CheckPuzzleRunOrNot(int CardIdx)
    {
        // Same order of rules as CheckSpeechRunOrNot, applied to starting a puzzle.
        if (gv.objPromoMgr.isLockCard(CardIdx))
        {
            ShowLockCardDialog();
            return false;
        }
        //----------------------------------------------------------------------------
        if (objADMgr.isRemoveAD())
        {
            return super.CheckPuzzleRunOrNot(CardIdx);
        }
        if (gv.objAppData.isTestMode())
        {
            return true;
        }
        //----------------------------------------------------------------------------
        if ((CardIdx >= objADMgr.cfg_OfflineCards()) && (!MyTools.isInternetConnected(this)))
        {
            MyTools.ShowDialog2(this, R.string.InfoTitle2, R.string.NoInternetConnected);
            return false;
        }
        //----------------------------------------------------------------------------
        return super.CheckPuzzleRunOrNot(CardIdx);
    }

    @Override
    public void onFinishAnimationStart()
    {
        super.onFinishAnimationStart();
        //--------------------------------------------------------------------
        rlAdView.setVisibility(View.GONE);
    }

    @Override
    public void onFinishAnimationEnd()
    {
        super.onFinishAnimationEnd();
        //--------------------------------------------------
        ShowBannerAD((long) (gv.mConfigManager.get(ConfigManager.ConfigKey.ad_delay_show, 1f) * 1000f));
    }

    public void HideBannerAD()
    {
        if (!objADMgr.isRemoveAD())
        {
            // The hide waits 500 ms and, unlike ShowBannerAD, does not check isOnPause.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    rlAdView.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    @Override
    public void onResume()
    {
        Log.d("Card_Ad", "onResume");
        super.onResume();
        //------------------------------------------------------
        if (!isForceFinishCardActivity)
        {
            //------------------------------------------------------
            if (gv.PuzzleFinish_CardIDX == -1)
                ShowBannerAD(10);
            //------------------------------------------------------
            objADMgr.onResume(this);
        }
        //------------------------------------------------------
        gv.objPromoMgr.checkAskRatePromo = true;
    }

    @Override
    public void onStop()
    {
        Log.d("Card_Ad", "onStop");
        super.onStop();
    }

    @Override
    public void onPause()
    {
        Log.d("Card_Ad", "onPause");
        //------------------------------------------------------
        if (!isForceFinishCardActivity)
        {
            //------------------------------------------------------
            if (!isClickPuzzle)
            {
                objADMgr.isClickAd = false;
            }
            //------------------------------------------------------
            objADMgr.onPause();
        }
        //------------------------------------------------------
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        Log.d("Card_Ad", "onDestroy");
        // Mirrors onResume and onPause: the ad manager is skipped when the activity was forced to
        // finish.
        if (!isForceFinishCardActivity)
            objADMgr.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    //====================================================================================================
    public class myViewAdapter extends my.card.lib.activity.Card.ViewAdapter
    {
        public myViewAdapter(Context context)
        {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Log.d("lite/getView", "position=" + position);
            //--------------------------------------------------------------------
            if (gv.objPromoMgr.isLockCard(position))
            {
                View CardView = getCardRootLayout(null, View.inflate(mContext, R.layout.card_view_lock, null));
                //--------------------------------------------------------------------
                ImageView imageView = CardView.findViewById(R.id.ivCard);
                imageView.setOnClickListener(LockBtnClick);
                LockCard_Proc(position, CardView);
                return CardView;
            }
            //--------------------------------------------------------------------
            return super.getView(position, convertView, parent);
        }
    }

    //====================================================================================================
    public void LockCard_Proc(int position, View CardView)
    {

    }
    //====================================================================================================
}
