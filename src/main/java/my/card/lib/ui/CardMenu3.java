/*
 * Builds a card-screen menu panel that lets the user pick a first and second speech language,
 * choose a reading-aid mode for Chinese-script languages, and open the collection, more apps, home
 * or rating actions. Init inflates the layout, reads the saved aid modes through RestoreData,
 * fills the language labels from the shared application data and sets up the aid radio groups in
 * SetLangAid. PreProcEvent builds the radio-group listeners and ProcEvent attaches click handlers;
 * each handler writes to the shared application data or to preferences and then reports to an
 * optional OnCardMenuChangeListener. The aid modes live in four ShowMode fields, which are saved
 * to and restored from one preferences file.
 */
package my.card.lib.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.dialog.PickSpeechLangDialog;

public class CardMenu3 extends CardMenuDef {

    /**
     * Preference keys for the saved aid modes: the keys ending in 1 hold the first-language modes
     * and the keys without a suffix hold the second-language modes, as SaveData and RestoreData
     * pair them.
     */
    public static final String PREF_CARD_MENU_TW_TEXT_EXTRA = "CardMenuTWTextExtra";
    public static final String PREF_CARD_MENU_CN_TEXT_EXTRA = "CardMenuCNTextExtra";
    public static final String PREF_CARD_MENU_TW_TEXT_EXTRA1 = "CardMenuTWTextExtra1";
    public static final String PREF_CARD_MENU_CN_TEXT_EXTRA1 = "CardMenuCNTextExtra1";

    GlobalVariable gv;
    Context mContext;
    public SlidingPanel mainPanel;
    public ImageButton ibtnCollection = null, ibtnMoreApp = null, ibtnGoHome = null, ibtnRateUs = null;

    /**
     * Callbacks to the host screen; every call site checks for a null listener first, so leaving
     * it unset just makes menu actions do nothing beyond their local UI changes.
     */
    public interface OnCardMenuChangeListener {
        public void onCardConfigChange();

        public void onOpenMoreApp();

        public void onOpenCollection();

        public void onGoHome();

        public void onRateUs();
    }

    private OnCardMenuChangeListener onCardMenuChangeListener;
    LinearLayout llFirstLang, llSecLang;
    AutofitTextView tvLang1, tvLang2;
    public ImageView ivLang1, ivLang2;
    PickSpeechLangDialog dlgLang1, dlgLang2;
    public String LangCode;
    /**
     * Reading-aid mode for each language slot: TW fields apply when that slot's path contains
     * "tw", CN fields when it contains "cn"; suffix 1 is the first language, 2 the second.
     * RestoreData overwrites these defaults during Init.
     */
    public ShowMode showMode_LangTW1 = ShowMode.Phonetic, showMode_LangCN1 = ShowMode.PinYin;
    public ShowMode showMode_LangTW2 = ShowMode.Phonetic, showMode_LangCN2 = ShowMode.PinYin;
    public boolean Visibleable = true;

    /**
     * With this constructor, PreProcEvent and ProcEvent are not called, so the aid listeners stay
     * null when SetLangAid attaches them and the buttons and language rows get no click handlers.
     */
    public CardMenu3(Context context) {
        super(context);
        mContext = context;
        gv = (GlobalVariable) mContext.getApplicationContext();
        Init();
    }

