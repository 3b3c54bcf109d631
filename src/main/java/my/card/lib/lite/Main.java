/*
 * Home screen of the lite build, layered on the shared library's Main activity. Init runs in a
 * fixed order: offer to open an installed pro version, place and start the home banner ads, run
 * the base Init, then clear visual-memory progress after a long absence, hook the app bar's load
 * callback, force visual-memory card mode and warn when offline. The menu button builds a MainMenu
 * and prunes its items from flags on the application-wide GlobalVariable. Resume refreshes app bar
 * visibility and may show the rate prompt, and back opens the quit dialog.
 */
package my.card.lib.lite;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;

import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.AD_Manager3;
import my.card.lib.lite.dialog.MainMenu;
import my.card.lib.myappbar.MyAppBar;

public class Main extends my.card.lib.activity.Main {
    public GlobalVariable gv;
    /**
     * Preference key for the epoch-millisecond time of the latest home launch, kept in the
     * preferences file named by gv.CateID.
     */
    static public final String PREF_SAVE_LATEST_DATE = "SaveLatestDate";
    
    /**
     * Days of absence after which visual-memory data is cleared, used when the config has no
     * vm_clear_days value.
     */
    int DefaultClearVMDays = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // gv and the mode-dialog flag are set before super.onCreate, so both are in place before
        // the base class's creation logic runs.
        gv = (GlobalVariable) getApplication();
        isShowModeDialog = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void Init() {
        ProVerDetect();

        gv.objADMgr.AdBannerPlace = AD_Manager3.AD_Banner_Place.Home;
        gv.objADMgr.InitAdmob(this);
        super.Init();
        ProcVMReset();
        // When the app bar reports a successful load, its visibility is applied again from the
        // promo settings, as onResume also does.
        gv.myAppBar.setOnMyAppBarListener(new MyAppBar.OnMyAppBarListener() {

            @Override
            public void onLoadDataSuccess() {
                ProcMyAppBar();

            }
        });
        gv.vm_card.card_mode = VM_Card2.CardMode.VisualMemory;
        if (!MyTools.isInternetConnected(this))
            gv.objPromoMgr.ShowADWarningDialog(getContext());
    }

    @Override
    public void ProcEvent() {
        super.ProcEvent();

        ibtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                final MainMenu mm = new MainMenu(getContext());
                // ProVersion is hidden when this already is the pro build or no pro version
                // exists; Update is hidden unless an update is flagged or the promo settings ask
                // for the button.
                if (isProVersion() || !HasProVersion)
                    mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.ProVersion);

                if (!gv.UpdateFlag
                        && !gv.objPromoMgr.isShowHomeUpdateButton())
                    mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.Update);
                if (gv.objPromoMgr.isPureVer()) {
                    mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.MoreApps);
                    mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.MoreApps2);
                }
                // MoreApps2 is also dropped once the app bar has loaded; Settings and About are
                // removed in every case.
                if (gv.myAppBar != null && gv.myAppBar.LoadSuccessed)
                    mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.MoreApps2);

                mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.Settings);
                mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.About);
                if (!gv.objPromoMgr.isShowHomeMenuRateUsButton())
                    mm.MenuItemsVisibleSet.remove(my.card.lib.dialog.MainMenu.MenuItems.Rate);

                // Disabled while the menu is open so a second tap cannot open another menu;
                // onClosed re-enables it and reloads the screen if the language changed.
                ibtnMenu.setEnabled(false);
                mm.ShowMainMenuDialog();
                mm.setOnDialogEventListener(new my.card.lib.dialog.MainMenu.OnDialogEventListener() {

                    @Override
                    public void onClosed() {
                        ibtnMenu.setEnabled(true);
                        if (mm.isLangChanged)
                            reload();

                    }

                });

            }
        });
    }

    void ProVerDetect() {
        final String ProVerPakName = getString(R.string.ProVerPackageName);

        // An empty package-name resource means no pro version is offered, and a name whose app is
        // not installed also skips the prompt.
        if (ProVerPakName.isEmpty())
            return;

        if (!MyTools.CheckAppExist(this, ProVerPakName))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.InfoTitle2);
        builder.setMessage(R.string.ProVerDetectedMsg);

        // No only dismisses the dialog; Yes plays the button sound and launches the pro app by its
        // package name.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface dialog,
                    int which) {
            }
        });

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface dialog,
                    int which) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                MyTools.RunApp(getContext(), ProVerPakName);
            }

        });

        builder.show();
    }

    void ProcVMReset() {
        try {
            SharedPreferences settings = getSharedPreferences(gv.CateID, MODE_PRIVATE);

            long SaveLatestDateTicks = settings.getLong(PREF_SAVE_LATEST_DATE,
                    0);
            Date tCurDate = new Date();
            long tCurDateTicks = tCurDate.getTime();
            // The current time is stored before the comparison, so the next gap is measured from
            // this launch, not from the last reset; a first launch reads 0 and returns without
            // resetting.
            settings.edit().putLong(PREF_SAVE_LATEST_DATE, tCurDateTicks)
                    .commit();
            if (SaveLatestDateTicks == 0)
                return;

            Date tDate1 = new Date(SaveLatestDateTicks);

            // Example: a saved date 40 days back with the default 30 gives 40 >= 30, so ResetData
            // clears progress, while 29 days keeps it. Any exception here is swallowed and the
            // data is left as it is.
            if (MyTools.GetDaysBetweenTwoDate(tCurDate, tDate1) >= gv.mConfigManager
                    .get(ConfigManager.ConfigKey.vm_clear_days, DefaultClearVMDays))
                gv.vm_card.ResetData();

        } catch (Exception ex) {
        }
    }

    void ProcMyAppBar() {
        if (gv.objPromoMgr.isShowMyAppBar())
            gv.myAppBar.setVisibility(View.VISIBLE);
        else
            gv.myAppBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        ProcMyAppBar();

        // Quiz and Quiz_Type_B set this flag true in their onResume; while it is false the rate
        // prompt check is skipped.
        if (!gv.objPromoMgr.checkAskRatePromo)
            return;
        if (gv.objPromoMgr.isShowAskRatePromoteDialog())
            gv.objPromoMgr.ShowAskRatePromoteDialog(this);

    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // Back does not call super, so leaving goes through the promo manager's quit dialog.
        gv.objPromoMgr.showQuitDialog(this);
    }
    
}
