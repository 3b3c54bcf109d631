/*
 * Builds and runs a full-screen translucent menu dialog with rows for about, more apps, rating,
 * sharing, the pro version, updates, a sound toggle and a language picker. The constructor marks
 * every MenuItems value visible, then Init creates the Dialog and binds its views, and ProcEvent
 * attaches listeners to those views; ShowMainMenuDialog applies the visibility set and shows the
 * dialog. The about and pro panels are views inside the same dialog layout and fade in over the
 * scroll view svRoot rather than opening new windows. Sound, configuration and promotion state
 * come from the shared GlobalVariable held in gv. Picking a different language discards the dialog
 * and repeats Init, ProcEvent and ShowMainMenuDialog on the same instance.
 */
package my.card.lib.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

import static my.card.lib.common.MyTools.DisableViewTemporary;
import static my.card.lib.common.MyTools.GetScreenSize;
import static my.card.lib.common.MyTools.GotoMyPlayMarket;
import static my.card.lib.common.MyTools.GotoPlayMarket;
import static my.card.lib.common.MyTools.addClickEffectToImageView;
import static my.card.lib.common.MyTools.getResourceIdByName;
import static my.card.lib.common.MyTools.shareTo;

public class MainMenu
{
    /**
     * Static, so it affects every MainMenu: when true the Rate row opens the store directly even
     * in builds where isPureVer() is false.
     */
    public static boolean ForcePlayStoreRate = false;
    /**
     * The constructor selects these values with EnumSet.range(About, Language), so About must stay
     * first and Language last; a value added after Language would start hidden.
     */
    public enum MenuItems
    {
        About,
        MoreApps,
        MoreApps2,
        Rate,
        Share,
        ProVersion,
        Update,
        Settings,
        Language
    };

    /**
     * Receives onClosed when the dialog is cancelled; may be null, which the cancel listener
     * checks for.
     */
    private OnDialogEventListener onDialogEventListener;

    /**
     * Callers remove values before ShowMainMenuDialog to hide rows; ShowMainMenuDialog consults it
     * for eight of the values, and Language is not one of them.
     */
    public EnumSet<MenuItems> MenuItemsVisibleSet = EnumSet.noneOf(MenuItems.class);

    /**
     * OpenBuyDialog reassigns this field, and the pro-store click handler reads it when clicked,
     * not when created.
     */
    public Context mContext;
    public Dialog mDialog;
    public ImageButton ibtnSoundEffect = null;

    public LinearLayout llMain, llBtnAbout, llBtnRate, llBtnShare, llBtnProVersion, llBtnUpdate, llBtnMoreApps, llBtnMoreApps2, llBtnSettings;
    public Spinner spLanguage;
    public LinearLayout llBtnLanguage;
    public TextView tvLang, tvAppName, tvAppVerInfo;
    /**
     * Set once a language switch happens and never reset; GotoMoreApps passes it on to
     * MyAppsGridView.ShowDialog.
     */
    public boolean isLangChanged = false;

    public GlobalVariable gv;

    public void setOnDialogEventListener(OnDialogEventListener listener) {
        onDialogEventListener = listener;
    }

    public MainMenu(Context context)
    {
        mContext = context;
        // The application object must be a GlobalVariable, or this cast throws ClassCastException.
        gv = (GlobalVariable)mContext.getApplicationContext();

        // EnumSet.range is inclusive at both ends, so all nine values start visible.
        MenuItemsVisibleSet.addAll(EnumSet.range(MenuItems.About, MenuItems.Language));

        // Init must run before ProcEvent, because ProcEvent attaches listeners to the views Init
        // looks up.
        Init();
        ProcEvent();
    }