    public CardMenu3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        gv = (GlobalVariable) mContext.getApplicationContext();
        Init();
    }

    /**
     * PreProcEvent must run before Init, because Init ends in SetLangAid, which attaches
     * onLangAid1Change and onLangAid2Change; ProcEvent must run after Init, because it needs the
     * views Init looks up.
     */
    public CardMenu3(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        gv = (GlobalVariable) mContext.getApplicationContext();
        PreProcEvent();
        Init();
        ProcEvent();
    }

    public void Init() {
        // RestoreData runs before the layout is built, so the SetLangAid call at the end of Init
        // checks radio buttons that match the saved modes.
        LangCode = LangLib.GetLanguageId(mContext).toLowerCase();
        RestoreData();
        mainPanel = (SlidingPanel) View.inflate(mContext, R.layout.card_menu3, null);
        mainPanel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(mainPanel);
        ibtnCollection = (ImageButton) findViewById(R.id.ibtnCollection);
        ibtnMoreApp = (ImageButton) findViewById(R.id.ibtnMoreApp);
        ibtnGoHome = (ImageButton) findViewById(R.id.ibtnGoHome);
        ibtnRateUs = (ImageButton) findViewById(R.id.ibtnRateUs);
        llFirstLang = (LinearLayout) findViewById(R.id.llFirstLang);
        llSecLang = (LinearLayout) findViewById(R.id.llSecLang);
        tvLang1 = (AutofitTextView) findViewById(R.id.tvLang1);
        tvLang2 = (AutofitTextView) findViewById(R.id.tvLang2);
        ivLang1 = (ImageView) findViewById(R.id.ivLang1);
        ivLang2 = (ImageView) findViewById(R.id.ivLang2);
        tvLang1.setText(gv.objAppData.getCardSpeechLangName1(mContext));
        // An empty second-language path means no second language is chosen: show the placeholder
        // text in dark gray and a grayscale icon; otherwise show the language name in orange with
        // the icon's original colors. The listener in ProcEvent applies the same two looks.
        if (gv.objAppData.getSecLangPath().equals("")) {
            tvLang2.setText(getResources().getString(R.string.PickEmptyLang));
            tvLang2.setTextColor(getResources().getColor(R.color.DKGRAY));
            MyTools.SetImageViewToGrayscale(ivLang2);
        } else {
            tvLang2.setText(gv.objAppData.getCardSpeechLangName2(mContext));
            tvLang2.setTextColor(getResources().getColor(R.color.orange));
            MyTools.SetImageViewToOrg(ivLang2);
        }
        MyTools.addClickEffectToImageView(ibtnCollection);
        MyTools.addClickEffectToImageView(ibtnMoreApp);
        MyTools.addClickEffectToImageView(ibtnGoHome);
        MyTools.addClickEffectToImageView(ibtnRateUs);
        SetLangAid();
    }

    public void setLangEnabled(Boolean Enabled) {
        setLang1Enabled(Enabled);
        setLang2Enabled(Enabled);
    }

    /**
     * Disabling turns off every view in the row and shows the mask image over the first language's
     * icon; enabling hides the mask again.
     */
    public void setLang1Enabled(Boolean Enabled) {
        MyTools.SetEnabledToViewGroup(llFirstLang, Enabled);
        if (Enabled)
            ((ImageView) findViewById(R.id.ivLang1Mask)).setVisibility(View.GONE);
        else
            ((ImageView) findViewById(R.id.ivLang1Mask)).setVisibility(View.VISIBLE);

    }

    public void setLang2Enabled(Boolean Enabled) {
        MyTools.SetEnabledToViewGroup(llSecLang, Enabled);
        if (Enabled)
            findViewById(R.id.ivLang2Mask).setVisibility(View.GONE);
        else
            findViewById(R.id.ivLang2Mask).setVisibility(View.VISIBLE);
    }

    /**
     * Shows an aid row only for a language slot whose path contains "tw" or "cn", and checks the
     * radio button that matches the stored mode. Button 1 (Phonetic) is shown only for "tw"; a
     * path containing both strings is handled as "tw". Called from Init and again each time a
     * language dialog closes.
     */
    public void SetLangAid() {
        String LangPath1 = gv.objAppData.getFirstLangPath();
        String LangPath2 = gv.objAppData.getSecLangPath();
        LinearLayout llLangAid1 = (LinearLayout) findViewById(R.id.llLangAid1);
        LinearLayout llLangAid2 = (LinearLayout) findViewById(R.id.llLangAid2);
        llLangAid1.setVisibility(View.GONE);
        llLangAid2.setVisibility(View.GONE);
        if (LangPath1.contains("tw") || LangPath1.contains("cn")) {
            llLangAid1.setVisibility(View.VISIBLE);
            RadioGroup rgpLangAid = (RadioGroup) llLangAid1.findViewById(R.id.rgpLangAid);
            RadioButton rbLangAidTW = (RadioButton) rgpLangAid.findViewById(R.id.rbLangAid1);
            rbLangAidTW.setVisibility(View.GONE);
            // The listener is removed before check() and reattached afterwards; otherwise the
            // programmatic check would fire onLangAid1Change, which plays a sound, saves
            // preferences and reports a config change.
            rgpLangAid.setOnCheckedChangeListener(null);
            if (LangPath1.contains("tw")) {
                rbLangAidTW.setVisibility(View.VISIBLE);
                switch (showMode_LangTW1) {
                    case Phonetic:
                        rgpLangAid.check(R.id.rbLangAid1);
                        break;
                    case PinYin:
                        rgpLangAid.check(R.id.rbLangAid2);
                        break;
                    default:
                        rgpLangAid.check(R.id.rbLangAid3);
                        break;
                }
            } else if (LangPath1.contains("cn")) {
                // For a "cn" path any mode other than PinYin, including a stored Phonetic, checks
                // button 3, because the Phonetic button is hidden for that path.
                switch (showMode_LangCN1) {
                    case PinYin:
                        rgpLangAid.check(R.id.rbLangAid2);
                        break;
                    default:
                        rgpLangAid.check(R.id.rbLangAid3);
                        break;
                }
            }
            rgpLangAid.setOnCheckedChangeListener(onLangAid1Change);
        }
        if (LangPath2.contains("tw") || LangPath2.contains("cn")) {
            llLangAid2.setVisibility(View.VISIBLE);
            RadioGroup rgpLangAid = (RadioGroup) llLangAid2.findViewById(R.id.rgpLangAid);
            RadioButton rbLangAidTW = (RadioButton) rgpLangAid.findViewById(R.id.rbLangAid1);
            rbLangAidTW.setVisibility(View.GONE);
            // Same detach, check, reattach order as for the first slot, so that refreshing the UI
            // does not trigger a save or a callback.
            rgpLangAid.setOnCheckedChangeListener(null);
            if (LangPath2.contains("tw")) {
                rbLangAidTW.setVisibility(View.VISIBLE);
                switch (showMode_LangTW2) {
                    case Phonetic:
                        rgpLangAid.check(R.id.rbLangAid1);
                        break;
                    case PinYin:
                        rgpLangAid.check(R.id.rbLangAid2);
                        break;
                    default:
                        rgpLangAid.check(R.id.rbLangAid3);
                        break;
                }
            } else if (LangPath2.contains("cn")) {
                switch (showMode_LangCN2) {
                    case PinYin:
                        rgpLangAid.check(R.id.rbLangAid2);
                        break;
                    default:
                        rgpLangAid.check(R.id.rbLangAid3);
                        break;
                }
            }
            rgpLangAid.setOnCheckedChangeListener(onLangAid2Change);
        }
    }

    public void setOnCardMenuChangeListener(OnCardMenuChangeListener OnCardMenuChangeListener) {
        onCardMenuChangeListener = OnCardMenuChangeListener;
    }

    public OnCardMenuChangeListener getOnCardMenuChangeListener() {
        return onCardMenuChangeListener;
    }

    RadioGroup.OnCheckedChangeListener onLangAid1Change, onLangAid2Change;

    /**
     * Builds the two radio-group listeners that SetLangAid attaches. Each one maps the checked
     * button to a ShowMode for its slot's current path (button 1 to Phonetic, button 2 to PinYin,
     * button 3 to None), then saves all four modes and reports onCardConfigChange.
     */
    public void PreProcEvent() {
        onLangAid1Change = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                String LangPath1 = gv.objAppData.getFirstLangPath();
                // Button 1 changes only a "tw" path's mode; on a "cn" path nothing changes, yet
                // the sound, the save and the callback below still happen.
                if (checkedId == R.id.rbLangAid1) {
                    if (LangPath1.contains("tw"))
                        showMode_LangTW1 = ShowMode.Phonetic;
                } else if (checkedId == R.id.rbLangAid2) {
                    if (LangPath1.contains("tw"))
                        showMode_LangTW1 = ShowMode.PinYin;
                    else if (LangPath1.contains("cn"))
                        showMode_LangCN1 = ShowMode.PinYin;
                }
                // This is a separate if rather than another else-if, but checkedId can match only
                // one of the three ids, so at most one branch runs.
                if (checkedId == R.id.rbLangAid3) {
                    if (LangPath1.contains("tw"))
                        showMode_LangTW1 = ShowMode.None;
                    else if (LangPath1.contains("cn"))
                        showMode_LangCN1 = ShowMode.None;
                }
                SaveData();
                if (onCardMenuChangeListener != null) onCardMenuChangeListener.onCardConfigChange();
            }
        };
        onLangAid2Change = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                String LangPath2 = gv.objAppData.getSecLangPath();
                // Same mapping as the first-slot listener, applied to the second language's path
                // and its TW2 and CN2 fields.
                if (checkedId == R.id.rbLangAid1) {
                    if (LangPath2.contains("tw"))
                        showMode_LangTW2 = ShowMode.Phonetic;
                } else if (checkedId == R.id.rbLangAid2) {
                    if (LangPath2.contains("tw"))
                        showMode_LangTW2 = ShowMode.PinYin;
                    else if (LangPath2.contains("cn"))
                        showMode_LangCN2 = ShowMode.PinYin;
                }
                if (checkedId == R.id.rbLangAid3) {
                    if (LangPath2.contains("tw"))
                        showMode_LangTW2 = ShowMode.None;
                    else if (LangPath2.contains("cn"))
                        showMode_LangCN2 = ShowMode.None;
                }
                SaveData();
                if (onCardMenuChangeListener != null) onCardMenuChangeListener.onCardConfigChange();
            }
        };
    }

    /**
     * Attaches click handlers to the language rows and the four action buttons. The language rows
     * open a PickSpeechLangDialog whose selection updates the shared application data and the
     * label at once, while the aid rows are refreshed only when the dialog closes.
     */
    public void ProcEvent() {
        llFirstLang.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap while this row's dialog is still showing, so quick repeated taps
                // cannot stack a second dialog on top of the first.
                if (dlgLang1 != null && dlgLang1.mDialog.isShowing()) return;
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                dlgLang1 = new PickSpeechLangDialog(getContext(), 1);
                dlgLang1.setOnSpeechLangDialogListener(new PickSpeechLangDialog.OnSpeechLangDialogListener() {
                    @Override
                    public void onLangSelected(int idx) {
                        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                        gv.objAppData.setFirstLangPath(idx);
                        tvLang1.setText(gv.objAppData.getCardSpeechLangName1(mContext));
                        tvLang1.setSizeToFit();
                        if (onCardMenuChangeListener != null) onCardMenuChangeListener.onCardConfigChange();
                    }

                    @Override
                    public void onClosed() {
                        SetLangAid();
                    }
                });
                dlgLang1.ShowDialog();
            }
        });
        llSecLang.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the first row, using the second row's own dialog reference.
                if (dlgLang2 != null && dlgLang2.mDialog.isShowing()) return;
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                dlgLang2 = new PickSpeechLangDialog(getContext(), 2);
                dlgLang2.setOnSpeechLangDialogListener(new PickSpeechLangDialog.OnSpeechLangDialogListener() {
                    @Override
                    public void onLangSelected(int idx) {
                        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                        // index 0 means no second language
                        if (idx == 0) {
                            gv.objAppData.setSecLangPath("");
                            tvLang2.setText(getResources().getString(R.string.PickEmptyLang));
                            tvLang2.setTextColor(getResources().getColor(R.color.DKGRAY));
                            MyTools.SetImageViewToGrayscale(ivLang2);
                        } else {
                            gv.objAppData.setSecLangPath(idx - 1);
                            tvLang2.setText(gv.objAppData.getCardSpeechLangName2(mContext));
                            tvLang2.setTextColor(getResources().getColor(R.color.orange));
                            MyTools.SetImageViewToOrg(ivLang2);
                        }
                        // The label text changed in either branch, so it is resized to fit before
                        // the host is notified.
                        tvLang2.setSizeToFit();
                        if (onCardMenuChangeListener != null) onCardMenuChangeListener.onCardConfigChange();
                    }

                    @Override
                    public void onClosed() {
                        SetLangAid();
                    }
                });
                dlgLang2.ShowDialog();
            }
        });
        ibtnCollection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCardMenuChangeListener != null) onCardMenuChangeListener.onOpenCollection();
            }
        });
        ibtnMoreApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for 1000 ms and re-enabled by a Runnable posted on this
                // view, so a double tap within that second cannot fire onOpenMoreApp twice.
                ibtnMoreApp.setEnabled(false);
                postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ibtnMoreApp.setEnabled(true);
                                }
                            }
                        , 1000);
                if (onCardMenuChangeListener != null) onCardMenuChangeListener.onOpenMoreApp();
            }
        });
        ibtnGoHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCardMenuChangeListener != null) onCardMenuChangeListener.onGoHome();
            }
        });
        ibtnRateUs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCardMenuChangeListener != null) onCardMenuChangeListener.onRateUs();
            }
        });
    }

    /**
     * Writes all four aid modes as enum ordinals into the preferences file named by the cid string
     * resource; each put is committed in its own edit, and RestoreData reads them back by the same
     * keys.
     */
    public void SaveData() {
        final String SharedPreferences_ID = mContext.getString(R.string.cid);
        SharedPreferences prefs = mContext.getSharedPreferences(SharedPreferences_ID, Context.MODE_PRIVATE);
        prefs.edit().putInt(PREF_CARD_MENU_TW_TEXT_EXTRA1, showMode_LangTW1.ordinal()).commit();
        prefs.edit().putInt(PREF_CARD_MENU_CN_TEXT_EXTRA1, showMode_LangCN1.ordinal()).commit();
        prefs.edit().putInt(PREF_CARD_MENU_TW_TEXT_EXTRA, showMode_LangTW2.ordinal()).commit();
        prefs.edit().putInt(PREF_CARD_MENU_CN_TEXT_EXTRA, showMode_LangCN2.ordinal()).commit();
    }

    /**
     * Reads the four modes back by ordinal. An unset TW key reads as -1 and becomes Phonetic, and
     * an unset CN key defaults to PinYin's ordinal, so a fresh install starts as Phonetic for TW
     * and PinYin for CN.
     */
    public void RestoreData() {
        final String SharedPreferences_ID = mContext.getString(R.string.cid);
        SharedPreferences prefs = mContext.getSharedPreferences(SharedPreferences_ID, Context.MODE_PRIVATE);
        int ObjStorage_TW_TextExtra1 = prefs.getInt(PREF_CARD_MENU_TW_TEXT_EXTRA1, -1);
        int ObjStorage_TW_TextExtra = prefs.getInt(PREF_CARD_MENU_TW_TEXT_EXTRA, -1);
        if (ObjStorage_TW_TextExtra1 == -1)
            showMode_LangTW1 = ShowMode.Phonetic;
        else
            showMode_LangTW1 = ShowMode.values()[ObjStorage_TW_TextExtra1];
        if (ObjStorage_TW_TextExtra == -1)
            showMode_LangTW2 = ShowMode.Phonetic;
        else
            showMode_LangTW2 = ShowMode.values()[ObjStorage_TW_TextExtra];
        showMode_LangCN1 = ShowMode.values()[prefs.getInt(PREF_CARD_MENU_CN_TEXT_EXTRA1, ShowMode.PinYin.ordinal())];
        showMode_LangCN2 = ShowMode.values()[prefs.getInt(PREF_CARD_MENU_CN_TEXT_EXTRA, ShowMode.PinYin.ordinal())];
    }
}
