/*
 * Builds a card menu view where the user picks a first and a second speech language, chooses a
 * reading-aid mode for language paths containing tw, cn or ja, and taps collection, more-apps,
 * home and rate buttons. Init inflates the layout, restores saved modes from shared preferences,
 * fills the language labels and ends with SetLangAid, which shows and checks the aid radio groups
 * from the mode fields. The radio listeners built by PreProcEvent update those fields, save them
 * with SaveData and report onCardConfigChange. ProcEvent wires the language dialogs and the
 * buttons to the host's OnCardMenuChangeListener, and the language paths themselves live in the
 * application object gv.
 */
package my.card.lib.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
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

public class CardMenu4 extends CardMenuDef {

    /**
     * Preference keys for the stored ShowMode ordinals; the keys ending in 1 hold the
     * first-language modes and the keys without a suffix hold the second-language modes, as
     * SaveData and RestoreData pair them.
     */
    public static final String PREF_CARD_MENU_TW_TEXT_EXTRA1 = "CardMenuTWTextExtra1";
    public static final String PREF_CARD_MENU_TW_TEXT_EXTRA = "CardMenuTWTextExtra";
    public static final String PREF_CARD_MENU_CN_TEXT_EXTRA1 = "CardMenuCNTextExtra1";
    public static final String PREF_CARD_MENU_CN_TEXT_EXTRA = "CardMenuCNTextExtra";
    public static final String PREF_CARD_MENU_JA_TEXT_EXTRA1 = "CardMenuJATextExtra1";
    public static final String PREF_CARD_MENU_JA_TEXT_EXTRA = "CardMenuJATextExtra";

    public ImageButton ibtnCollection = null;
    public ImageButton ibtnMoreApp = null;
    public ImageButton ibtnGoHome = null;
    public ImageButton ibtnRateUs = null;
    public ImageView ivLang1;
    public ImageView ivLang2;

    /**
     * Reading-aid mode for each script in the first language slot; RestoreData overwrites these
     * defaults during Init, and SetLangAid and the radio listeners read and write them.
     */
    public ShowMode showMode_LangTW1 = ShowMode.Phonetic;
    public ShowMode showMode_LangCN1 = ShowMode.PinYin;
    public ShowMode showMode_LangJA1 = ShowMode.PinYin;

    /**
     * Same modes for the second language slot, saved under the keys without the 1 suffix.
     */
    public ShowMode showMode_LangTW2 = ShowMode.Phonetic;
    public ShowMode showMode_LangCN2 = ShowMode.PinYin;
    public ShowMode showMode_LangJA2 = ShowMode.PinYin;
    /**
     * Kept so that a second tap on a language row while its dialog is still showing is ignored
     * instead of opening another dialog.
     */
    PickSpeechLangDialog dlgLang1;
    PickSpeechLangDialog dlgLang2;
    LinearLayout llFirstLang;
    LinearLayout llSecLang;
    AutofitTextView tvLang1;
    AutofitTextView tvLang2;
    public boolean Visibleable = true;

    Context mContext;
    GlobalVariable gv;


    /**
     * Root view inflated from card_menu3 and added in Init; the findViewById lookups that follow
     * find their views inside it.
     */
    public SlidingPanel mainPanel;

    /**
     * Lower-cased UI language id, set at the start of Init because RestoreData uses it to choose
     * the Japanese default mode.
     */
    public String LangCode;

    /**
     * Builds the menu without wiring the radio and click listeners; PreProcEvent and ProcEvent are
     * called only by the two-argument constructor.
     */
    public CardMenu4(Context context) {
        super(context);
        mContext = context;

        // The application object must be a GlobalVariable, or this cast throws ClassCastException.
        gv = (GlobalVariable) context.getApplicationContext();
        Init();
    }

    public CardMenu4(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        gv = (GlobalVariable) context.getApplicationContext();
        Init();
    }

    /**
     * Order matters here: PreProcEvent creates the radio listeners that SetLangAid, called at the
     * end of Init, attaches, and ProcEvent needs the rows and buttons that Init looks up.
     */
    public CardMenu4(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        gv = (GlobalVariable) context.getApplicationContext();
        PreProcEvent();
        Init();
        ProcEvent();
    }

