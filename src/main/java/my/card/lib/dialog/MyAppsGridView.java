package my.card.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;

/**
 * The "more apps" dialog: a grid of the publisher's apps from the app bar's feed, built as the
 * quit dialog builds its grid; a tap launches an installed app or opens its store page.
 */
public class MyAppsGridView {
    Context mContext;
    GlobalVariable gv;
    public Dialog mDialog;

    public MyAppsGridView(Context context) {
        mContext = context;
        gv = (GlobalVariable) context.getApplicationContext();
    }

    /** isLangChanged: the UI language was just switched, so it is applied before building. */
    public void ShowDialog(boolean isLangChanged) {
        // Runs before the layout is set, so the dialog's texts come out in the new language.
        if (isLangChanged) LangLib.LanguageInit(mContext);
        mDialog = new Dialog(mContext, R.style.NoTitleDialog);
        mDialog.setContentView(R.layout.promote_card_3);
        ((ProgressBar) mDialog.findViewById(R.id.loadingBar)).setVisibility(View.GONE);
        GridView gview = (GridView) mDialog.findViewById(R.id.gvMyApps);
        // Four columns on extra-large screens; other sizes keep the column count from the layout.
        if (MyTools.GetScreenSize(mContext).equals("xlarge")) gview.setNumColumns(4);
        gview.setAdapter(gv.myAppBar.GetMyPromoteAppsGridViewAdapter(mContext, false));
        gview.setOnItemClickListener(gv.myAppBar.AppItemClickListener);
        ImageView ibClose = (ImageView) mDialog.findViewById(R.id.ibClose);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }
}
