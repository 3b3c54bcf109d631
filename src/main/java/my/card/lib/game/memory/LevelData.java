/*
 * Builds one memory-game level from the pipe-delimited record stored for a pack and level index.
 * The record's fields fill in the theme, the grid, the match count, the play flags, the game mode,
 * the score thresholds, the bombs and the preview time. The grid is either loaded from a custom
 * JSON raw resource or filled at random with card types "A" to "C". Bombs ("M") are then written
 * into that grid. Best records are read and written through the application's shared data, keyed
 * by pack and level.
 */
package my.card.lib.game.memory;

import android.content.Context;

import java.util.ArrayList;

import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;

import org.json.JSONArray;
import org.json.JSONObject;

public class LevelData extends LevelDataBase {
	//region 資料庫欄位
	//關卡|卡片主題ID|列*行:可見列|類別種數:每種張數|自動下落式卡片|有發音|遊戲模式|高分提醒|炸彈張數|預覽秒數
	final int xml_LevelNo_Idx = 0;         //關卡
	final int xml_CardThemeID_Idx = 1;     //卡片主題ID
	final int xml_ColumnsRows = 2;         //列*行
	final int xml_MatchsData = 3;          //類別種數:每種張數
	final int xml_FallDown = 4;            //自動下落式卡片
	final int xml_Speech = 5;              //有發音
	final int xml_GameMode = 6;             //遊戲模式
	final int xml_ScoreData = 7;              //高分提醒
	final int xml_BombMatchs = 8;              //炸彈張數
	final int xml_PreviewSec = 9;
	//endregion

	public String EmptyCardFlag = " ";

	GlobalVariable gv;
	String[] aryLevelData;

	public String ColRowInfo    = "";
	public int ThemeIdx     = 0;
	public String ThemeID        = "";
	public int Columns      = 3;
	public int Rows         = 4;
	public int TotalCards   = 0;
	public int TotalBoxs    = 0;

	public int Matchs    = 2;
	public String[] aryCardType;        //每種張數

	public boolean isFallDown = false;
	public boolean isSpeech   = true;
	public GameMode gameMode  = GameMode.Life;
	public Integer[] aryScoreRanger;

	public int LimitSec;        //遊戲限制秒數
	public int BombMatchs   = 0;         //炸彈張數
	public int PreviewSec   = 0;         //前牌秒數

	public int VisibleRows = Rows;        //可見行數
	public String[][] CardTypeXY;         //卡片類別陣列

	LevelState curLevelState = LevelState.LOCK;     //目前關卡狀態

	//region [ 遊戲函數區 ]
	public LevelData(Context context, int packIdx, int levelIdx){
		super(context, packIdx, levelIdx);
		gv = ((GlobalVariable) context.getApplicationContext());
		// Each "|"-separated field sits at the position given by the xml_ index constants above.
		aryLevelData = gv.objAppData.getPackLevelDataArray(packIdx)[LevelIdx].split("\\|");
		LevelNo = LevelIdx + 1;

		ThemeID = aryLevelData[xml_CardThemeID_Idx];

		// For example, "3:2-2-2" gives Matchs 3 and aryCardType ["2","2","2"].
		String[] aryMatchs = aryLevelData[xml_MatchsData].split("\\:");
		Matchs = Integer.parseInt(aryMatchs[0]);
		aryCardType = aryMatchs[1].split("\\-");

		isFallDown = aryLevelData[xml_FallDown].equals("1");// is FallDown?
		isSpeech = aryLevelData[xml_Speech].equals("1");
		// Any mode text ending in "T" selects Time; everything else, including an empty field,
		// selects Life.
		gameMode =aryLevelData[xml_GameMode].endsWith("T") ? GameMode.Time : GameMode.Life;
		aryScoreRanger = MyTools.ConvertStringArrayToIntegerArray(aryLevelData[xml_ScoreData].split("\\-"));
		if (gameMode == GameMode.Time)
		{
			// In Time mode the third score value is the time limit, so that score field needs at
			// least three numbers.
			LimitSec = aryScoreRanger[2];
		}

		//BombMatchs
		if (aryLevelData.length > xml_BombMatchs)
		{
			BombMatchs = Integer.parseInt(aryLevelData[xml_BombMatchs]);
		}
		//PreviewSec
		if (aryLevelData.length > xml_PreviewSec)
		{
			PreviewSec = Integer.parseInt(aryLevelData[xml_PreviewSec]);
		}

		// 解析卡片排列順序字串
		ColRowInfo = aryLevelData[xml_ColumnsRows].trim();
		// For example, "4x5:3" splits into "4x5" and "3", giving 4 columns, 5 rows and 3 visible
		// rows.
		String[]  aryColRows = ColRowInfo.split("\\:");
		if (aryColRows[0].startsWith("C")) {
			// Custom grids take their size from the loaded array, with the column count read from
			// the first row only.
			CardTypeXY = getCustomCardTypeArray(aryColRows[0]);
			Rows = CardTypeXY.length;
			Columns = CardTypeXY[0].length;
			TotalCards = getTotalCards();
		}
		else
		{
			Columns = Integer.parseInt(aryColRows[0].split("x")[0]);
			Rows = Integer.parseInt(aryColRows[0].split("x")[1]);
			TotalCards = Rows * Columns;
			// TotalCards must be set before this call, because getRandCardTypeArray draws exactly
			// TotalCards random values.
			CardTypeXY = getRandCardTypeArray();
		}
		if (aryColRows.length > 1) VisibleRows = Integer.parseInt(aryColRows[1]);
		else VisibleRows = Rows;

		// This has to run after CardTypeXY exists, since GenBomb overwrites cells in it.
		if (BombMatchs > 0) GenBomb();      //放入炸彈
		// Unlike TotalCards, this counts every cell, including empty ones.
		TotalBoxs = Columns * Rows;
	}

