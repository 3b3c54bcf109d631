/*
 * Extends the library collection grid so that locked cards show a lock tile, and tapping one opens
 * a pro-version dialog instead of the normal item action. Init attaches the grid adapter, then
 * InitAd builds a collection-placed banner when ads are not removed and the shared ad manager
 * allows collection banners, and LoadBannerAd requests it only if that setup succeeded. The ad
 * manager then follows the activity's resume, pause and destroy calls unless the activity was
 * forced to finish.
 */
package my.card.lib.lite;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager3;

public class Coll extends my.card.lib.activity.Coll
{
    public GlobalVariable gv;
    public AD_Manager3 objAD_Manager;
    public RelativeLayout rlAdView = null;
    /**
     * True only after the banner view has been added; LoadBannerAd depends on it.
     */
    boolean isAdInitSuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        gv = ((GlobalVariable) getApplication());
        //-----------------------------------------------
        ContentLayoutId = (R.layout.act_coll);
        //-----------------------------------------------
        super.onCreate(savedInstanceState);
        //------------------------------------------------------
        if (!isForceFinishCardActivity)
            ;
    }

    @Override
    public void Init()
    {
        // Fetched before super.Init, so rlAdView is set before the base init runs.
        rlAdView = (RelativeLayout) findViewById(R.id.rlAdView);
        //--------------------------------------------------------------------
        super.Init();
        //--------------------------------------------------------------------
        gvCards.setAdapter(new myGridViewAdapter(this));
        //--------------------------------------------------------------------
        InitAd();
        LoadBannerAd();
    }

    public void InitAd()
    {
        try
        {
            // The manager is created even when ads are off, since the lifecycle methods call it
            // whatever the ad setting.
            objAD_Manager = new AD_Manager3(this);
            objAD_Manager.AdBannerPlace = AD_Manager3.AD_Banner_Place.Collection;
            if (!objAD_Manager.isRemoveAD() && gv.objADMgr.isShowCollBannerAd())
            {
                View adView = objAD_Manager.InitBannerAD();

                rlAdView.addView(adView);
                isAdInitSuccess = true;
            }
            else
            {
                // GONE frees the banner's layout space for the grid.
                rlAdView.setVisibility(View.GONE);
            }
        }
        catch (Exception ex)
        {
            // A setup failure is only logged; isAdInitSuccess stays false, so no banner is
            // requested.
            System.out.println("load ad error: " + ex.getMessage());
        }
    }

    @Override
    public void ProcEvent()
    {
        super.ProcEvent();
        //------------------------------------------------------
        gvCards.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //------------------------------------------------------
                if (gv.objPromoMgr.isLockCard(position))
                {
                    ShowLockCardDialog();
                }
                else
                {
                    OnCollItemClick.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    public void LoadBannerAd()
    {
        if (isAdInitSuccess)
        {
            rlAdView.setVisibility(View.VISIBLE);

            // The banner is made visible at once, and the request is posted 1 ms later so it runs
            // after the current message.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    objAD_Manager.RequestBannerAd();
                }
            }, 1);
        }
    }

    /*
     * Shows a dialog that offers the pro version for a locked card.
     */
    void ShowLockCardDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        //----------------------------------------------------
        builder.setTitle(R.string.InfoTitle2);
        builder.setMessage(R.string.ProMsg);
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
                        // The package name is found by resource name at runtime. The market scheme
                        // is tried first, with the http store page as a fallback only when
                        // ActivityNotFoundException is thrown.
                        String appPkgName = getContext().getString(MyTools.getResourceIdByName(Coll.this.getContext(), "string", "ProVerPackageName"));
                        String url = "market://details?id=" + appPkgName;
                        try
                        {
                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                        catch (ActivityNotFoundException e)
                        {
                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPkgName)));
                        }
                    }
                }

        );
        builder.show();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //------------------------------------------------------
        if (!isForceFinishCardActivity)
        {
            // Ad lifecycle calls are forwarded only when the activity was not forced to finish.
            objAD_Manager.onResume(this);
        }
    }

    @Override
    public void onPause()
    {
        if (!isForceFinishCardActivity)
        {
            objAD_Manager.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        if (!isForceFinishCardActivity)
            objAD_Manager.onDestroy();
        super.onDestroy();
    }

    public class myGridViewAdapter extends my.card.lib.activity.Coll.GridViewAdapter
    {
        public myGridViewAdapter(Context context)
        {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Locked positions always inflate a new lock tile and ignore convertView.
            if (gv.objPromoMgr.isLockCard(position))
            {
                return View.inflate(mContext, R.layout.coll_lock_item, null);
            }
            else
            {
                return super.getView(position, convertView, parent);
            }
        }
    }
}