    /**
     * Modes are restored before any view is built, so SetLangAid checks buttons from saved values
     * rather than from the field defaults.
     */
    public void Init() {

        LangCode = LangLib.GetLanguageId(mContext).toLowerCase();

        RestoreData();


        // Inflated with no parent and sized to fill this view, then added, so the lookups below
        // can find its children.
        mainPanel = (SlidingPanel) View.inflate(mContext,
                R.layout.card_menu3, null);
        mainPanel.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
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
        // An empty second-language path means no second language: the label shows the
        // PickEmptyLang text in dark gray and the icon is grayed; otherwise the name shows in
        // orange with the icon in its original colors, the same styling the second dialog's
        // handler applies.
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

        // Runs last because it needs both the restored modes and the aid panels inside mainPanel.
        SetLangAid();

    }

    /**
     * Applies the same flag to both language rows.
     */
    public void setLangEnabled(Boolean bEnabled){
        setLang1Enabled(bEnabled);
        setLang2Enabled(bEnabled);
    }

    public void setLang1Enabled(Boolean bEnabled){
        // Sets the enabled state of the row's views and shows the mask image over the row only
        // while it is disabled.
        MyTools.SetEnabledToViewGroup(llFirstLang, bEnabled);
        ((ImageView)findViewById(R.id.ivLang1Mask)).setVisibility(bEnabled ? View.GONE: View.VISIBLE);

    }

    public void setLang2Enabled(Boolean bEnabled){
        MyTools.SetEnabledToViewGroup(llSecLang, bEnabled);
        ((ImageView)findViewById(R.id.ivLang2Mask)).setVisibility(bEnabled ? View.GONE: View.VISIBLE);
    }

    /**
     * Only changes whether the row takes clicks; the row's look and its mask stay as they are.
     */
    public void setLang1Selectable(Boolean bEnabled) {
        llFirstLang.setClickable(bEnabled);
    }

    public void setLang2Selectable(Boolean bEnabled) {
        llSecLang.setClickable(bEnabled);
    }

