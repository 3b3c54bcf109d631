/*
 * Shows the user's score next to a coin image, with the score text drawn in a font loaded from the
 * app's assets. Init inflates the layout, looks up the two views, sets the font, fills the text
 * through Refresh and hides the whole view when the score manager reports the score feature
 * disabled. Refresh can be called again to show a new score, and ProcEvent routes taps on either
 * child to a single OnScoreInfoListener.
 */
package my.card.lib.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

public class Game_ScoreInfo extends LinearLayout {
    public GlobalVariable gv;
    Context mContext;
    Typeface font;

    ImageView ivCoin;
    TextView tvScore;

    public Game_ScoreInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        Init();
    }

    public Game_ScoreInfo(Context context) {
        super(context);
        mContext = context;
        Init();
    }

    void Init() {

        gv = (GlobalVariable) mContext.getApplicationContext();

        LinearLayout player = (LinearLayout) View.inflate(mContext,
                R.layout.game_score_info, null);
        player.setLayoutParams(new LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
        addView(player);

        ivCoin = (ImageView) player.findViewById(R.id.ivCoin);
        tvScore = (TextView) player.findViewById(R.id.tvScore);

        // The font file is loaded again from assets each time an instance runs Init.
        font = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/sunday_comics.otf");
        tvScore.setTypeface(font);

        Refresh();

        if (!gv.objAppData.mScoreManager.isScoreFunEnabled())
            setVisibility(View.GONE);
    }

    void ProcEvent() {
        // One listener is shared by the coin image and the score text, and it does nothing until
        // setOnScoreInfoListener supplies a listener.
        OnClickListener OCL = new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (onScoreInfoListener != null) {
                    onScoreInfoListener.onClick();
                }
            }
        };

        ivCoin.setOnClickListener(OCL);
        tvScore.setOnClickListener(OCL);
    }

    public void setOnScoreInfoListener(
            OnScoreInfoListener onScoreInfoListener) {
        this.onScoreInfoListener = onScoreInfoListener;
    }

    public interface OnScoreInfoListener {
        public void onClick();
    }

    private OnScoreInfoListener onScoreInfoListener;

    public void Refresh() {
        int userScore = gv.objAppData.mScoreManager
                .getUserScore();

        tvScore.setText("" + userScore);
    }
}