	/**
	 * For each card-type slot i (0 to 2 map to "A" to "C"), walks shuffled indices and turns up to
	 * BombMatchs cells of that type into "M". If too few cells match, it converts fewer. An index
	 * maps to a cell through the first row's width: with 4 columns, index 9 gives row 2, column 1.
	 */
	public void GenBomb() {
		if (ColRowInfo.contains("[M]")) return;     //已有設定炸彈

		for (int i = 0; i < aryCardType.length; i++) {
			ArrayList<Integer> listRand = MyTools.GetRandomArrayList(0, TotalCards - 1, TotalCards, null, null);     //亂數

			int c = 0;
			while (c < BombMatchs && !listRand.isEmpty()) {
				int randIdx = listRand.get(0);
				listRand.remove(0);

				int r = randIdx / CardTypeXY[0].length;
				int cc = randIdx % CardTypeXY[0].length;
				String cardType = CardTypeXY[r][cc];
				if (i == 0 && cardType.equals("A")
						|| i == 1 && cardType.equals("B")
						|| i == 2 && cardType.equals("C")
						) {
					CardTypeXY[r][cc] = "M";
					c++;
				}
			}
		}
	}

	public String getThemeID()
	{
		return ThemeID;
	}

	public void setThemeID(String _new)
	{
		ThemeID = _new;
	}

	/**
	 * Counts the cells that are not EmptyCardFlag. Without a grid, it rounds Rows*Columns down to
	 * a multiple of Matchs, which must be nonzero: 3x5=15 with Matchs 2 gives 14.
	 */
	public int getTotalCards()
	{
		int t = 0;
		if (CardTypeXY != null) {
			for(int x=0, rlen = CardTypeXY.length; x<rlen; x++) {
				for(int y=0, clen = CardTypeXY[x].length; y<clen;y++) {
					if (!CardTypeXY[x][y].equals(EmptyCardFlag)) t++;
				}
			}
		}
		else //舊方法
		{
			t = Rows * Columns;
			t -= (t % Matchs);
		}
		return t;
	}

	/**
	 * The modulo picks the type, so Matchs must be 1 to 3. For example, value 7 with Matchs 3
	 * gives 7%3=1, which is "B".
	 */
	public String[][] getRandCardTypeArray()
	{
		String[][]  _Array = new String[Rows][Columns];
		Integer[] arrRandInt = MyTools.GetRandomArray(0, TotalCards - 1, TotalCards, null);
		String[] _strTypes = {"A", "B", "C"};

		//配件陣列
		int arrIdx = 0;
		for(int r=0; r<Rows; r++)
			for(int c=0; c<Columns; c++) {
				// arrRandInt[arrIdx] % Matchs => 控制種類數
				_Array[r][c] = _strTypes[arrRandInt[arrIdx] % Matchs];
				arrIdx++;
			}   //end for c, r
		return _Array;
	}

	/**
	 * 取得自訂關卡資料
	 */
	public String[][] getCustomCardTypeArray(String _CustID) {
		String[][] retArray = null;

		if (_CustID.length() <= 2) return retArray;

		int rawResId = MyTools.getResourceIdByName(ctx, "raw", "level_custom_data_" + _CustID.toLowerCase().substring(0, 2));
		if (rawResId <= 0) return retArray;

		try {
			JSONArray objArray = MyTools.getJsonDataFromRaw(ctx, rawResId);
			for(int i=0; i<objArray.length(); i++) {
				JSONObject objCustData = objArray.getJSONObject(i);
				if (objCustData.getString("id").equals(_CustID)) {
					JSONArray objCardArray = objCustData.getJSONArray("ary");

					retArray = new String[objCardArray.length()][];
					for(int r=0; r<objCardArray.length(); r++) {
						JSONArray objR = objCardArray.getJSONArray(r);
						retArray[r] = new String[objR.length()];
						for(int c=0; c<objR.length(); c++) {
							retArray[r][c]=objR.getString(c);
						}
					}   //end for r
					break;
				}
			}   //end for i

		} catch (Exception e) {
		}
		return retArray;
	}
	//endregion

	//region [ 最佳成績區 ]
	public String getCustBestRec()
	{
		return gv.objAppData.GetCustPackLevelRec(PackID, LevelIdx);
	}

	public void setCustBestRec(String endrec)
	{
		gv.objAppData.SetCustPackLevelRec(PackID, LevelIdx, endrec);
	}
	//endregion

	public enum GameMode
	{
		Life,
		Time
	}
}
