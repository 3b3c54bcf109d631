package my.card.lib.game.memory;

import android.content.Context;

import my.card.lib.app.GlobalVariable;

/**
 * A level of a memory-game pack: where it stands and whether it can be played. A level is open
 * when it is the first of its pack or the level before it has a record.
 */
public class LevelDataBase {
    public enum LevelState {
        LOCK, PLAY
    }

    public Context ctx;
    public int PackIdx;
    public String PackID;
    public int LevelIdx;
    public int LevelNo;
    public String LevelInfo = "";
    LevelState levelState;

    public LevelDataBase(Context ctx, int packIdx, int levelIdx) {
        this.ctx = ctx;
        PackIdx = packIdx;
        LevelIdx = levelIdx;
        // LevelNo counts from 1, while LevelIdx counts from 0.
        LevelNo = levelIdx + 1;
        PackID = ((GlobalVariable) ctx.getApplicationContext()).objAppData.getPackID(packIdx);
    }

    public LevelState getLevelState() {
        // A state given through setLevelState wins over the record check; while it is null the
        // check runs on every call.
        if (levelState != null) return levelState;
        GlobalVariable gv = (GlobalVariable) ctx.getApplicationContext();
        // Level 0 always plays. Level n opens once level n-1 of the same pack has a non-empty
        // record.
        if (LevelIdx == 0 || !gv.objAppData.GetCustPackLevelRec(PackID, LevelIdx - 1).isEmpty())
            return LevelState.PLAY;
        return LevelState.LOCK;
    }

    public void setLevelState(LevelState state) {
        levelState = state;
    }
}
