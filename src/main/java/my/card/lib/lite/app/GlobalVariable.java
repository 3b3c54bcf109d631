package my.card.lib.lite.app;

import android.content.Context;

import my.card.lib.lite.common.AD_Manager3;
import my.card.lib.lite.common.Promo_Manager;

/**
 * Application subclass that holds the lite managers; other classes reach them by casting the
 * application context.
 */
public class GlobalVariable extends my.card.lib.app.GlobalVariable {

    public AD_Manager3 objADMgr;
    public AppData objAppData;
    public Promo_Manager objPromoMgr;
    public FGA_Helper myFGA;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // Order matters: Promo_Manager and FGA_Helper read these fields through gv, so AppData and
        // the ad manager are built first.
        super.onCreate();

        objAppData=new AppData(this);
        // The base fields hold the same objects, so library code reading them through the base
        // type finds the lite ones.
        super.objAppData=objAppData;
        objADMgr=new AD_Manager3(this);
        objPromoMgr=Promo_Manager.getInstance(this);
        super.objPromoMgr=objPromoMgr;
        myFGA=FGA_Helper.getInstance(this);
    }
}
