/*
 * Shows one square tile on a level-selection screen, built from the memory_level_item layout.
 * Callers pass a level through setLevelData, which stores it, blanks the number, sets the info
 * text and clears the background and icon animation. setLevelNo reads ItemData, so setLevelData
 * must come first. A locked level shows no number unless the app is in test mode.
 */
package my.card.lib.game.memory;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class Memory_LevelItem extends LinearLayout {
    Context mContext;
    FrameLayout flItem;
    public GlobalVariable gv;
    public LevelDataBase ItemData;

    public Memory_LevelItem(Context context) {
        super(context);
        mContext = context;
        gv = (GlobalVariable)mContext.getApplicationContext();
        Init();
    }

    void Init()
    {
        // The layout is inflated without a parent, so its match-parent layout params have to be
        // set here. It is then added as a child so that findViewById can reach its views.
        flItem = (FrameLayout) View.inflate(mContext, R.layout.memory_level_item,null);
        flItem.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(flItem);
    }

    public void setLevelData(LevelDataBase LvData) {
        ItemData = LvData;
        setLevelNo("");
        setLevelInfo(LvData.LevelInfo);
        setLevelBackground();
    }

    public void setLevelNo(String curLv) {
        // curLv fills the format placeholder of the Memory_LevelItem string; setLevelData passes
        // an empty string.
        String strLvNo = String.format(mContext.getString(R.string.Memory_LevelItem), curLv);
        TextView tvLevelNo = (TextView) findViewById(R.id.tvLevelNo);
        if (gv.objAppData.isTestMode() == false
                && ItemData.getLevelState() == LevelDataBase.LevelState.LOCK) {
            tvLevelNo.setText("");
        } else {
            tvLevelNo.setText(strLvNo);
        }
    }   //end func

    public void setLevelInfo(String strInfo) {
        TextView tvLevelInfo = (TextView) findViewById(R.id.tvLevelInfo);
        tvLevelInfo.setText(strInfo);
    }

    /**
     * 清除關卡背景及關卡icon動畫
     */
    public void setLevelBackground() {
        // Resource 0 removes any background set earlier.
        flItem.setBackgroundResource(0);
        RelativeLayout rlLevelIcon = (RelativeLayout)findViewById(R.id.rlLevelIcon);
        rlLevelIcon.clearAnimation();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are forced to EXACTLY the smaller of the two offered sizes, so 200x300
        // measures as 200x200.
        int minW = MeasureSpec.getSize(widthMeasureSpec);
        int minH = MeasureSpec.getSize(heightMeasureSpec);
        int maxWH = Math.min(minW, minH);
        int wSpec = MeasureSpec.makeMeasureSpec(maxWH, MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(maxWH, MeasureSpec.EXACTLY);

        super.onMeasure(wSpec, hSpec);
    }
}
