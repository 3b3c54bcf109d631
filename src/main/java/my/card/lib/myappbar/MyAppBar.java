/*
 * Shows a horizontal bar of app icons built from a downloaded entry list, and supplies list and
 * grid adapters over the same parsed entries. Start() settles the URL fields, creates the click
 * listeners and resets the entry lists; Init() then starts a worker thread that fetches the text,
 * falls back to saved text or a bundled raw resource, and splits it into aryImagesData. The thread
 * posts COMPLETE or FAILED to DataLoadedHandler, whose callback runs SetAppIcon() to build one
 * FrameLayout per entry, sort it into installed, not-installed and new lists, and attach them.
 * isLoading blocks overlapping loads and is cleared by the handler callback or by a failed
 * Start(). The adapters and GetPromoteView methods read the lists filled by SetAppIcon(), so they
 * have nothing to show before a load completes.
 */
package my.card.lib.myappbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

public class MyAppBar extends LinearLayout {

    public Context mContext;
    GlobalVariable gv;

    //Handler
    private final Handler DataLoadedHandler = new Handler(new done());

    //是否依原始順序排列(否則最新ICON排最前方)
    public boolean SortByORG_Flag = true;

    // MyAppBar Path
    public String MyAppBarPath = "";
    public String MyAppBarPath_Bak = "";
    public String MyAppBarPage = "";

    public boolean CheckNewVersion=true;

    public String MoreAppsStr = "";
    private String MyAppBarUrl = "";
    private String MyAppBarUrl_Bak = "";
    /**
     * Each string is one entry whose fields are split on ';'. The code reads index 0 as the
     * package, 1 as the version, 2 and 3 joined as the icon path, 4 and 5 as the two shown texts,
     * 6 as the update message and 9 as MoreAppsStr.
     */
    private String[] aryImagesData;//名稱;版本號;圖片完整路徑;替代icon名稱;Title;Desc
    /**
     * Init() recreates all four lists on each Start(). Each entry that SetAppIcon finishes goes
     * into alObjs_ORG_ALL and into one of the other three, so the sorted adapters' index ranges
     * add up to the same total.
     */
    public ArrayList<FrameLayout> alObjs_ORG_ALL;//所有物件
    public ArrayList<FrameLayout> alObjs_NotExist;//沒安裝的
    public ArrayList<FrameLayout> alObjs_NotExist_New;//沒安裝的最新
    public ArrayList<FrameLayout> alObjs_Exist;//有安裝的

    /**
     * Both listeners are created in ProcEvent() and stay null until Start() runs; SetAppIcon
     * attaches AppIconClick to every icon frame.
     */
    public View.OnClickListener AppIconClick = null;
    public AdapterView.OnItemClickListener AppItemClickListener = null;
    /**
     * Set in SetAppIcon to the frame of this app's own entry; stays null when the list holds no
     * entry for this package.
     */
    private FrameLayout curflImage = null;

    private static final int COMPLETE = 0;// 取得資料完成
    private static final int FAILED = 1; // 取得資料失敗

    /**
     * Both flags are cleared by Init(); only the handler callback sets them. LoadSuccessed gates
     * the GetPromoteView methods.
     */
    public boolean LoadSuccessed = false;
    public boolean LoadFailed = false;
    // Thread狀態檢查
    public boolean isLoading = false;
    int DelayTimeIdx = 7;
    /**
     * The first entry supplies MoreAppsStr only when it has at least MoreAppsStrIdx + 1 fields.
     */
    int MoreAppsStrIdx=9;


    /**
     * Called from the handler callback after the icons are built and attached.
     */
    private OnMyAppBarListener onMyAppBarListener;

    public interface OnMyAppBarListener {
        void onLoadDataSuccess();
    }

    public void setOnMyAppBarListener(OnMyAppBarListener onMyAppBarListener) {
        this.onMyAppBarListener = onMyAppBarListener;
    }

