/*
 * Wraps Firebase Analytics in a lazily created static instance that lives for the process. Every
 * logging call first asks isFGAEnabled and then swallows any exception from Firebase. Logging is
 * on only when the app is not the pure version, not the pro version, the fga_enabled config is
 * true and objFGA exists. If getInstance throws in the constructor, objFGA stays null and all
 * logging becomes a no-op.
 */
package my.card.lib.lite.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyTools;

public class FGA_Helper {
    static FGA_Helper mFGA_Helper=null;
    public FirebaseAnalytics objFGA;
    GlobalVariable gv;
    Context ctx;
    public FGA_Helper(Context ctx){
        try {
            this.ctx=ctx;
            gv = ((GlobalVariable) ctx.getApplicationContext());
            objFGA = FirebaseAnalytics.getInstance(this.ctx);
        }catch (Exception e){

        }
    }
    /**
     * The first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static FGA_Helper getInstance(Context ctx){
        if(mFGA_Helper==null)
            mFGA_Helper=new FGA_Helper(ctx);
        return mFGA_Helper;
    }

    public void logEvent_SELECT_CONTENT(String item_id,String item_name,String content_type){
        if(isFGAEnabled()) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, content_type);
                objFGA.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }catch (Exception e){}
        }
    }

    public void logEvent_CUSTOM(String eventName,Bundle bundle){
        if(isFGAEnabled()) {
            try {
                objFGA.logEvent(eventName, bundle);
            }catch (Exception e){}
        }
    }
    public void setCurrentScreen(final Activity activity,String screenName,String screenClassOverride){
        if(isFGAEnabled()) {
            try {
                objFGA.setCurrentScreen(activity, screenName, screenClassOverride);

            }catch (Exception e){}
        }
    }


    /**
     * Evaluated on every call, so config or purchase changes take effect without rebuilding the
     * helper.
     */
    public boolean isFGAEnabled(){
        return !gv.objPromoMgr.isPureVer()&&
                !MyTools.isProVersion(ctx)&&
                cfg_FGAFunEnabled()&&objFGA!=null;
    }
    public boolean cfg_FGAFunEnabled(){
        // A missing config key counts as disabled.
        return  gv.mConfigManager.get(ConfigManager.ConfigKey.fga_enabled,false);
    }
}