    public void Init()
    {
        LangLib.LanguageInit(mContext);

        // Creates a fresh Dialog on every call; after a language change the earlier one has
        // already been cancelled and dropped.
        mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // While the menu is showing, the volume keys adjust the music stream.
        mDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mDialog.setContentView(R.layout.main_menu);
        // Clearing the dim flag keeps the screen behind the translucent menu at full brightness.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        llMain = (LinearLayout) mDialog.findViewById(R.id.llMainMenu);

        llBtnAbout = (LinearLayout) mDialog.findViewById(R.id.llBtnAbout);
        llBtnRate = (LinearLayout) mDialog.findViewById(R.id.llBtnRate);
        llBtnShare = (LinearLayout) mDialog.findViewById(R.id.llBtnShare);
        llBtnProVersion = (LinearLayout) mDialog.findViewById(R.id.llBtnProVersion);
        llBtnUpdate = (LinearLayout) mDialog.findViewById(R.id.llBtnUpdate);
        llBtnSettings = (LinearLayout)mDialog.findViewById(R.id.llBtnSettings);
        llBtnMoreApps = (LinearLayout)mDialog.findViewById(R.id.llBtnMoreApps);
        llBtnMoreApps2 = (LinearLayout)mDialog.findViewById(R.id.llBtnMoreApps2);

        ibtnSoundEffect = (ImageButton)mDialog.findViewById(R.id.ibtnSoundEffect);

        spLanguage = (Spinner) mDialog.findViewById(R.id.spOptionsLanguage);
        tvLang = (TextView) mDialog.findViewById(R.id.tvLang);

        tvAppName = (TextView) mDialog.findViewById(R.id.tvAppName);
        tvAppVerInfo = (TextView) mDialog.findViewById(R.id.tvAppVerInfo);
        tvAppVerInfo.setText("Ver. " + MyTools.GetAppVerStr(mContext));

        // Builds where isPureVer() is true show the version text in orange.
        if (gv.objPromoMgr.isPureVer()) {
            tvAppVerInfo.setTextColor(MyTools.getColor(mContext, R.color.holo_orange_dark));
        }

        llBtnLanguage = (LinearLayout) mDialog.findViewById(R.id.llBtnLanguage);

        // LanguageNames is indexed in step with LanguageCodes, which the selection listener reads
        // at the same position, so both arrays must keep the same order.
        String[] arrLanguageNames = mContext.getResources().getStringArray(R.array.LanguageNames);
        ArrayList<String> data = new ArrayList<String>();
        data.addAll(Arrays.asList(arrLanguageNames));

        ArrayAdapter<String> languageListAdapter = new ArrayAdapter<String>(mContext, R.layout.myspinner, data);
        languageListAdapter.setDropDownViewResource(R.layout.myspinner_dropdown_item);

        spLanguage.setAdapter(languageListAdapter);

        // GetLangIdx returns -1 when the current language is not in the list; the menu then falls
        // back to index 0, so both the spinner and tvLang show arrLanguageNames[0].
        int iSelectedLangIdx = LangLib.GetLangIdx(mContext);
        if(iSelectedLangIdx == -1) {
            iSelectedLangIdx = 0;
        }
        spLanguage.setSelection(iSelectedLangIdx);
        tvLang.setText(arrLanguageNames[iSelectedLangIdx]);

        // Sets the icon to match the sound state already stored in the sound manager.
        UpdateSoundEffectUI();
    }