    public MyAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The context must be an Activity whose Application is a GlobalVariable, otherwise the
        // cast throws.
        gv = (GlobalVariable) ((Activity) context).getApplication();
        // Attributes are read with a null namespace. Start() rebuilds both URLs from the path
        // fields, so these values are replaced once it runs.
        MyAppBarUrl = attrs.getAttributeValue(null, "MyAppBarPath") + attrs.getAttributeValue(null, "MyAppBarPage");
        MyAppBarUrl_Bak = attrs.getAttributeValue(null, "MyAppBarPath2") + attrs.getAttributeValue(null, "MyAppBarPage");
    }
    public MyAppBar(Context context,String MyAppBarPath,String MyAppBarPath2) {
        super(context);
        mContext = context;
        gv = (GlobalVariable) ((Activity) context).getApplication();
        // Only the primary URL is set here and MyAppBarUrl_Bak keeps its empty default until
        // Start() rebuilds both.
        MyAppBarUrl = MyAppBarPath+ MyAppBarPath2;

    }
    public MyAppBar(Context context,String MyAppBarPath,String MyAppBarPath2,String MyAppBarPage) {
        super(context);
        mContext = context;
        gv = (GlobalVariable) ((Activity) context).getApplication();
        MyAppBarUrl = MyAppBarPath+ MyAppBarPage;
        MyAppBarUrl_Bak = MyAppBarPath2+ MyAppBarPage;

    }
    public void Start() {
        try {
            //保持single Thread
            if (isLoading) return;
            isLoading = true;
            // Path values set by the caller are kept; only null or empty paths fall back to string
            // resources, while the page name is always re-read.
            if(MyAppBarPath==null|| MyAppBarPath.isEmpty())
                MyAppBarPath = mContext.getString(R.string.MyAppBarPath);
            if(MyAppBarPath_Bak==null|| MyAppBarPath_Bak.isEmpty())
                MyAppBarPath_Bak = mContext.getString(R.string.MyAppBarPath2);
            MyAppBarPage = mContext.getString(R.string.MyAppBarPage);
            MyAppBarUrl = MyAppBarPath + MyAppBarPage;
            MyAppBarUrl_Bak = MyAppBarPath_Bak + MyAppBarPage;
            // When Start() runs on the thread that owns DataLoadedHandler, COMPLETE cannot be
            // handled before this method returns, so AppIconClick already exists when SetAppIcon()
            // attaches it.
            Init();
            ProcEvent();

        } catch (Exception ex) {
            // No load was started, so a later Start() may try again.
            isLoading = false;
        }
    }

    // 處理
    void ProcEvent() {
        AppIconClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //App Icon 點擊
                String appName = "" + (String) v.getTag();
                if(appName.isEmpty()) return ;
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                appName=appName.split("\\;")[0];
                // Tapping this app's own icon only plays the press sound.
                if(appName.equalsIgnoreCase(mContext.getPackageName())) return;
                // 嘗試用包名執行APP,如果執行不了,就導向googleplay
                if(!MyTools.RunApp(mContext,appName))
                    MyTools.GotoPlayMarket(mContext, appName);

            }

        };
        // Adapter rows carry the frame's tag on the row view itself, so forwarding the row view
        // reuses the icon click handling.
        AppItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int position,
                                    long id) {
                AppIconClick.onClick(v);

            }

        };

    }

    // 初始化
    private void Init() {
        // Clearing the flags and lists before the thread starts means adapters built during a load
        // see empty lists rather than the previous load's entries.
        LoadSuccessed = false;
        LoadFailed = false;
        alObjs_NotExist = new ArrayList<FrameLayout>();
        alObjs_Exist = new ArrayList<FrameLayout>();
        alObjs_NotExist_New = new ArrayList<FrameLayout>();
        alObjs_ORG_ALL = new ArrayList<FrameLayout>();
        GetAppData();
    }

    private void GetAppData() {
        // 新進程執行
        new Thread() {
            @Override
            public void run() {
                try {
                    // Start() checks and sets isLoading on the caller's thread, so a second
                    // Start() before this load ends starts no second load.

                    // 取得INI Data
                    //取得網路資料
                    String txt = null;
                    if (MyTools.isInternetConnected(mContext)) {
                        // Tries MyAppBarUrl and then MyAppBarUrl_Bak through MyTools; a non-empty
                        // result is saved under MyAppBarPage so a later offline start can read it
                        // back.
                        txt = MyTools.GetUrlData(MyAppBarUrl,MyAppBarUrl_Bak, "", "/*ini*/");
                        //儲存資料
                        if (txt != null && !txt.isEmpty())
                            MyTools.SaveTextToStorage(mContext, txt, mContext.getString(R.string.MyAppBarSavePath), MyAppBarPage);
                        else {
                            txt = GetDataFromStorage();
                        }
                    } else {
                        txt = GetDataFromStorage();
                    }
                    String linebreak = "\r\n";
                    // Null or an empty text from storage reports a failed load.
                    if (txt == null || txt.isEmpty()) {
                        DataLoadedHandler.sendEmptyMessage(FAILED);
                        return;
                    } else {
                        // For example "H|pkg.a;2.0;dir/;a.png;T;D\r\n" loses its "\r\n", then
                        // every "{0}" becomes the MyAppIconSize string.
                        txt = txt.replace(linebreak, "");
                        txt = txt.replace("{0}", mContext.getString(R.string.MyAppIconSize));
                        boolean error = true;
                        //錯誤偵測
                        try {
                            // The example text splits into ["H", "pkg.a;2.0;dir/;a.png;T;D"], and
                            // the copy below keeps only the second part.
                            String[] itemAry = txt.split("\\|");
                            if (itemAry != null && itemAry.length > 0) {
                                // The first '|' segment is always dropped. Text with no '|' gives
                                // an empty array, which still reports COMPLETE, and SetAppIcon
                                // then attaches nothing.
                                aryImagesData = new String[itemAry.length - 1];
                                System.arraycopy(itemAry, 1, aryImagesData, 0, itemAry.length - 1);
                            }
                        } catch (Exception e) {
                            error = false;
                        }
                        // The flag is true on success; only a thrown exception turns it false,
                        // which reports FAILED.
                        if (error)
                            DataLoadedHandler.sendEmptyMessage(COMPLETE);
                        else
                            DataLoadedHandler.sendEmptyMessage(FAILED);
                    }
                } catch (
                        Exception e
                        ) {
                    // Any other failure also reports FAILED, so the handler clears isLoading and a
                    // later Start() can retry.
                    DataLoadedHandler.sendEmptyMessage(FAILED);

                }
            }
        } .

                start();
    }

    //讀取檔案
    String GetDataFromStorage() {

        // 取得INI Data 讀取檔
        String txt = MyTools.GetTextFromStorage(mContext, mContext.getString(R.string.MyAppBarSavePath), MyAppBarPage);
        //讀不到讀預設檔
        if (txt.isEmpty()) {
            // A page name such as "bar.ini" looks up the raw resource "bar".
            String textFile = MyAppBarPage.split("\\.")[0];
            int id = MyTools.getResourceIdByName(getContext(), "raw", textFile);
            // A resource id of 0 means no such resource, so the empty text is returned and the
            // load reports FAILED.
            if (id > 0)
                txt = MyTools.GetRawFileText(getContext(), id);
        }
        return txt;
    }



    // 檢查是否有新版本
    void CheckNewVersion() {
        // Runs from SetAppIcon on the handler thread, so the dialog is shown from there.
        if (aryImagesData == null || aryImagesData.length <= 0) return;
        for (int i = 0; i < aryImagesData.length; i++) {
            String[] tmpAry;
            tmpAry = aryImagesData[i].split("\\;");
            String appName = tmpAry[0];
            String appVer = tmpAry[1];
            String msg = tmpAry[6];
            // Only the entry whose package equals the running app is compared; other entries are
            // skipped.
            if(appName.equalsIgnoreCase(mContext.getPackageName()))
            {
                //執行中app
                float myVerNo = Float.parseFloat(MyTools.GetAppVerStr(mContext));//目前使用者版本號
                // Versions compare as floats: a listed "2.1" against an installed "2.0" gives 2.1
                // > 2.0 and shows the dialog; equal versions show nothing.
                float liveVerNo = Float.parseFloat(appVer);//最新版本號
                if(liveVerNo>myVerNo)
                {
                    ((GlobalVariable)mContext.getApplicationContext()).UpdateFlag=true;
                    AlertDialog.Builder bBox = new AlertDialog.Builder(mContext);
                    bBox.setTitle(R.string.UpdateTitle);
                    // A blank message leaves one newline before UpdateMsg; any other message gets
                    // a blank line between it and UpdateMsg.
                    bBox.setMessage(msg+(msg.trim().equals("")?"\n":"\n\n") + mContext.getString(R.string.UpdateMsg));


                    // pos
                    bBox.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    // Goto playmarket
                                    MyTools.GotoPlayMarket(mContext);

                                }
                            });
                    // neg
                    bBox.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            });
                    bBox.show();
                }
            }

        }

    }

    // 處理AppAds
    private void SetAppIcon() {
        // The version check needs both a connection and the CheckNewVersion flag, and runs before
        // any icon is built.
        if(MyTools.isInternetConnected(getContext())&&CheckNewVersion)
            CheckNewVersion();
        if (aryImagesData == null || aryImagesData.length <= 0) return;
        for (int i = 0; i < aryImagesData.length; i++) {
            String[] image;
            image = aryImagesData[i].split("\\;");
            String app = image[0];
            String iconName;
            if(i==0)
            {
                // With MoreAppsStrIdx at 9 the first entry needs ten or more fields, otherwise
                // MoreAppsStr keeps its previous value.
                if(image.length>=MoreAppsStrIdx+1)
                {
                    MoreAppsStr=image[MoreAppsStrIdx];
                }
            }
            // Every entry gets a square frame MyAppIconHeight pixels on each side, centered in the
            // bar.
            FrameLayout flImage = new FrameLayout(mContext);
            LinearLayout.LayoutParams param = null;
            Resources res = mContext.getResources();
            int IconHeight = res
                    .getDimensionPixelSize(R.dimen.MyAppIconHeight);
            param = new LinearLayout.LayoutParams(IconHeight, IconHeight);

            param.gravity= Gravity.CENTER;
            flImage.setLayoutParams(param);
            flImage.setOnClickListener(AppIconClick);

            try {
                PackageManager pm = mContext.getPackageManager();
                // getApplicationInfo throws when the package is not installed, which sends the
                // entry to the catch branch; any other exception thrown in this block lands there
                // too.
                ApplicationInfo ai = pm.getApplicationInfo(app,
                        PackageManager.GET_META_DATA);
                LoaderAppIcon appImageView =new LoaderAppIcon(mContext,ai);
                FrameLayout.LayoutParams param2 =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                param2.gravity= Gravity.CENTER;;
                appImageView.setLayoutParams(param);

                // padding 上下左右各+  px
                Resources rTmp =mContext.getResources();
                int cx = rTmp.getDimensionPixelSize(R.dimen.MyAppIconExistPadding);
                appImageView.setPadding(cx, cx,cx,cx);
                flImage.addView(appImageView);
                // The ";Y" suffix marks an installed entry; fields 0 to 5 keep their indexes, so
                // readers of the tag are unaffected.
                flImage.setTag(aryImagesData[i]+";Y");
                // The running app's own icon gets a border and focus so it stands out in the bar.
                if(app.equalsIgnoreCase(mContext.getPackageName()))
                {
                    flImage.setBackgroundResource(R.drawable.curapp_border);
                    flImage.requestFocus();
                    flImage.setFocusable(true);
                    flImage.setFocusableInTouchMode(true);
                    curflImage = new FrameLayout(mContext);
                    curflImage=flImage;
                }
                alObjs_Exist.add(flImage);
            } catch (Exception ex) {
                // The remote icon path is field 2 joined with field 3, for example "dir/" +
                // "a_new.png".
                iconName = image[2]+image[3];
 			    LoaderImageView loaderImg = new LoaderImageView(mContext,iconName, true, true);
                flImage.addView(loaderImg);
                flImage.setTag(aryImagesData[i]+";N");
                FrameLayout.LayoutParams param2 =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                param2.gravity= Gravity.CENTER;;
                loaderImg.setLayoutParams(param2);

                // padding 上下左右各+  px
                Resources rTmp =mContext.getResources();
                int cx = rTmp.getDimensionPixelSize(R.dimen.MyAppIconNotExistPadding);
                loaderImg.setPadding(cx,cx ,cx, cx);

                // Any "new" in field 3, in any case, files the entry under alObjs_NotExist_New, as
                // "a_new.png" does.
                if(image[3].toLowerCase().contains("new")) {
                    //new
                    alObjs_NotExist_New.add(flImage);
                } else
                {
                    alObjs_NotExist.add(flImage);
                }

            }
            alObjs_ORG_ALL.add(flImage);
        }
        //attach to view
        if (alObjs_NotExist.size() > 0 || alObjs_NotExist_New.size() > 0 || alObjs_Exist.size() > 0) {

            LinearLayout llRoot = (LinearLayout) View.inflate(mContext,
                    R.layout.myappbar, null);
            llRoot.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Refresh() calls removeAllViews() before Start(), so a reload replaces this root
            // instead of adding a second bar.
            addView(llRoot);
            LinearLayout llAppBar = (LinearLayout) llRoot
                    .findViewById(R.id.llAppBar);
            // Original order follows the text; otherwise new entries come first, then other
            // uninstalled ones, then installed ones.
            if(SortByORG_Flag)
            {
                for (int j = 0; j < alObjs_ORG_ALL.size(); j++) {
                    llAppBar.addView(alObjs_ORG_ALL.get(j));
                }
            }else
            {
                //新才icon安置最前面
                for (int j = 0; j < alObjs_NotExist_New.size(); j++) {
                    llAppBar.addView(alObjs_NotExist_New.get(j));
                }
                for (int j = 0; j < alObjs_NotExist.size(); j++) {
                    llAppBar.addView(alObjs_NotExist.get(j));
                }

                for (int j = 0; j < alObjs_Exist.size(); j++) {
                    llAppBar.addView(alObjs_Exist.get(j));
                }

            }


            // Delays count from this call: after one second the bar scrolls fully right, after two
            // it returns left, showing icons past the visible edge.
            final HorizontalScrollView hsv = (HorizontalScrollView) llRoot.findViewById(R.id.hsvAppBar);

            this.postDelayed(new Runnable(){
                @Override
                public void run() {
                    // 指定水平捲軸滾到最右邊
                    hsv.fullScroll(View.FOCUS_RIGHT);


                }
            }, 1000);
            this.postDelayed(new Runnable(){
                @Override
                public void run() {
                    // 指定水平捲軸滾到最左邊
                    hsv.fullScroll(View.FOCUS_LEFT);


                }
            }, 2000);
        }

    }

    // 重新整理APP
    public void Refresh() {
        //1.若有看到新,不再loading,即代表已安裝
        //2.若有沒有安裝,要重新檢查
        if (isLoading) return;
        // A new or uninstalled entry that now has a launch intent means it was installed since the
        // last load, so the bar reloads.
        if (alObjs_NotExist_New != null) {
            for (int i = 0; i < alObjs_NotExist_New.size(); i++) {
                String tag = ((String) alObjs_NotExist_New.get(i).getTag());
                String app = tag.split("\\;")[0];
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(
                        app);
                if (intent != null) {
                    //重新loading
                    this.removeAllViews();
                    Start();
                    return;
                }

            }
        }
        if (alObjs_NotExist != null) {
            for (int i = 0; i < alObjs_NotExist.size(); i++) {
                String tag = ((String) alObjs_NotExist.get(i).getTag());
                String app = tag.split("\\;")[0];
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(
                        app);
                if (intent != null) {
                    //重新loading
                    this.removeAllViews();
                    Start();
                    return;
                }

            }
        }
        //看有沒有已安裝,如果沒有也重新Loading
        if (alObjs_Exist != null) {
            for (int i = 0; i < alObjs_Exist.size(); i++) {
                String tag = ((String) alObjs_Exist.get(i).getTag());
                String app = tag.split("\\;")[0];
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(
                        app);
                if (intent == null) {
                    //重新loading
                    this.removeAllViews();
                    Start();
                    return;
                }

            }
        }
    }

    public ListView GetPromoteView() {
        // Returns null until a load has completed, so callers must check the result.
        if (!LoadSuccessed) return null;
        ListView lv = new ListView(this.mContext);
        lv.setBackgroundColor(Color.WHITE);
        lv.setCacheColorHint(Color.TRANSPARENT);
        // Lists uninstalled entries only, new ones first.
        SelectMyApps_NotExist_Adapter adapter = new SelectMyApps_NotExist_Adapter(lv);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(AppItemClickListener);
        return lv;
    }

    public ListView GetPromoteView2() {
        if (!LoadSuccessed) return null;
        ListView lv = new ListView(this.mContext);
        lv.setCacheColorHint(Color.TRANSPARENT);
        // Lists every entry in the bar's ordering.
        SelectMyApps_All_Adapter adapter = new SelectMyApps_All_Adapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(AppItemClickListener);
        return lv;
    }

    public ListView GetPromoteView3(int count) {
        if (!LoadSuccessed) return null;
        ListView lv = new ListView(this.mContext);
        lv.setCacheColorHint(Color.TRANSPARENT);
        // Lists at most count uninstalled entries and uses its own click handling because its rows
        // carry no tag.
        SelectPromoteApps_Adapter adapter = new SelectPromoteApps_Adapter(count);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int position,
                                    long id) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                String tag = "";
                // The row's app, as SelectPromoteApps_Adapter shows it from alObjs_NotExist.
                if (position < alObjs_NotExist.size()) {
                    tag = (String) alObjs_NotExist.get(position).getTag();
                }
                if (tag.equals("")) return;
                String app = tag.split("\\;")[0];
                String marketPath = "market://details?id="
                        + app;
                // When the app cannot be run, the store page is opened through a market URI built
                // from the package.
                if(!MyTools.RunApp(mContext,app)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(marketPath));
                    mContext.startActivity(intent);
                }
            }

        });
        return lv;
    }

    public MyPromoteApps_GridViewAdapter GetMyPromoteAppsGridViewAdapter(Context context,boolean isOnlyShowNotExist) {
        // The adapter reads gv.myAppBar's lists, so it reflects the bar stored in the application
        // object.
        return new MyPromoteApps_GridViewAdapter(context,isOnlyShowNotExist);
    }

    public void ResetMyAppBarPage(Context context) {
        // Only the page name is reset; the URLs are rebuilt on the next Start().
        MyAppBarPage = context.getString(R.string.MyAppBarPage);
    }


    /**
     * Adapts the entries into promote_item rows with the icon copy and the two texts from the tag.
     */
    public class SelectMyApps_All_Adapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout flImage = null;
            if (convertView == null) {
                convertView = View
                        .inflate(mContext, R.layout.promote_item, null);
            }

            TextView tvNo = (TextView) convertView.findViewById(R.id.tvNo);

            LinearLayout llIcon = (LinearLayout) convertView.findViewById(R.id.llIcon);
            TextView tvAppName=(TextView) convertView.findViewById(R.id.tvAppName);
            TextView tvObjectName2=(TextView) convertView.findViewById(R.id.tvObjectName2);
            ImageView ivAction=(ImageView) convertView.findViewById(R.id.ivAction);

            if(SortByORG_Flag)
            {
                // Original order reads gv.myAppBar's list rather than this instance's, while the
                // other branch reads this instance.
                if (gv.myAppBar.alObjs_ORG_ALL != null) {
                    flImage = gv.myAppBar.alObjs_ORG_ALL.get(position);
                }
            }else {
                if (alObjs_NotExist_New != null && position < alObjs_NotExist_New.size())
                    flImage = alObjs_NotExist_New.get(position);
                else if (alObjs_NotExist != null && position < alObjs_NotExist_New.size() + alObjs_NotExist.size()) {
                    flImage = alObjs_NotExist.get(position - alObjs_NotExist_New.size());
                } else if (alObjs_Exist != null && position < alObjs_NotExist_New.size() + alObjs_NotExist.size() + alObjs_Exist.size()) {
                    flImage = alObjs_Exist.get(position - alObjs_NotExist_New.size() - alObjs_NotExist.size());
                }
            }

            if (flImage == null) return convertView;

            tvNo.setText("");

            //移除先前的物件
            llIcon.removeAllViewsInLayout();
            // The frame's first child is copied, because a view already attached to the bar cannot
            // be added to a row as well.
            if (flImage.getChildAt(0) instanceof LoaderAppIcon) {
                FrameLayout cloneFrameLayout = null;
                cloneFrameLayout = ((LoaderAppIcon) flImage.getChildAt(0)).CloneView(true);
                if (cloneFrameLayout != null)
                    llIcon.addView(cloneFrameLayout );
            } else if (flImage.getChildAt(0) instanceof LoaderImageView) {
                FrameLayout cloneFrameLayout = null;
                cloneFrameLayout = ((LoaderImageView) flImage.getChildAt(0)).CloneView();
                if (cloneFrameLayout != null)
                {
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
                    params2.gravity= Gravity.CENTER;;
                    cloneFrameLayout.setLayoutParams(params2);
                    llIcon.addView(cloneFrameLayout );
                }
            }

            String tag=(String)flImage .getTag();
            String[] ary=tag.split("\\;");
            // Fields 4 and 5 of the tag are the row's two texts.
            tvAppName.setText(ary[4]);
            tvObjectName2.setText(ary[5]);
            // The row view carries the frame's tag so AppItemClickListener can pass it to the icon
            // click code.
            convertView.setTag(tag);

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            int count=0;
            if(SortByORG_Flag)
                count=gv .myAppBar.alObjs_ORG_ALL.size();
            else
                count=alObjs_NotExist_New.size()+alObjs_NotExist.size()+alObjs_Exist.size();
            return count ;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Adapts the uninstalled entries into promote_item_4 rows, capped at the count given to the
     * constructor.
     */
    public class SelectPromoteApps_Adapter extends BaseAdapter {
        int TotalCount;
        public SelectPromoteApps_Adapter(int count)
        {
            TotalCount=count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout flImage = null;
            if (convertView == null) {
                convertView = View
                        .inflate(mContext, R.layout.promote_item_4, null);
            }


            LinearLayout llIcon = (LinearLayout) convertView.findViewById(R.id.llIcon);
            TextView tvAppName=(TextView) convertView.findViewById(R.id.tvAppName);
            TextView tvAppDesc=(TextView) convertView.findViewById(R.id.tvAppDesc);
            ImageView ivAction=(ImageView) convertView.findViewById(R.id.ivAction);


            if ( alObjs_NotExist != null && position < alObjs_NotExist.size()) {
                flImage = alObjs_NotExist.get(position);
            }

            if (flImage == null) return convertView;

            //移除先前的物件
            llIcon.removeAllViewsInLayout();

            // Uninstalled entries are built in SetAppIcon's catch branch, where the first child is
            // a LoaderImageView.
            if (flImage .getChildAt(0) instanceof LoaderImageView) {
                FrameLayout cloneFrameLayout = null;
                cloneFrameLayout = ((LoaderImageView) flImage.getChildAt(0)).CloneView();
                if (cloneFrameLayout != null)
                {
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
                    param.gravity= Gravity.CENTER;;
                    cloneFrameLayout.setLayoutParams(param);
                    llIcon.addView(cloneFrameLayout );
                }
            }

            String tag=(String)flImage .getTag();
            String[] ary=tag.split("\\;");
            tvAppName.setText(ary[4]);
            tvAppDesc.setText(ary[5]);

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // With count 5 and three uninstalled entries the list shows 3 rows; with count 2 it
            // shows 2.
            return Math.min(TotalCount, alObjs_NotExist.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
    /**
     * Adapts new and then other uninstalled entries into promote_item rows showing the already
     * loaded bitmap.
     */
    public class SelectMyApps_NotExist_Adapter extends BaseAdapter {

        public SelectMyApps_NotExist_Adapter(ListView lv)
        {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout flImage = null;
            // 每次重新建立,避免重用已被清空的項目
            convertView = View
                    .inflate(mContext, R.layout.promote_item, null);

            TextView tvNo = (TextView) convertView.findViewById(R.id.tvNo);
            ImageView ivObject=(ImageView) convertView.findViewById(R.id.ivObject);
            TextView tvAppName=(TextView) convertView.findViewById(R.id.tvAppName);
            TextView tvObjectName2=(TextView) convertView.findViewById(R.id.tvObjectName2);


            if (alObjs_NotExist_New != null && position < alObjs_NotExist_New.size()) {
                flImage = alObjs_NotExist_New.get(position);
            }
            else  if (alObjs_NotExist != null && position < alObjs_NotExist_New.size()+ alObjs_NotExist.size()) {
                flImage = alObjs_NotExist.get(position-alObjs_NotExist_New.size());
            }
            if (flImage == null) return convertView;

            tvNo.setText("");

            // The cast holds because both lists hold only frames built in SetAppIcon's catch
            // branch.
            LoaderImageView clone = (LoaderImageView) flImage.getChildAt(0);
            // Until the remote image has a bitmap the row's children are removed, so the row shows
            // empty.
            if(clone.mBitmap!=null) {
                ivObject.setImageBitmap(clone.mBitmap);
                String tag=(String)flImage .getTag();
                String[] ary=tag.split("\\;");
                tvAppName.setText(ary[4]);
                tvObjectName2.setText(ary[5]);
                convertView.setTag(tag); //pkg;ver;url;iconno
            }else
                ((LinearLayout) convertView).removeAllViewsInLayout();


            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // Counts the same two lists that getView indexes, new entries first.
            return alObjs_NotExist_New.size()+alObjs_NotExist.size() ;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }


    // 資料載入_Handler
    private class done implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case COMPLETE:
                        // Icons are built before LoadSuccessed is set, so the GetPromoteView
                        // methods only see filled lists.
                        SetAppIcon();
                        LoadSuccessed = true;
                        // isLoading is reset after SetAppIcon returns; if it throws, the catch
                        // resets it and marks the load failed.
                        isLoading = false;
                        if (onMyAppBarListener != null)
                            onMyAppBarListener.onLoadDataSuccess();
                        break;
                    case FAILED:
                        isLoading = false;
                        LoadFailed = true;
                        break;

                }
                return true;
            } catch (
                    Exception ex
                    ) {
                // A failure while building icons is reported like a failed fetch, so isLoading is
                // cleared and Start() may retry.
                isLoading = false;
                LoadFailed = true;
                return true;
            }
        }
    }