    /**
     * Hides both aid panels, then for each slot whose path contains tw, cn or ja shows its panel
     * and checks the button that matches that slot's mode. The tests run tw, then cn, then ja, so
     * a path containing more than one of them is handled by the first match. Called from Init and
     * again whenever a language dialog closes, because the chosen language may have changed.
     */
    public void SetLangAid() {
        String lang1 = gv.objAppData.getFirstLangPath();
        String lang2 = gv.objAppData.getSecLangPath();

        LinearLayout llLangAid1 = (LinearLayout) findViewById(R.id.llLangAid1);
        LinearLayout llLangAid2 = (LinearLayout) findViewById(R.id.llLangAid2);

        llLangAid1.setVisibility(View.GONE);
        llLangAid2.setVisibility(View.GONE);
        if (lang1.contains("tw") || lang1.contains("cn") || lang1.contains("ja")) {
            llLangAid1.setVisibility(View.VISIBLE);

            RadioGroup rgpLangAid = (RadioGroup) llLangAid1.findViewById(R.id.rgpLangAid);
            RadioButton rbLangAid1 = (RadioButton) rgpLangAid.findViewById(R.id.rbLangAid1);
            RadioButton rbLangAid2 = (RadioButton) rgpLangAid.findViewById(R.id.rbLangAid2);

            // The first button stays hidden unless the path is tw, the only case that offers a
            // Phonetic choice.
            rbLangAid1.setVisibility(View.GONE);

            // Detach the listener so restoring the checked state does not fire a change
            rgpLangAid.setOnCheckedChangeListener(null);
            if (lang1.contains("tw")) {
                rbLangAid2.setText("P");
                rbLangAid1.setVisibility(View.VISIBLE);
                // Phonetic checks button 1, PinYin checks button 2, and any other mode, such as
                // None, checks button 3.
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
            } else if (lang1.contains("cn")) {
                rbLangAid2.setText("P");
                // cn and ja have no Phonetic button, so a mode of Phonetic falls to the default
                // and checks button 3 here.
                switch (showMode_LangCN1) {
                    case PinYin:
                        rgpLangAid.check(R.id.rbLangAid2);
                        break;
                    default:
                        rgpLangAid.check(R.id.rbLangAid3);
                        break;
                }
            } else if (lang1.contains("ja")) {
                // ja labels the second button a instead of P, while that button still maps to
                // PinYin.
                rbLangAid2.setText("a");
                switch (showMode_LangJA1) {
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
        if (lang2.contains("tw") || lang2.contains("cn") || lang2.contains("ja")) {

            llLangAid2.setVisibility(View.VISIBLE);

            // Each panel holds its own rgpLangAid, so the lookup starts from llLangAid2 to reach
            // the second panel's group rather than the first's.
            RadioGroup rgpLangAid = (RadioGroup) llLangAid2.findViewById(R.id.rgpLangAid);
            RadioButton rbLangAid1 = (RadioButton) rgpLangAid.findViewById(R.id.rbLangAid1);
            RadioButton rbLangAid2 = (RadioButton) rgpLangAid.findViewById(R.id.rbLangAid2);

            rbLangAid1.setVisibility(View.GONE);

            // Same detach, check and reattach order as the first panel, applied to the second
            // panel's group.
            rgpLangAid.setOnCheckedChangeListener(null);
            if (lang2.contains("tw")) {
                rbLangAid2.setText("P");
                rbLangAid1.setVisibility(View.VISIBLE);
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
            } else if (lang2.contains("cn")) {
                rbLangAid2.setText("P");
                switch (showMode_LangCN2) {
                    case PinYin:
                        rgpLangAid.check(R.id.rbLangAid2);
                        break;
                    default:
                        rgpLangAid.check(R.id.rbLangAid3);
                        break;
                }
            } else if (lang2.contains("ja")) {
                rbLangAid2.setText("a");
                switch (showMode_LangJA2) {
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


    /**
     * Callbacks the host implements; each menu action calls one of these, and every call site
     * checks for a null listener first, so with no listener set the actions do nothing beyond
     * their own sounds and view updates.
     */
    public interface OnCardMenuChangeListener {
        public void onCardConfigChange();

        public void onOpenMoreApp();

        public void onOpenCollection();

        public void onGoHome();

        public void onRateUs();
    }

    private OnCardMenuChangeListener onCardMenuChangeListener;

    public void setOnCardMenuChangeListener(OnCardMenuChangeListener onCardMenuChangeListener) {
        this.onCardMenuChangeListener = onCardMenuChangeListener;
    }

    public OnCardMenuChangeListener getOnCardMenuChangeListener() {
        return onCardMenuChangeListener;
    }


    RadioGroup.OnCheckedChangeListener onLangAid1Change;
    RadioGroup.OnCheckedChangeListener onLangAid2Change;

    /**
     * Creates the two radio listeners; it must run before SetLangAid attaches them, otherwise the
     * groups are given null listeners.
     */
    public void PreProcEvent() {
        // Re-reads the first-language path on every change so it follows selections made in the
        // dialog. Button 1 sets Phonetic only for tw, button 2 sets PinYin and button 3 sets None
        // for whichever script the path names; for example with a cn path, checking button 3 sets
        // showMode_LangCN1 to None, saves and notifies the host.
        onLangAid1Change = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                String lang1 = gv.objAppData.getFirstLangPath();
                if (checkedId == R.id.rbLangAid1) {
                    if (lang1.contains("tw")) {
                        showMode_LangTW1 = ShowMode.Phonetic;
                    }
                } else if (checkedId == R.id.rbLangAid2) {
                    if (lang1.contains("tw")) {
                        showMode_LangTW1 = ShowMode.PinYin;
                    } else if (lang1.contains("cn")) {
                        showMode_LangCN1 = ShowMode.PinYin;
                    } else if (lang1.contains("ja")) {
                        showMode_LangJA1 = ShowMode.PinYin;
                    }
                }

                if (checkedId == R.id.rbLangAid3) {
                    if (lang1.contains("tw")) {
                        showMode_LangTW1 = ShowMode.None;
                    } else if (lang1.contains("cn")) {
                        showMode_LangCN1 = ShowMode.None;
                    } else if (lang1.contains("ja")) {
                        showMode_LangJA1 = ShowMode.None;
                    }
                }

                // Writes all six modes, not only the changed one, before the host is told to
                // refresh.
                SaveData();
                if (onCardMenuChangeListener != null) {
                    onCardMenuChangeListener.onCardConfigChange();
                }
            }
        };
        // Mirror of the first listener, reading the second-language path and writing the fields
        // ending in 2.
        onLangAid2Change = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                String lang2 = gv.objAppData.getSecLangPath();
                if (checkedId == R.id.rbLangAid1) {
                    if (lang2.contains("tw")) {
                        showMode_LangTW2 = ShowMode.Phonetic;
                    }
                } else if (checkedId == R.id.rbLangAid2) {
                    if (lang2.contains("tw")) {
                        showMode_LangTW2 = ShowMode.PinYin;
                    } else if (lang2.contains("cn")) {
                        showMode_LangCN2 = ShowMode.PinYin;
                    } else if (lang2.contains("ja")) {
                        showMode_LangJA2 = ShowMode.PinYin;
                    }
                }

                if (checkedId == R.id.rbLangAid3) {
                    if (lang2.contains("tw")) {
                        showMode_LangTW2 = ShowMode.None;
                    } else if (lang2.contains("cn")) {
                        showMode_LangCN2 = ShowMode.None;
                    } else if (lang2.contains("ja")) {
                        showMode_LangJA2 = ShowMode.None;
                    }
                }

                SaveData();
                if (onCardMenuChangeListener != null) {
                    onCardMenuChangeListener.onCardConfigChange();
                }
            }

        };
    }

    /**
     * Needs the rows and buttons found by Init; calling it earlier would dereference null views.
     */
    public void ProcEvent() {

        llFirstLang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps while this slot's dialog is already open.
                if (dlgLang1 != null && dlgLang1.mDialog.isShowing()) {
                    return;
                }
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                dlgLang1 = new PickSpeechLangDialog(getContext(), 1);
                dlgLang1.setOnSpeechLangDialogListener(new PickSpeechLangDialog.OnSpeechLangDialogListener() {

                    @Override
                    public void onLangSelected(int langIndex) {
                        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                        // Stores the picked index as the first language path, relabels the row
                        // from it and refits the label text to the new name.
                        gv.objAppData.setFirstLangPath(langIndex);
                        tvLang1.setText(gv.objAppData.getCardSpeechLangName1(mContext));
                        tvLang1.setSizeToFit();

                        if (onCardMenuChangeListener != null) {
                            onCardMenuChangeListener.onCardConfigChange();
                        }
                    }

                    // The aid panels are rebuilt when the dialog closes rather than on each
                    // selection, so the radio groups match the path in place once the dialog ends.
                    @Override
                    public void onClosed() {
                        SetLangAid();
                    }
                });
                dlgLang1.ShowDialog();

            }
        });

        llSecLang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dlgLang2 != null && dlgLang2.mDialog.isShowing()) {
                    return;
                }
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                dlgLang2 = new PickSpeechLangDialog(getContext(), 2);
                dlgLang2.setOnSpeechLangDialogListener(new PickSpeechLangDialog.OnSpeechLangDialogListener() {

                    @Override
                    public void onLangSelected(int langIndex) {
                        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                        // Index 0 clears the second language
                        if (langIndex == 0) {
                            gv.objAppData.setSecLangPath("");
                            tvLang2.setText(getResources().getString(R.string.PickEmptyLang));
                            tvLang2.setTextColor(getResources().getColor(R.color.DKGRAY));
                            MyTools.SetImageViewToGrayscale(ivLang2);
                        } else {
                            // Indices above 0 are shifted down by one because entry 0 is the empty
                            // choice; for example, picking index 3 stores language index 2.
                            gv.objAppData.setSecLangPath(langIndex - 1);
                            tvLang2.setText(gv.objAppData.getCardSpeechLangName2(mContext));
                            tvLang2.setTextColor(getResources().getColor(R.color.orange));
                            MyTools.SetImageViewToOrg(ivLang2);
                        }
                        tvLang2.setSizeToFit();
                        if (onCardMenuChangeListener != null) {
                            onCardMenuChangeListener.onCardConfigChange();
                        }
                    }

                    @Override
                    public void onClosed() {
                        SetLangAid();
                    }

                });
                dlgLang2.ShowDialog();
            }
        });

        ibtnCollection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onCardMenuChangeListener != null) {
                    onCardMenuChangeListener.onOpenCollection();
                }
            }
        });

        ibtnMoreApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled for 1000 ms so a quick double tap cannot call onOpenMoreApp twice;
                // postDelayed then re-enables it through this view's message queue.
                ibtnMoreApp.setEnabled(false);
                postDelayed(new Runnable() {
                    public void run() {
                        ibtnMoreApp.setEnabled(true);
                    }
                }, 1000);
                if (onCardMenuChangeListener != null) {
                    onCardMenuChangeListener.onOpenMoreApp();
                }
            }
        });


        ibtnGoHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onCardMenuChangeListener != null) {
                    onCardMenuChangeListener.onGoHome();
                }
            }
        });

        ibtnRateUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onCardMenuChangeListener != null) {
                    onCardMenuChangeListener.onRateUs();
                }
            }
        });
    }


    /**
     * Stores each mode as its enum ordinal in the preference file named by the cid string
     * resource, so reordering the ShowMode constants would change what saved values mean. Each put
     * is committed on its own, giving six separate synchronous writes.
     */
    public void SaveData() {
        String _preference_name = mContext.getString(R.string.cid);
        SharedPreferences _preference = mContext.getSharedPreferences(_preference_name, mContext.MODE_PRIVATE);
        _preference.edit().putInt(PREF_CARD_MENU_TW_TEXT_EXTRA1, showMode_LangTW1.ordinal()).commit();
        _preference.edit().putInt(PREF_CARD_MENU_CN_TEXT_EXTRA1, showMode_LangCN1.ordinal()).commit();
        _preference.edit().putInt(PREF_CARD_MENU_JA_TEXT_EXTRA1, showMode_LangJA1.ordinal()).commit();

        _preference.edit().putInt(PREF_CARD_MENU_TW_TEXT_EXTRA, showMode_LangTW2.ordinal()).commit();
        _preference.edit().putInt(PREF_CARD_MENU_CN_TEXT_EXTRA, showMode_LangCN2.ordinal()).commit();
        _preference.edit().putInt(PREF_CARD_MENU_JA_TEXT_EXTRA, showMode_LangJA2.ordinal()).commit();
    }

    /**
     * Reads the six ordinals back into the mode fields by indexing ShowMode.values(); a stored
     * value outside the enum's range would throw ArrayIndexOutOfBoundsException.
     */
    public void RestoreData() {
        String _preference_name = mContext.getString(R.string.cid);
        SharedPreferences _preference = mContext.getSharedPreferences(_preference_name, mContext.MODE_PRIVATE);
        // The TW keys use -1 to mark a missing value and fall back to Phonetic, while the CN and
        // JA reads pass their default ordinal straight to getInt.
        int iValueTW1 = _preference.getInt(PREF_CARD_MENU_TW_TEXT_EXTRA1, -1);
        int iValueTW = _preference.getInt(PREF_CARD_MENU_TW_TEXT_EXTRA, -1);
        if (iValueTW1 == -1) {
            showMode_LangTW1 = ShowMode.Phonetic;
        } else {
            showMode_LangTW1 = ShowMode.values()[iValueTW1];
        }
        if (iValueTW == -1) {
            showMode_LangTW2 = ShowMode.Phonetic;
        } else {
            showMode_LangTW2 = ShowMode.values()[iValueTW];
        }
        showMode_LangCN1 = ShowMode.values()[_preference.getInt(PREF_CARD_MENU_CN_TEXT_EXTRA1, ShowMode.PinYin.ordinal())];
        showMode_LangCN2 = ShowMode.values()[_preference.getInt(PREF_CARD_MENU_CN_TEXT_EXTRA, ShowMode.PinYin.ordinal())];

        // Japanese UI users get no reading aid by default
        ShowMode jaDefaultMode = ShowMode.PinYin;
        // Only the default changes here; a saved JA ordinal still takes precedence.
        if (LangCode.contains("ja")) {
            jaDefaultMode = ShowMode.None;
        }
        showMode_LangJA1 = ShowMode.values()[_preference.getInt(PREF_CARD_MENU_JA_TEXT_EXTRA1, jaDefaultMode.ordinal())];
        showMode_LangJA2 = ShowMode.values()[_preference.getInt(PREF_CARD_MENU_JA_TEXT_EXTRA, jaDefaultMode.ordinal())];
    }

}