    public void ProcEvent() {
        // Tapping the background outside the rows cancels the dialog, which runs the cancel
        // listener set at the end of this method.
        llMain.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        // The long click is consumed so that holding the background does nothing.
        llMain.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The listeners are kept in public fields so other code can read or reuse the exact
        // handlers attached to the rows.
        BtnAboutOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                OpenAboutDialog(mContext);
            }
        };
        llBtnAbout.setOnClickListener(BtnAboutOnClickListener);

        BtnMoreAppsOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                // Disabling the row for 1000 ms stops a quick double tap from opening the target
                // twice; ShowMainMenuDialog re-enables the row as well.
                DisableViewTemporary(llBtnMoreApps, 1000);
                GotoMoreApps(mContext);
            }
        };
        llBtnMoreApps.setOnClickListener(BtnMoreAppsOnClickListener);

        BtnMoreAppsOnClickListener2 = new OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                DisableViewTemporary(llBtnMoreApps2, 1000);
                GotoMoreApps2(mContext);
            }
        };
        llBtnMoreApps2.setOnClickListener(BtnMoreAppsOnClickListener2);

        BtnRateOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                DisableViewTemporary(llBtnRate, 1000);
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                // Pure builds or a forced flag go straight to the store page; otherwise the
                // promotion manager shows its own rating dialog.
                if(gv.objPromoMgr.isPureVer() || ForcePlayStoreRate) {
                    GotoPlayMarket(mContext);
                }
                else
                {
                    gv.objPromoMgr.ShowSmartRatingDialog(mContext);
                }
            }
        };
        llBtnRate.setOnClickListener(BtnRateOnClickListener);

        BtnShareOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                DisableViewTemporary(llBtnShare, 1000);
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                OpenShareDialog(mContext);
            }
        };
        llBtnShare.setOnClickListener(BtnShareOnClickListener);

        BtnAboutOnLongClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-pressing About shows the screen size as a short toast.
                String OSDisplaySize = GetScreenSize(mContext);
                Toast.makeText(mContext, OSDisplaySize, Toast.LENGTH_SHORT).show();
                return true;
            }
        };
        llBtnAbout.setOnLongClickListener(BtnAboutOnLongClickListener);

        tvAppVerInfo.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The configuration string is shown only when gv.isVerLogoLongClick is set;
                // otherwise the long click is still consumed and nothing happens.
                if (gv.isVerLogoLongClick) {
                    String strConfig = gv.mConfigManager.getConfigStr();
                    Toast.makeText(mContext, strConfig, Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        tvAppName.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Shows the screen size as a toast and then opens the store page.
                String OSDisplaySize = GetScreenSize(mContext);
                Toast.makeText(mContext, OSDisplaySize, Toast.LENGTH_SHORT).show();

                GotoPlayMarket(mContext);
                return true;
            }
        });

        llBtnProVersion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                OpenBuyDialog(mContext);
            }
        });

        llBtnUpdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                GotoPlayMarket(mContext);
            }
        });

        SoundEffectBtnClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before playSound, so the press sound is played under the new
                // setting, and UpdateSoundEffectUI then redraws the icon.
                gv.mSoundManager.isSoundTurnedOff = !gv.mSoundManager.isSoundTurnedOff;
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                UpdateSoundEffectUI();
            }
        };
        ibtnSoundEffect.setOnClickListener(SoundEffectBtnClick);

        llBtnLanguage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DisableViewTemporary(llBtnLanguage, 1000);
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                // The language row forwards its tap to the spinner so that the spinner's own
                // dropdown opens.
                spLanguage.performClick();
            }
        });

        onLanguageOnClickListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                // Reads the spinner's current position rather than the position argument; during a
                // normal selection the two are the same.
                int iSelPos = spLanguage.getSelectedItemPosition();

                String[] tmpLanguageCodes = mContext.getResources().getStringArray(R.array.LanguageCodes);
                String strLangId = tmpLanguageCodes[iSelPos];

                // Nothing happens when the chosen code matches the current language, so picking
                // the active language again leaves the menu open.
                if (!LangLib.GetLanguageId(mContext).equals(strLangId)) {
                    LangLib.setLangCode(mContext, strLangId);
                    isLangChanged = true;
                    // The cancel listener is removed first so that this internal close neither
                    // plays the sound nor reports onClosed to the caller.
                    mDialog.setOnCancelListener(null);
                    mDialog.cancel();
                    // The old dialog is dropped so that Init can build a new one with the new
                    // language; both runs of Init and ProcEvent use this same MainMenu object.
                    mDialog = null;

                    // Rebuild the menu so it picks up the new language
                    Init();
                    ProcEvent();
                    // MenuItemsVisibleSet is not touched by Init, so the rebuilt menu keeps the
                    // same rows hidden.
                    ShowMainMenuDialog();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };

        // Attach the listener only after the initial selection has been applied
        spLanguage.post(new Runnable() {
            @Override
            public void run() {
                // If the listener were attached straight away, the setSelection call in Init could
                // reach it as an ordinary selection.
                spLanguage.setOnItemSelectedListener(onLanguageOnClickListener);
            }
        });

        // A cancel happens on a background tap or the back key; it plays the press sound and then
        // notifies the listener if there is one.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                if (onDialogEventListener != null) {
                    onDialogEventListener.onClosed();
                }
            }
        });
    }

    public OnClickListener BtnAboutOnClickListener;
    public OnLongClickListener BtnAboutOnLongClickListener;
    public OnClickListener BtnMoreAppsOnClickListener;
    public OnClickListener BtnMoreAppsOnClickListener2;
    public OnClickListener BtnRateOnClickListener;
    public OnClickListener BtnShareOnClickListener;
    public OnClickListener SoundEffectBtnClick;
    public AdapterView.OnItemSelectedListener onLanguageOnClickListener;

    /**
     * Copies the sound flag into gv.vm_card as well, so that object and the sound manager agree
     * after every toggle.
     */
    public void UpdateSoundEffectUI()
    {
        gv.vm_card.isSoundTurnedOff = gv.mSoundManager.isSoundTurnedOff;
        if(gv.mSoundManager.isSoundTurnedOff) {
            ibtnSoundEffect.setImageResource(R.drawable.sound_effect_off);
        }
        else {
            ibtnSoundEffect.setImageResource(R.drawable.sound_effect_on);
        }
    }

    /**
     * Must be called after the constructor, because it uses the views bound by Init. Rows left
     * disabled by DisableViewTemporary are re-enabled first, then each row's visibility is set
     * from MenuItemsVisibleSet before the dialog is shown.
     */
    public void ShowMainMenuDialog()
    {
        llBtnShare.setEnabled(true);
        llBtnMoreApps.setEnabled(true);
        llBtnMoreApps2.setEnabled(true);
        llBtnRate.setEnabled(true);

        llBtnLanguage.setEnabled(true);

        // Each row in the set becomes VISIBLE and every other row becomes GONE, so hidden rows
        // take no layout space.
        if (MenuItemsVisibleSet.contains(MenuItems.ProVersion)) {
            llBtnProVersion.setVisibility(View.VISIBLE);
        }
        else {
            llBtnProVersion.setVisibility(View.GONE);
        }

        if (MenuItemsVisibleSet.contains(MenuItems.Update)) {
            llBtnUpdate.setVisibility(View.VISIBLE);
        }
        else {
            llBtnUpdate.setVisibility(View.GONE);
        }

        if (MenuItemsVisibleSet.contains(MenuItems.Settings)) {
            llBtnSettings.setVisibility(View.VISIBLE);
        }
        else {
            llBtnSettings.setVisibility(View.GONE);
        }

        if (MenuItemsVisibleSet.contains(MenuItems.Share)) {
            llBtnShare.setVisibility(View.VISIBLE);
        }
        else {
            llBtnShare.setVisibility(View.GONE);
        }

        if (MenuItemsVisibleSet.contains(MenuItems.Rate)) {
            llBtnRate.setVisibility(View.VISIBLE);
        }
        else {
            llBtnRate.setVisibility(View.GONE);
        }

        if (MenuItemsVisibleSet.contains(MenuItems.About)) {
            llBtnAbout.setVisibility(View.VISIBLE);
        }
        else {
            llBtnAbout.setVisibility(View.GONE);
        }

        if (MenuItemsVisibleSet.contains(MenuItems.MoreApps)) {
            llBtnMoreApps.setVisibility(View.VISIBLE);
        }
        else {
            llBtnMoreApps.setVisibility(View.GONE);
        }

        if (MenuItemsVisibleSet.contains(MenuItems.MoreApps2)) {
            llBtnMoreApps2.setVisibility(View.VISIBLE);
        }
        else {
            llBtnMoreApps2.setVisibility(View.GONE);
        }

        mDialog.show();
    }

    /**
     * Fades an about panel from the dialog's own layout in over 300 ms, then hides svRoot
     * underneath it. Any exception, such as a failed package lookup, is printed and leaves the
     * panel unchanged.
     */
    public void OpenAboutDialog(final Context context)
    {
        try {
            TextView tvAppTitle, tvAppDesc;
            LinearLayout llAboutDialog;
            ScrollView svRoot;
            ImageView ivBack;
            PackageInfo pInfo;

            tvAppTitle = (TextView) mDialog.findViewById(R.id.tvAppTitle);
            tvAppDesc = (TextView) mDialog.findViewById(R.id.tvAppDesc);
            llAboutDialog = (LinearLayout) mDialog.findViewById(R.id.llAboutDialog);
            svRoot = (ScrollView) mDialog.findViewById(R.id.svRoot);

            ivBack = (ImageView) mDialog.findViewById(R.id.ivBack1);
            addClickEffectToImageView(ivBack);

            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The title reads as the app_name string followed by the installed versionName in
            // parentheses.
            tvAppTitle.setText(context.getString(getResourceIdByName(context, "string", "app_name")) + " (" + pInfo.versionName + ")");

            // Pro builds use AboutMsg_PRO when getResourceIdByName returns a positive id and fall
            // back to AboutMsg otherwise; every other build uses AboutMsg.
            if (gv.objAppData.isProVersion(context)) {
                int iStrResId = getResourceIdByName(context, "string", "AboutMsg_PRO");
                if (iStrResId > 0) {
                    tvAppDesc.setText(iStrResId);
                } else {
                    tvAppDesc.setText(getResourceIdByName(context, "string", "AboutMsg"));
                }
            } else {
                tvAppDesc.setText(getResourceIdByName(context, "string", "AboutMsg"));
            }

            ivBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                    // svRoot is made visible before the fade-out starts, so the menu is already
                    // underneath while the panel goes from alpha 1 to 0 over 300 ms and then
                    // becomes INVISIBLE.
                    llAboutDialog.setAlpha(1.0f);
                    svRoot.setVisibility(View.VISIBLE);

                    llAboutDialog.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            llAboutDialog.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            });

            // The alpha is set to 0 before the panel is made visible, so the panel does not flash
            // at full opacity before the fade-in starts.
            llAboutDialog.setAlpha(0.0f);
            llAboutDialog.setVisibility(View.VISIBLE);
            llAboutDialog.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // svRoot is hidden only after the fade-in ends, so the menu stays visible
                    // through the panel until it is fully opaque.
                    svRoot.setVisibility(View.INVISIBLE);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void GotoMoreApps(Context context)
    {
        // The in-app grid of apps is used only when the build is neither pure nor pro and the app
        // bar has loaded; every other case opens the publisher's store page with an empty
        // argument.
        if (!gv.objPromoMgr.isPureVer() && !MyTools.isProVersion(context) && gv.myAppBar != null && gv.myAppBar.LoadSuccessed) {
            MyAppsGridView dialog = new MyAppsGridView(context);
            dialog.ShowDialog(isLangChanged);
        }
        else {
            GotoMyPlayMarket(context, "");
        }
    }

    public void GotoMoreApps2(Context context)
    {
        // Opens the store listing for the second publisher named in the Publisher2 string.
        GotoMyPlayMarket(context, context.getString(R.string.Publisher2));
    }

    /**
     * Builds the share text as the ShareSubject string, a blank line, app_name, a blank line,
     * "(Android)" and the Play Store link for this package. An App Store link is appended only
     * when the iAppId string is not empty.
     */
    public void OpenShareDialog(final Context context)
    {
        String strShareText = context.getString(getResourceIdByName(context, "string", "ShareSubject"));
        strShareText += "\n\n";
        strShareText += context.getString(getResourceIdByName(context, "string", "app_name"));
        strShareText += "\n\n";
        strShareText += "(Android)";
        strShareText += "\n";
        strShareText += "https://play.google.com/store/apps/details?id=" + context.getPackageName();

        String iAppId = context.getString(R.string.iAppId);
        if(iAppId != null && !iAppId.isEmpty()) {
            strShareText += "\n\n";
            strShareText += " (iOS)\n";
            // The {iAppId} placeholder is replaced with the configured id; for an id of 123 the
            // link ends in /app/123.
            strShareText += "https://apps.apple.com/app/{iAppId}".replace("{iAppId}", iAppId);
        }

        // Passes an empty subject, the assembled text and the ShareButtonText string as the
        // chooser title.
        shareTo(context, "", strShareText, context.getString(R.string.ShareButtonText));
    }

    /**
     * Shows the pro-version panel with the same fade-in and fade-out as OpenAboutDialog, and adds
     * a row that opens the pro app's store page. Any exception during setup is printed and leaves
     * the panel unchanged.
     */
    public void OpenBuyDialog(Context context)
    {
        try {
            TextView tvProVersionTitle, tvProVersionDesc, tvProAppName;
            LinearLayout llProVersionDialog, llGotoProVer;
            ScrollView svRoot;
            ImageView ivBack;

            // Overwrites the shared context, which the store-link handler below reads when it is
            // clicked.
            mContext = context;

            tvProVersionTitle = (TextView) mDialog.findViewById(R.id.tvProVersionTitle);
            tvProVersionDesc = (TextView) mDialog.findViewById(R.id.tvProVersionDesc);
            llProVersionDialog = (LinearLayout) mDialog.findViewById(R.id.llProVersionDialog);
            svRoot = (ScrollView) mDialog.findViewById(R.id.svRoot);
            llGotoProVer = (LinearLayout) mDialog.findViewById(R.id.llGotoProVer);

            ivBack = (ImageView) mDialog.findViewById(R.id.ivBack2);
            tvProAppName = (TextView) mDialog.findViewById(R.id.tvProAppName);

            tvProVersionTitle.setText(context.getString(R.string.ProButtonTitle));
            tvProVersionDesc.setText(context.getString(getResourceIdByName(context, "string", "ProMsg")));
            tvProAppName.setText(context.getString(getResourceIdByName(context, "string", "ProVerName")));

            llGotoProVer.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                    // Tries the store app first and falls back to a web link on
                    // ActivityNotFoundException.
                    String url = "market://details?id=" + mContext.getString(getResourceIdByName(mContext, "string", "ProVerPackageName"));
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException anfe) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getString(getResourceIdByName(mContext, "string", "ProVerPackageName")))));
                    }
                }
            });

            ivBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                    // svRoot is made visible again before the panel fades to 0 and becomes
                    // INVISIBLE, so the menu is already in place underneath.
                    llProVersionDialog.setAlpha(1.0f);
                    svRoot.setVisibility(View.VISIBLE);

                    llProVersionDialog.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            llProVersionDialog.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            });

            // The panel starts fully transparent and fades in over 300 ms; svRoot is hidden only
            // once the panel is opaque.
            llProVersionDialog.setAlpha(0.0f);
            llProVersionDialog.setVisibility(View.VISIBLE);
            llProVersionDialog.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    svRoot.setVisibility(View.INVISIBLE);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for when the user closes the menu; it is not fired when the menu closes itself to
     * rebuild after a language change.
     */
    public interface OnDialogEventListener {
        public void onClosed();
    }
}