/**
 * Adapts the entries into promote_item_6 grid cells inside a CardView. As an inner class it shares
 * the outer SortByORG_Flag and gv, and reads its lists from gv.myAppBar.
 */
public class MyPromoteApps_GridViewAdapter extends BaseAdapter {
    boolean isOnlyShowNotExist;
    Context mContext ;
    public MyPromoteApps_GridViewAdapter(Context context,boolean onlyShowNotExist)
    {
        this.mContext=context;
        isOnlyShowNotExist=onlyShowNotExist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout flImage = null;
        if (convertView == null) {
            convertView = View
                    .inflate(mContext, R.layout.promote_item_6, null);
        }

        try {
            CardView cvAppIcon=(CardView) convertView.findViewById(R.id.cvAppIcon);
            cvAppIcon.removeAllViews();
            ImageView ivAction=(ImageView) convertView.findViewById(R.id.ivAction);
            ivAction.setVisibility(View.INVISIBLE);

            // Original order applies only when installed apps are shown; the only-uninstalled mode
            // always uses the new-first ordering.
            if(!isOnlyShowNotExist&&SortByORG_Flag)
            {
                if (gv.myAppBar.alObjs_ORG_ALL != null) {
                    flImage = gv.myAppBar.alObjs_ORG_ALL.get(position);
                }
            }else{
                if (gv.myAppBar.alObjs_NotExist_New != null && position < gv.myAppBar.alObjs_NotExist_New.size())
                    flImage = gv.myAppBar.alObjs_NotExist_New.get(position);
                else if (gv.myAppBar.alObjs_NotExist != null && position < gv.myAppBar.alObjs_NotExist_New.size() + gv.myAppBar.alObjs_NotExist.size()) {
                    flImage = gv.myAppBar.alObjs_NotExist.get(position - gv.myAppBar.alObjs_NotExist_New.size());
                } else if (!isOnlyShowNotExist&&gv.myAppBar.alObjs_Exist != null && position < gv.myAppBar.alObjs_NotExist_New.size() + gv.myAppBar.alObjs_NotExist.size() + gv.myAppBar.alObjs_Exist.size()) {
                    flImage = gv.myAppBar.alObjs_Exist.get(position - gv.myAppBar.alObjs_NotExist_New.size() - gv.myAppBar.alObjs_NotExist.size());
                }
            }
            TextView tvAppName=(TextView) convertView.findViewById(R.id.tvAppName);
            tvAppName.setText("");

            if (flImage == null) return convertView;
            FrameLayout. LayoutParams param = new FrameLayout. LayoutParams (
                    ViewGroup. LayoutParams. MATCH_PARENT,
                    ViewGroup. LayoutParams. MATCH_PARENT);
            param.gravity = Gravity.TOP|Gravity.CENTER;

            if (flImage.getChildAt(0) instanceof LoaderAppIcon) {
                // The action image shows only for installed apps, whose first child is a
                // LoaderAppIcon.
                ivAction.setVisibility(View.VISIBLE);
                FrameLayout cloneFrameLayout = null;
                cloneFrameLayout = ((LoaderAppIcon) flImage.getChildAt(0)).CloneView(true);
                // The negative padding lets the icon copy spread 5 pixels past each edge of the
                // card.
                cloneFrameLayout.setPadding(-5, -5, -5, -5);
                if (cloneFrameLayout != null) {
                    cloneFrameLayout.setLayoutParams(param);
                    cvAppIcon.addView(cloneFrameLayout);
                }
            } else if (flImage.getChildAt(0) instanceof LoaderImageView) {
                FrameLayout cloneFrameLayout = null;
                cloneFrameLayout = ((LoaderImageView) flImage.getChildAt(0)).CloneView();
                if (cloneFrameLayout != null) {
                    cloneFrameLayout.setPadding(-5, -5, -5, -5);
                    cloneFrameLayout.setLayoutParams(param);
                    cvAppIcon.addView(cloneFrameLayout);
                }
            }
            String tag = (String) flImage.getTag();
            String[] ary = tag.split("\\;");
            tvAppName.setText(ary[4]);

            convertView.setTag(tag); //pkg;ver;url;iconno
        }
        catch(Exception ex) {
            // A failure leaves the cell as far as it was filled, and the cell is still returned.
            ex.printStackTrace();
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public int getCount() {
        int count=0;
        // For example 2 new, 3 uninstalled and 4 installed entries give 9 cells, or 5 when only
        // uninstalled apps are shown.
        if(!isOnlyShowNotExist&&SortByORG_Flag)
            count=gv .myAppBar.alObjs_ORG_ALL.size();
        else
            count=gv.myAppBar.alObjs_NotExist_New.size() + gv.myAppBar.alObjs_NotExist.size()+(isOnlyShowNotExist?0: gv.myAppBar.alObjs_Exist.size());
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
}
