/*
 * Keeps a card app's data and settings in one place. It reads card records and other lists from
 * Android resource arrays and stores user settings, counters and level records in gv.myDB. A card
 * record is a pipe-separated string. Field 0 is the name and field 1 holds comma-separated codes.
 * Each language's text sits at the field index that SpeechLangPos gives for that language's
 * position in SpeechLangPaths. The constructor must run before any other call, because it sets the
 * static ctx and gv that every method reads. The caches are static, so all instances share them.
 * Pack records for the memory game need MemoryGameInit before they are read or written.
 */
package my.card.lib.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import my.card.lib.R;
import my.card.lib.common.DimensionConverter;
import my.card.lib.common.MyTools;
import my.card.lib.common.VM_Card2;
import my.card.lib.game.ScoreManager;
import my.card.lib.game.memory.LevelData;
import my.card.lib.game.memory.LevelDataBase;

/*
 * All Application Data Control Center.
 * */
public class AppData {
    /**
     * Folder under "<CateID>/images/" used for card pictures by getCardBitmap(pos) and
     * getCardBitmap(name); it is static, so changing it affects every instance.
     */
    public static String CardImagePath = "cards_a";
    /**
     * Non-VisualMemory modes save their position under this key; VisualMemory uses
     * "CurrentCardIndex_VM", so the two positions never overwrite each other.
     */
    public static final String PREF_CURRCARDINDEX = "CurrentCardIndex";//Saved Data Key: MyDB 儲存目前 pos 的序號
    public ScoreManager mScoreManager;//Memory Game
    /**
     * Both gv and ctx are static and are replaced by every constructor call, so all instances use
     * the context from the most recent construction.
     */
    public static GlobalVariable gv;
    public static Context ctx;
    /**
     * Shared cache of the current card records: filled lazily by GetDataArray and replaced
     * directly by SetDataArray.
     */
    static String[] aryCardsData;
    /**
     * Only SetData2Array assigns this; GetData2Array reads it but never stores what it loads from
     * resources.
     */
    static String[] aryCardsData2;
    /**
     * Optional names indexed by card position; when present they override field 0 of the record in
     * getCardName.
     */
    public static String[] aryCardNameMap;
    public static boolean isFirstLangSelectable = true;
    /**
     * Maps each pack ID to a list holding one record string per level; built by
     * InitCustLevelRecData and persisted per pack by saveCustLevelRecData.
     */
    public static HashMap<String, ArrayList<String>> hmCustPackLevelRec;//自定義關卡完成記錄
    public String[] aryCustomPackDatas;//自定義關卡 Pack 的清單
    public String[] aryCustomPackIDs;//自定義關卡 ID 的清單
    /**
     * Level counts indexed by the same pack position as aryCustomPackIDs; loaded on the first
     * getPackTotalLevels call.
     */
    int[] aryCustomPackLevels;
    public static ArrayList<String> alPurchaseSku;
    /**
     * Kana-to-romaji lookup built once per instance from R.array.ja_pinyin_map on first use.
     */
    Hashtable htJaPinyinMap;
    /**
     * Entry i is the field index, within a card record, of the text for language i of
     * SpeechLangPaths.
     */
    int[] arySpeechLangPos;

    public enum MyActivitys {
        Main, Card, Puzzle, Quiz, Coll
    }

    /**
     * Chooses between the first-language and second-language text in getPureCardText(CardTextPos,
     * ...).
     */
    public enum CardTextPos {
        Text1, Text2
    }

    public AppData(Context context) {
        // Stored before the cast because every later method reads ctx; the cast throws
        // ClassCastException if the application object is not a GlobalVariable.
        ctx = context;
        gv = (GlobalVariable) ctx.getApplicationContext();
    }


    /**
     * 將日文假名轉換羅馬拼音
     */
    public String GetJaEnString(String kana) {
        // Emits one space-separated token per input kana, so the output has as many tokens as the
        // input has characters. When a kana is merged into its neighbour, its token becomes "-".
        // regPinYin is the text built so far, lastJaPinyin is the token for the current kana, and
        // preCodedRoman is the previous kana character.
        String regPinYin = "";
        String preCodedRoman = "";
        String lastJaPinyin = "";
        for (int i = 0; i < kana.length(); i++) {
            String codedRoman = GetJaPinYin(kana.substring(i, i + 1));
            String codedRomanNxt = "";
            if (i < kana.length() - 1) {
                codedRomanNxt = kana.substring(i + 1, i + 2);
            }
            //小寫 ァ, ィ, ゥ, ェ, ォ
            if (("ァィゥェォ").contains(kana.substring(i, i + 1))) { //smallFollow
                // A one-letter previous token gets "~" appended. With a longer previous token, its
                // last letter is dropped instead, so the small vowel's own romaji, appended next
                // after a space, supplies the vowel.
                if (lastJaPinyin.length() == 1) { //前字元=1字元
                    regPinYin = regPinYin + "~";
                } else { //前2字元
                    regPinYin = regPinYin.substring(0, regPinYin.length() - 1);
                }
                lastJaPinyin = codedRoman;
            } else if (kana.substring(i, i + 1).equals("ー")) { //長音
                Hashtable hmVowel = new Hashtable();
                hmVowel.put("a", "ā");
                hmVowel.put("i", "ī");
                hmVowel.put("u", "ū");
                hmVowel.put("e", "ē");
                hmVowel.put("o", "ō");
                // Uses the final letter of the previous token; with none ("ー" first or after
                // another "ー") nothing is changed.
                String aryRX = lastJaPinyin.isEmpty() ? "" : lastJaPinyin.substring(lastJaPinyin.length() - 1, lastJaPinyin.length());
                if (hmVowel.containsKey(aryRX)) {
                    regPinYin = regPinYin.substring(0, regPinYin.length() - 1) + hmVowel.get(aryRX);
                }
                lastJaPinyin = "";
            } else if (("ッっ").contains(kana.substring(i, i + 1))) {//促音
                codedRoman = GetJaPinYin(codedRomanNxt);
                //取下一個假名拼音的第一個字母
                lastJaPinyin = codedRoman.isEmpty() ? "" : codedRoman.substring(0, 1);
            } else if (("ゃゅょャュョ").contains(kana.substring(i, i + 1))) {//拗音
                String preMinPinyin = GetJaPinYin(kana.substring(i, i + 1));
                regPinYin = regPinYin.substring(0, regPinYin.length() - 1);
                if (lastJaPinyin.contains("sh") || lastJaPinyin.contains("ch") || lastJaPinyin.contains("j")) {
                    preMinPinyin = preMinPinyin.replace("y", "");
                }
                lastJaPinyin = preMinPinyin;
            } else if (!lastJaPinyin.isEmpty() && codedRoman.length() == 1 && "aeiou".contains(codedRoman) && !("ァィゥェォ").contains(preCodedRoman)) { //前字元 != "",2=長音+後1字元
                String aryRX = lastJaPinyin.substring(lastJaPinyin.length() - 1, lastJaPinyin.length());//取最後一碼母音
                if (codedRoman.equals(aryRX) || (aryRX.equals("e") && codedRoman.equals("i")) || (aryRX.equals("o") && codedRoman.equals("u"))) {
                    Hashtable hmVowel = new Hashtable();
                    hmVowel.put("a", "ā");
                    hmVowel.put("i", "ī");
                    hmVowel.put("u", "ū");
                    hmVowel.put("e", "ē");
                    hmVowel.put("o", "ō");
                    if (hmVowel.containsKey(aryRX)) {
                        regPinYin = regPinYin.substring(0, regPinYin.length() - 1) + hmVowel.get(aryRX);
                    }
                    lastJaPinyin = "";
                } else {
                    lastJaPinyin = codedRoman;
                }
            } else {
                lastJaPinyin = codedRoman;
            }
            // No separator before the first token. An empty token is written as "-", which also
            // covers kana missing from the map, since GetJaPinYin returns "" for them.
            regPinYin = regPinYin + (i == 0 ? "" : " ") + (lastJaPinyin.isEmpty() ? "-" : lastJaPinyin);
            // Records the raw kana, not its romaji, because the vowel branch compares it against
            // the small vowel characters.
            preCodedRoman = kana.substring(i, i + 1);
        }
        return regPinYin;
    }


    /**
     * 將日文假名轉換羅馬拼音
     */
    public String GetJaPinYin(String jaKana) {
        // Loaded lazily so that conversion costs nothing until the first kana lookup.
        if (htJaPinyinMap == null) {
            htJaPinyinMap = MyTools.ConvertToHashTable(ctx.getResources().getStringArray(R.array.ja_pinyin_map));
        }
        if (htJaPinyinMap.containsKey(jaKana)) {
            return htJaPinyinMap.get(jaKana).toString();
        }
        // Unknown keys, including the empty string passed for the character after a final doubling
        // kana, return "".
        return "";
    }


    /**
     * Add 1, Save
     * !!! 加法動作要先呼叫數字再儲存
     */
    public void AddQuizCount() {
        // Reads the stored count with a default of 0 before writing, so the first call stores 1.
        int QuizTotalCount = this.GetQuizCount();
        QuizTotalCount++;
        gv.myDB.putInt("QuizTotalCount", QuizTotalCount);
    }//End AddQuizCount

    /**
     * Get quiz total count
     */
    public int GetQuizCount() {
        return gv.myDB.getInt("QuizTotalCount", 0);
    }//End g_quiz_count


    /**
     * 判斷是否為測試模式
     */
    public boolean isTestMode() {
        String strTestMode = ctx.getString(R.string.test_mode);
        // Only an exact, case-sensitive "Y" in the resource turns test mode on.
        return strTestMode.equals("Y");
    }


    /**
     * 取得目前 DataArray
     */
    public String[] GetDataArray() {
        // Loaded once into the static cache. When isCardSortByName is set, the array is sorted in
        // place by whole record string, which orders it mainly by the leading name field. An array
        // supplied through SetDataArray is returned as given and never sorted.
        if (aryCardsData == null) {
            this.aryCardsData = ctx.getResources().getStringArray(gv.Cards_Data_Array_ResId);
            if (gv.isCardSortByName) {
                Arrays.sort(aryCardsData);
            }//end if
        }
        return aryCardsData;
    }//end getDataArray

    /**
     * 設定 目前 CardsData 的陣列
     */
    public void SetDataArray(String[] ArrayData) {
        // Passing null clears the cache, so the next GetDataArray call reloads and re-sorts from
        // resources.
        aryCardsData = ArrayData;
    }//E SetDataArray

    /**
     * 設定 目前 Cards_data2 陣列
     */
    public void SetData2Array(String[] ArrayData) {
        aryCardsData2 = ArrayData;
    }//E SetData2Array

    /**
     * 取得 目前 Cards_data2 的陣列
     * challengeData:Challenge Data Array
     */
    public String[] GetData2Array(String challengeData) {

        // With no array set, the resource name is built as "cards_data2_<CateID>_<challengeData>".
        // An id of 0 means no such array exists, and the method returns null. A loaded array is
        // returned without being cached, so each call looks it up again.
        if (this.aryCardsData2 == null) {
            int resArry = MyTools.getResourceIdByName(ctx, "array", "cards_data2_" + gv.CateID + "_" + challengeData);
            if (resArry == 0) return null;
            return ctx.getResources().getStringArray(resArry);
        }
        return aryCardsData2;
    }//End GetData2Array

    /**
     * 依卡片 陣列資料 & pos 取得分割後的欄位
     */
    public String[] getCardDataArray(String[] paraDataArray, int pos) {
        // Null means the current card array. pos is not range-checked here, and the "\\|" regex
        // escape is needed because a bare "|" would split on every character.
        if (paraDataArray == null) {
            paraDataArray = this.GetDataArray();
        }
        String item = paraDataArray[pos];
        return item.split("\\|");
    }//End getCardDataArray


    /**
     * 取得 目前 CardName_Mapping_Array
     * return null, 表示沒有 CardName_Mapping_Array_ResId 映射名稱
     */
    public String[] GetCardNameMappingArray() {
        // A resource id of 0 means the category has no name mapping, so null is returned and the
        // lookup is retried on later calls.
        if (aryCardNameMap == null && gv.CardName_Mapping_Array_ResId != 0) {
            aryCardNameMap = ctx.getResources().getStringArray(gv.CardName_Mapping_Array_ResId);
        }
        return aryCardNameMap;
    }//End GetCardNameMappingArray

    /**
     * getCardName
     * 目前 對應 db_card target name
     */
    public String getCardName(String[] paraDataArray, int pos, boolean isLowerCase) {
        if (aryCardNameMap == null) {
            GetCardNameMappingArray();
        }
        // The mapping wins only for positions it covers. Beyond its length, the name comes from
        // field 0 of the card record, and a position beyond the record count returns "".
        if (aryCardNameMap != null && pos < aryCardNameMap.length) {
            if (isLowerCase) {
                return aryCardNameMap[pos].toLowerCase();
            } else {
                return aryCardNameMap[pos];
            }//end if
        } else {
            if (paraDataArray == null) {
                paraDataArray = this.GetDataArray();
            }
            if (pos < paraDataArray.length) {
                String card_data;
                card_data = paraDataArray[pos].split("\\|")[0];
                if (isLowerCase) {
                    return card_data.toLowerCase();
                } else {
                    return card_data;
                }
            } else {
                return "";
            }
        }
    }//End getCardName

    /**
     * 取得 目前 funcode
     */
    public String getCardFunCode(String[] paraDataArray, int pos) {
        if (paraDataArray == null) {
            paraDataArray = this.GetDataArray();
        }
        // Field 1 may carry several comma-separated codes; this method returns only the part
        // before the first comma, so "A,Y,bg" yields "A" and a field without commas is returned
        // whole.
        if (pos < paraDataArray.length) {
            String funcode = paraDataArray[pos].split("\\|")[1];
            if (funcode.contains(",")) {
                funcode = funcode.split("\\,")[0];
            }
            return funcode;
        } else {
            return "";
        }
    }//End getCardFunCode

    /**
     * getCardFlipCode
     * 目前 對應翻轉 flip code
     * Y: 表示翻轉，其他字元都不會翻轉
     */
    public String getCardFlipCode(String[] paraDataArray, int pos) {
        String sReturn = "";
        if (paraDataArray == null) {
            paraDataArray = this.GetDataArray();
        }
        if (pos < paraDataArray.length) {
            // The flip code is the second comma-separated part of field 1, so "A,Y" yields "Y"; a
            // field with no comma yields "".
            String funcode = paraDataArray[pos].split("\\|")[1];
            if (funcode.contains(",")) {
                funcode = funcode.split("\\,")[1];
                return funcode;
            }//end if
        }
        return sReturn;
    }//End getCardFlipCode


    /**
     * getCardBgCode
     * 目前的 背景圖
     */
    public String getCardBgCode(String[] paraDataArray, int pos) {
        String Code = "";
        if (paraDataArray == null) {
            paraDataArray = this.GetDataArray();
        }
        if (pos < paraDataArray.length) {
            // The background code is the third comma-separated part of field 1, so "A,Y,bg1"
            // yields "bg1", and fewer than three parts yield "".
            String[] FuncArr = paraDataArray[pos].split("\\|")[1].split("\\,");
            if (FuncArr.length > 2) {
                Code = FuncArr[2];
            }
        }
        return Code;
    }


    /**
     * GetPuzzleScaleRatio()
     * 依 lang 程式碼，取得拼圖放大率
     * paraDataArray:Challenge Data Array
     */
    public float GetPuzzleScaleRatio(String[] paraDataArray, String lang, String challengeData) {
        String content;
        Hashtable ht;
        // A null array falls back to the challenge array from GetData2Array. The rows are turned
        // into a table keyed by language, and each value is pipe-separated: [0] scale, [1] shrink,
        // [2] modes, [3] background type, [4] foreground type. A language with no row gives 1, and
        // 1 is also the fallback passed to TryParseFloat.
        if (paraDataArray == null) {
            paraDataArray = this.GetData2Array(challengeData);
        }
        ht = MyTools.ConvertToHashTable(paraDataArray);
        if (ht.containsKey(lang)) {
            content = ht.get(lang).toString();
            return MyTools.TryParseFloat(content.split("\\|")[0], 1);
        } else {
            return 1;
        }
    }//end of Puzzle_ScaleRatio


    /**
     * GetPuzzleShrinkRatio()
     * 依 lang 程式碼，取得拼圖縮小率
     * paraDataArray:Challenge Data Array
     */
    public float GetPuzzleShrinkRatio(String[] paraDataArray, String lang, String challengeData) {
        String content;
        Hashtable ht;
        // Same lookup as GetPuzzleScaleRatio, but it reads part [1]; a missing language gives 1.
        if (paraDataArray == null) {
            paraDataArray = this.GetData2Array(challengeData);
        }
        ht = MyTools.ConvertToHashTable(paraDataArray);
        if (ht.containsKey(lang)) {
            content = ht.get(lang).toString();
            return MyTools.TryParseFloat(content.split("\\|")[1], 1);
        } else {
            return 1;
        }
    }//end GetPuzzleShrinkRatio


    /**
     * GetSupportPuzzleModes()
     * 依 lang 程式碼，取得 支援的拼圖遊戲模式
     * paraDataArray:Challenge Data Array
     */
    public int GetSupportPuzzleModes(String[] paraDataArray, String lang, String challengeData) {
        String content;
        Hashtable ht;
        // Same lookup, reading part [2] as an int. A missing language gives 5, and 5 is also the
        // fallback passed to TryParseInt.
        if (paraDataArray == null) {
            paraDataArray = this.GetData2Array(challengeData);
        }
        ht = MyTools.ConvertToHashTable(paraDataArray);
        if (ht.containsKey(lang)) {
            content = ht.get(lang).toString();
            return MyTools.TryParseInt(content.split("\\|")[2], 5);
        } else {
            return 5;
        }
    }//end GetSupportPuzzleModes


    /**
     * GetPuzzleBgType()
     * 依 lang 程式碼，取得 拼圖遊戲的背景類型
     * paraDataArray:Challenge Data Array
     */
    public String GetPuzzleBgType(String[] paraDataArray, String lang, String challengeData) {
        String content;
        Hashtable ht;
        if (paraDataArray == null) {
            paraDataArray = this.GetData2Array(challengeData);
        }
        // Unlike the ratio and mode getters, this checks for a null array and returns "". It also
        // returns "" when the row has fewer than four parts.
        if (paraDataArray == null) {
            return "";
        }//end if
        ht = MyTools.ConvertToHashTable(paraDataArray);
        if (ht.containsKey(lang)) {
            content = ht.get(lang).toString();
            String[] aryContent = content.split("\\|");
            if (aryContent.length >= 4) {
                return aryContent[3];
            }//end if
        }//end if
        return "";
    }//end GetPuzzleBgType


    /**
     * GetPuzzleFgType()
     * 依 lang 程式碼，取得 拼圖遊戲的前景類型
     * paraDataArray:Challenge Data Array
     */
    public String GetPuzzleFgType(String[] paraDataArray, String lang, String challengeData) {
        String content;
        Hashtable ht;
        if (paraDataArray == null) {
            paraDataArray = this.GetData2Array(challengeData);
        }
        // Same guards as GetPuzzleBgType; the foreground type needs at least five parts in the
        // row.
        if (paraDataArray == null) {
            return "";
        }//end if
        ht = MyTools.ConvertToHashTable(paraDataArray);
        if (ht.containsKey(lang)) {
            content = ht.get(lang).toString();
            String[] aryContent = content.split("\\|");
            if (aryContent.length >= 5) {
                return aryContent[4];
            }//end if
        }//end if
        return "";
    }//end GetPuzzleFgType


    /**
     * isProVersion()
     */
    public boolean isProVersion(Context ctx) {
        // Matches any package name containing ".pro" after lowercasing, so a name segment that
        // only begins with "pro" also counts.
        return ctx.getPackageName().toLowerCase().contains(".pro");
    }//isProVersion

    /**
     * 取得目前總卡牌數
     */
    public int getTotalCardsCount(String[] paraDataArray) {
        int iTotalCardsCount = 0;
        if (paraDataArray == null) {
            paraDataArray = this.GetDataArray();
        }
        // A null argument counts the current card array, including the array last set through
        // SetDataArray.
        iTotalCardsCount = paraDataArray.length;
        return iTotalCardsCount;
    }//end getTotalCardsCount()

    /**
     * 取得目前已經完成的卡片數量
     */
    public int getFinishCount() {
        // In VisualMemory mode the view model counts finished cards. In every other case, or when
        // no vm_card exists, finished puzzles and speech clicks are added together.
        if (gv.vm_card != null && gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
            return gv.vm_card.GetVMCardFinishCount();
        } else {
            return gv.PuzzleFinishCount + gv.ClickSpeechCount;
        }
    }//End getFinishCount


    /**
     * getCardTextByPath
     * 依語系名稱取得 卡片 文字
     */
    public String getCardTextByPath(String[] paraDataArray, int pos, String langPath) {
        if (paraDataArray == null) {
            paraDataArray = this.GetDataArray();
        }
        // Takes two index steps. The path's position in SpeechLangPaths selects an entry of
        // SpeechLangPos, and that entry is the record field returned. For example, a path third in
        // the list with SpeechLangPos[2] = 4 returns field 4.
        int[] arySpeechLangPos = this.getSpeechLangPosAry();
        int langPos = getLangIdxByPath(langPath);
        // An empty or unlisted path gives -1, which is answered with "" instead of indexing the
        // position array.
        if (langPos < 0) {
            return "";
        }
        return paraDataArray[pos].split("\\|")[arySpeechLangPos[langPos]];
    }//E getCardTextByPath


    /**
     * getCardText1
     * 取得 卡片 文字
     * for lang1
     */
    public String getCardText1(String[] paraDataArray, int pos) {
        if (paraDataArray == null) {
            paraDataArray = this.GetDataArray();
        }
        // Same two-step lookup as getCardTextByPath, but the language comes from the stored
        // first-language path.
        int[] arySpeechLangPos = this.getSpeechLangPosAry();
        String[] aryDataPos = paraDataArray[pos].split("\\|");
        int idx = getCardText1LangIdx();
        if (idx < 0) {
            return "";
        }
        return aryDataPos[arySpeechLangPos[idx]];
    }//End getCardText1



    /**
     * getCardText2
     * 取得 卡片 文字
     * for lang2
     */
    public String getCardText2(String[] paraDataArray, int pos) {
        if (paraDataArray == null) {
            paraDataArray = this.GetDataArray();
        }
        // Same lookup using the stored second-language path.
        int[] arySpeechLangPos = this.getSpeechLangPosAry();
        String[] aryDataPos = paraDataArray[pos].split("\\|");
        int idx = getCardText2LangIdx();
        if (idx < 0) {
            return "";
        }
        return aryDataPos[arySpeechLangPos[idx]];
    }//End getCardText2


    /**
     * getPureCardText
     * 依語系 path 取得純的 文字，移除拼音部份
     *
     */
    public String getPureCardText(String langPath, String[] paraDataArray, int pos) {
        if (paraDataArray == null) {
            paraDataArray = this.GetDataArray();
        }
        // The text is found by language path, so an unknown path leaves it as "". Only "tw" and
        // "cn" paths are stripped; any other language returns the full field, including any ";"
        // parts.
        int[] arySpeechLangPos = this.getSpeechLangPosAry();
        String[] aryDataPos = paraDataArray[pos].split("\\|");
        int idx = getLangIdxByPath(langPath);
        String sText = "";
        if (idx >= 0) {
            sText = aryDataPos[arySpeechLangPos[idx]];
        }//end if
        // Chinese text is split on ";" first; for "tw" each space-separated part keeps only its
        // first character, the Chinese character before its zhuyin, unless it is pure
        // single-byte text.
        if (langPath.contains("tw")) {
            String sTWText = sText.split("\\;")[0];//取得中文
            String[] ARY = sTWText.split("\\ ");
            int i;
            String sReturn = "";
            for (i = 0; i < ARY.length; i++) {
                // A part counts as kept whole when it is one character or when its encoded byte
                // length equals its character count. For example, "M" or "ab" is kept, while a
                // character followed by its zhuyin keeps only the first character.
                if (ARY[i].length() == 1 || ARY[i].getBytes().length == ARY[i].length()) {//單一字元或英文符號,例如:「Μ」
                    sReturn = sReturn + ARY[i];
                } else {
                    sReturn = sReturn + ARY[i].substring(0, 1);
                }
            }//End loop
            return sReturn;
        } else if (langPath.contains("cn")) {
            // For "cn" the first ";" part is taken and every space removed, so "ni hao;x" becomes
            // "nihao".
            return sText.split("\\;")[0].replace(" ", "");//取得中文並移除 space
        }
        return sText;
    }//End getPureCardText

    /**
     * getPureCardText
     * 移除 純的 Text2 與 Text1 文字
     */
    public String getPureCardText(CardTextPos type, String[] paraDataArray, int pos) {
        // Chooses the text and its language path from the stored first or second language, then
        // applies the same tw/cn stripping as the path-based overload. Unlike that overload, other
        // languages return the full text, not just the first ";" part.
        String sText;
        String MyLangPath;
        if (type == CardTextPos.Text2) {
            sText = this.getCardText2(paraDataArray, pos);
            MyLangPath = this.getSecLangPath();
        } else {
            sText = this.getCardText1(paraDataArray, pos);
            MyLangPath = this.getFirstLangPath();
        }//End if

        String sFirstText = sText.split("\\;")[0];//取得第一段
        if (MyLangPath.contains("tw")) {
            String sTWText = sFirstText;//取得中文
            String[] ARY = sTWText.split("\\ ");
            int i;
            String sReturn = "";
            for (i = 0; i < ARY.length; i++) {
                if (ARY[i].length() == 1 || ARY[i].getBytes().length == ARY[i].length()) {//單一字元或英文符號,例如:「Μ」
                    sReturn = sReturn + ARY[i];
                } else {
                    sReturn = sReturn + ARY[i].substring(0, 1);
                }
            }//End loop
            return sReturn;
        } else if (MyLangPath.contains("cn")) {
            return sFirstText.replace(" ", "");//取得中文並移除 space
        }
        return sText;
    }//End getPureCardText

    /**
     * getCardText2LangLocale
     * 依 Path，取得目前的語系 Locale
     */
    public Locale getCardText2LangLocale() {
        // The path is checked by substring in the order tw, cn, ja, ko, es, de, so the first match
        // wins; anything else maps to English.
        String MyLangPath = this.getSecLangPath();
        Locale myLocale;

        if (MyLangPath.contains("tw")) {
            myLocale = Locale.TRADITIONAL_CHINESE;
        } else
        if (MyLangPath.contains("cn")) {
            myLocale = Locale.SIMPLIFIED_CHINESE;
        } else
        if (MyLangPath.contains("ja")) {
            myLocale = Locale.JAPANESE;
        }else
        if (MyLangPath.contains("ko")) {
            myLocale = Locale.KOREAN;
        }else
        if (MyLangPath.contains("es")) {
            myLocale = new Locale("es", "ES");
        }else
        if (MyLangPath.contains("de")) {
            myLocale = Locale.GERMAN;
        }
        else {
            myLocale = Locale.ENGLISH;
        }
        return myLocale;
    }//end getCardText2LangLocale


    /**
     * getLangIdxByPath
     * 取得語系的索引
     * return -1 if not found
     */
    public int getLangIdxByPath(String path) {
        // An empty path returns -1 without reading resources. Otherwise the match must be exact
        // and case-sensitive, and a missing path also yields -1.
        int idx;
        if (path.isEmpty()) return -1;
        String[] aryLang = ctx.getResources().getStringArray(R.array.SpeechLangPaths);
        idx = Arrays.asList(aryLang).indexOf(path);
        return idx;
    }

    /**
     * getCardText1LangIdx
     * 取得 Text1 的語系索引
     */
    public int getCardText1LangIdx() {
        return getLangIdxByPath(getFirstLangPath());
    }//End getCardText1LangIdx

    /**
     * getCardText2LangIdx
     * 取得 Text2 的語系索引
     */
    public int getCardText2LangIdx() {
        return getLangIdxByPath(getSecLangPath());
    }//End getCardText2LangIdx

    /**
     * 取得卡片圖片
     */
    public Bitmap getCardBitmap(String[] paraDataArray, int pos) {
        // The name is used with its original case. Any failure, including an out-of-range position
        // or a missing asset, results in null.
        Bitmap bm = null;
        try {
            //取得圖片的檔名
            String myCardName = this.getCardName(paraDataArray, pos, false);
            String ImagePath = gv.CateID + "/images/" + CardImagePath + "/" + myCardName + ".png";
            bm = MyTools.getBitmapFromAsset(ctx, ImagePath);
        } catch (Exception e) {
        	bm = null;
        }
        return bm;
    }//End getCardBitmap

    /**
     * getCardBitmap2
     * 依 flip code 做水平翻轉
     */
    public Bitmap getCardBitmap2(String[] paraDataArray, int pos) {
        Bitmap bm = this.getCardBitmap(paraDataArray, pos);
        String FlipCode = this.getCardFlipCode(paraDataArray, pos);
        // The flip code is compared ignoring case, so "y" also mirrors the bitmap horizontally.
        if (FlipCode.equalsIgnoreCase("Y")) {
            //要做翻轉
            bm = MyTools.FlipBitmap(bm, true, false);
        }
        return bm;
    }//End getCardBitmap2

    /**
     * 取得卡片圖片
     */
    public Bitmap getCardBitmap(String CateID, String PicType, String CardName) {
        Bitmap bm = null;
        try {
            // An empty CardName makes the path "<CateID>/images/<PicType>" with no file name
            // added; otherwise ".png" is appended. For example, ("c", "bg", "x") loads
            // "c/images/bg/x.png".
            String ImagePath = CateID + "/images/" + PicType + (CardName.isEmpty() ? "" : "/" + CardName + ".png");

            bm = MyTools.getBitmapFromAsset(ctx, ImagePath);
        } catch (Exception e) {
            bm = null;
        }
        return bm;
    }//End getCardBitmap

    /**
     * 取得卡片圖片
     * 依檔名直接取得圖片
     */
    public Bitmap getCardBitmap(String CardName) {
        Bitmap bm = null;
        try {
            // Same folder rule as getCardBitmap(pos), but the file name is given directly and not
            // looked up from the card data.
            String ImagePath = gv.CateID + "/images/" + CardImagePath + "/" + CardName + ".png";
            bm = MyTools.getBitmapFromAsset(ctx, ImagePath);
        } catch (Exception e) {
            bm = null;
        }
        return bm;
    }//End getCardBitmap

    //這部份是 Global Data
    /**
     * 取得第1個語系路徑
     */
    public String getFirstLangPath() {
        // The user's stored choice under "CardFstLangPath" overrides the default resource string
        // CardSpeechLangPath_1.
        String defVal = ctx.getResources().getString(R.string.CardSpeechLangPath_1);
        return gv.myDB.getString("CardFstLangPath", defVal);
    }//End getFirstLangPath

    /**
     * 取得第2個語系路徑
     */
    public String getSecLangPath() {
        // The user's stored choice under "CardSecLangPath" overrides the default resource string
        // CardSpeechLangPath_2.
        String defVal = ctx.getResources().getString(R.string.CardSpeechLangPath_2);
        return gv.myDB.getString("CardSecLangPath", defVal);
    }//End getSecLangPath


    /**
     * 設定第1個語系路徑
     */
    public void setFirstLangPath(String path) {
        gv.myDB.putString("CardFstLangPath", path);
    }//End setFirstLangPath

    /**
     * 依索引設定第1個語系路徑
     */
    public void setFirstLangPath(int index) {
        String[] aryLang = ctx.getResources().getStringArray(R.array.SpeechLangPaths);
        // An index outside SpeechLangPaths stores "". After that, getLangIdxByPath returns -1 and
        // the first-language text getters return "".
        if (aryLang != null && index >= 0 && index < aryLang.length) {
            setFirstLangPath(aryLang[index]);
        } else {
            setFirstLangPath("");
        }
    }//End setFirstLangPath

    /**
     * 設定第2個語系路徑
     */
    public void setSecLangPath(String path) {
        gv.myDB.putString("CardSecLangPath", path);
    }//End setSecLangPath

    /**
     * 依索引設定第2個語系路徑
     */
    public void setSecLangPath(int index) {
        String[] aryLang = ctx.getResources().getStringArray(R.array.SpeechLangPaths);
        // Same range rule as the first-language setter; an out-of-range index stores "".
        if (aryLang != null && index >= 0 && index < aryLang.length) {
            setSecLangPath(aryLang[index]);
        } else {
            setSecLangPath("");
        }
    }//End setSecLangPath


    /**
     * getSpeechFilePath
     * 依分類路徑，語系，語音檔案 取得對應檔名
     * 分類路徑 = 給空值，表示使用目前分類
     */
    public String getSpeechFilePath(String CatePath, String LangPath, String SpeechName) {
        // An empty category falls back to the current CateID. The whole path is lowercased, so
        // ("", "EN", "Dog") with CateID "c" gives "c/en/dog.mp3".
        if (CatePath.isEmpty()) {
            CatePath = gv.CateID;
        }
        String SPW = CatePath + "/" + LangPath + "/" + SpeechName + ".mp3";
        return SPW.toLowerCase();
    }//end getSpeechFilePath

    /**
     * 取得正確路徑的 Speech 語音檔案 完整路徑
     * First Language
     */
    public String getSpeech1FilePath(String[] paraDataArray, int pos) {
        String SPW;
        if (paraDataArray == null) {
            paraDataArray = this.GetDataArray();
        }
        // The name is already lowercased, and the whole path, including CateID and the language
        // path, is lowercased again to match the asset names.
        String card_name = this.getCardName(paraDataArray, pos, true);
        SPW = gv.CateID + "/" + this.getFirstLangPath() + "/" + card_name + ".mp3";
        return SPW.toLowerCase();
    }//end getSpeech1FilePath

    /**
     * 取得正確路徑的 Speech 語音檔案 完整路徑
     * First Language
     * 可以指定 語系路徑
     */
    public String getSpeech1FilePath(String[] paraDataArray, int pos, String langPath) {
        String SPW;
        if (paraDataArray == null) {
            paraDataArray = this.GetDataArray();
        }
        // An empty langPath falls back to the stored first-language path; otherwise the given path
        // replaces it.
        if (langPath.isEmpty()) {
            return this.getSpeech1FilePath(paraDataArray, pos);
        }
        String card_name = this.getCardName(paraDataArray, pos, true);
        SPW = gv.CateID + "/" + langPath + "/" + card_name + ".mp3";
        return SPW.toLowerCase();
    }//end getSpeech1FilePath

    /**
     * 取得正確路徑的 Speech 語音檔案 完整路徑
     * Sec Language
     */
    public String getSpeech2FilePath(String[] paraDataArray, int pos) {
        String SPW = "";
        if (paraDataArray == null) {
            paraDataArray = this.GetDataArray();
        }
        // Same construction as getSpeech1FilePath, using the stored second-language path.
        String card_name = this.getCardName(paraDataArray, pos, true);
        SPW = gv.CateID + "/" + this.getSecLangPath() + "/" + card_name + ".mp3";
        return SPW.toLowerCase();
    }//end getSpeech2FilePath

    /**
     * 取得正確路徑的 Speech 語音檔案 完整路徑
     * Sec Language
     * 可以指定 語系路徑
     */
    public String getSpeech2FilePath(String[] paraDataArray, int pos, String langPath) {
        String SPW = "";
        if (paraDataArray == null) {
            paraDataArray = this.GetDataArray();
        }
        // An empty langPath falls back to the stored second-language path.
        if (langPath.isEmpty()) {
            return this.getSpeech2FilePath(paraDataArray, pos);
        }
        String card_name = this.getCardName(paraDataArray, pos, true);
        SPW = gv.CateID + "/" + langPath + "/" + card_name + ".mp3";
        return SPW.toLowerCase();
    }//end getSpeech2FilePath


    /**
     * 取得依序 第 pos 項的 語系路徑名稱
     */
    public String getSpeechLangPathByIdx(int pos) {
        String lang = "";
        String[] aryLang = ctx.getResources().getStringArray(R.array.SpeechLangPaths);
        // An out-of-range position returns "" instead of throwing.
        if (aryLang != null && pos >= 0 && pos < aryLang.length) {
            lang = aryLang[pos];
        }
        return lang;
    }//End getSpeechLang

    /**
     * getCardSpeechLangName1
     * 取得語言的名稱
     * 1st
     */
    public String getCardSpeechLangName1(Context ctx) {
        // Uses the context passed in, not the static ctx, to read the language name arrays.
        return this.getSpeechLangNameByPath(ctx, this.getFirstLangPath());
    }//end getCardSpeechLangName1

    /**
     * getCardSpeechLangName2
     * 取得語言的名稱
     * 2nd
     */
    public String getCardSpeechLangName2(Context ctx) {
        return this.getSpeechLangNameByPath(ctx, this.getSecLangPath());
    }//end getCardSpeechLangName2


    /**
     * getSpeechLangNameByPath
     * 取得語言的名稱
     * 依語系
     */
    public String getSpeechLangNameByPath(Context ctx, String path) {
        int idx;
        if (path.isEmpty()) return "";
        // SpeechLangNames is matched to SpeechLangPaths by position, so the two resource arrays
        // must stay the same length and order.
        String[] aryLangPaths = ctx.getResources().getStringArray(R.array.SpeechLangPaths);
        String[] aryLangNames = ctx.getResources().getStringArray(R.array.SpeechLangNames);
        idx = Arrays.asList(aryLangPaths).indexOf(path);
        if (idx == -1) return "";
        return aryLangNames[idx];
    }//end getSpeechLangNameByPath


    /**
     * SpeechCardText1
     * 播放卡片的語音
     */
    public void SpeechCardText1(int pos) {
        // Always uses the current card array and the first language.
        String speechFilePath = this.getSpeech1FilePath(null, pos);
        MyTools.play9(ctx, speechFilePath);
    }//End SpeechCardText1


    /**
     * hasShowFirstInVMHint
     * 是否已呈顯過第一次 交替選取 提示說明?
     */
    public boolean hasShowFirstInVMHint() {
        /* 先取得 current category key */
        SharedPreferences prefs = ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
        // Each category has its own preferences file named after CateID, so the hint flag is
        // tracked per category.
        return prefs.getBoolean("HasShowFirstInHint", false);
    }//End hasShowFirstInVMHint


    /**
     * setFirstInVMHint
     * 設定是否已呈顯 第一次交替選取 提示說明
     */
    public void setFirstInVMHint(boolean v) {
        SharedPreferences prefs = ctx.getSharedPreferences(gv.CateID, Context.MODE_PRIVATE);
        // commit() writes synchronously before returning, so a following hasShowFirstInVMHint call
        // reads the new value.
        prefs.edit().putBoolean("HasShowFirstInHint", v).commit();
    }//E setFirstInVMHint


    /**
     * getDrawViewPaintLineDrawable
     * Get DrawView Paint Line Style Drawable
     */
    public GradientDrawable getDrawViewPaintLineDrawable(int idx, int color) {
        // idx is not clamped here, unlike in getDrawViewPaintLineStyle. Each style entry is
        // comma-separated dimension strings converted to pixels with the display metrics.
        String[] pieceArr = gv.getApplicationContext().getResources().getStringArray(R.array.DrawLineStyle)[idx].split("\\,");
        float[] vals = new float[pieceArr.length];
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.LINE);
        // With three or more parts, they become stroke width, dash width and dash gap, giving a
        // dashed line. Otherwise only the first part is used, as the width of a solid line. The
        // width is truncated to an int.
        if (pieceArr.length >= 3) {
            vals[0] = DimensionConverter.stringToDimension(pieceArr[0], ctx.getResources().getDisplayMetrics());
            vals[1] = DimensionConverter.stringToDimension(pieceArr[1], ctx.getResources().getDisplayMetrics());
            vals[2] = DimensionConverter.stringToDimension(pieceArr[2], ctx.getResources().getDisplayMetrics());
            drawable.setStroke((int) vals[0], color, vals[1], vals[2]);
        } else {
            vals[0] = DimensionConverter.stringToDimension(pieceArr[0], ctx.getResources().getDisplayMetrics());
            drawable.setStroke((int) vals[0], color);
        }

        return drawable;
    }//End getDrawViewPaintLineDrawable

    /**
     * getDrawViewPaintLineArray
     * Get DrawView Paint Line Style Array
     */
    public String[] getDrawViewPaintLineArray() {
        return gv.getApplicationContext().getResources().getStringArray(R.array.DrawLineStyle);
    }

    /**
     * getDrawViewPaintLineCount
     * Get DrawView Paint Line Style Count
     */
    public int getDrawViewPaintLineCount() {
        return getDrawViewPaintLineArray().length;
    }

    /**
     * getDrawViewPaintLineStyle
     * Get DrawView Paint Line Style
     * 超出範圍時，返回最後一種
     */
    public String getDrawViewPaintLineStyle(int idx) {
        // Indexes past the end return the last style, so with three styles idx 5 returns style 2.
        // Negative indexes are not clamped.
        String[] aryStyles = getDrawViewPaintLineArray();
        if (idx >= aryStyles.length) {
            return aryStyles[aryStyles.length - 1];
        }
        return aryStyles[idx];
    }//End getDrawViewPaintLineStyle


    /**
     * SplitTWNames
     * 依空白分割傳入字串，回傳 2 個字串
     * [0] 每段的第一個字元 [1] 每段其餘的字元
     */
    public String[] SplitTWNames(String SourceText) {
        // Builds two strings with the same number of space-separated parts. A part kept whole adds
        // "@" to the second string. For example, "X12 ab" becomes ["X ab", "12 @"], with only the
        // first character of a mixed part going to the first string.
        String[] arr = SourceText.split("\\ ");
        String[] RS = {"", ""};
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].length() == 1 || arr[i].getBytes().length == arr[i].length()) {//單一字元或英文符號,例如:「Μ」
                RS[0] = RS[0] + arr[i];
                RS[1] = RS[1] + "@";
            } else {
                RS[0] = RS[0] + arr[i].substring(0, 1);
                RS[1] = RS[1] + arr[i].substring(1);
            }
            RS[0] = RS[0] + (i == arr.length - 1 ? "" : " ");
            RS[1] = RS[1] + (i == arr.length - 1 ? "" : " ");
        }//End loop

        return RS;
    }//End SplitTWNames

    /**
     * 儲存目前的流水號
     * VisualMemory 模式與其他模式的 pos 分開記錄
     */
    public void SaveCurrCardIdx(VM_Card2.CardMode mode, int value) {
        // Keeps the VisualMemory position apart from the others, so switching modes does not
        // overwrite either saved position.
        if (mode == VM_Card2.CardMode.VisualMemory) {
            gv.myDB.putInt("CurrentCardIndex_VM", value);
        } else {
            gv.myDB.putInt(PREF_CURRCARDINDEX, value);
        }
    }//End SaveCurrCardIdx

    /**
     * 復原儲存的流水號
     * VisualMemory 模式與其他模式的 pos 分開記錄
     */
    public int RestoreCurrCardIdx(VM_Card2.CardMode mode) {
        // With nothing saved, position 0 is returned for either mode.
        int pos;
        if (mode == VM_Card2.CardMode.VisualMemory) {
            pos = gv.myDB.getInt("CurrentCardIndex_VM", 0);
        } else {
            pos = gv.myDB.getInt(PREF_CURRCARDINDEX, 0);
        }
        return pos;
    }//End RestoreCurrCardIdx


    //For Smart Rating
    /**
     * ClearSmartRating
     * 清除 smart rating tags
     */
    public void ClearSmartRating() {
        // After clearing, getSmartRating returns 0 and getSmartRatingDate parses "", which fails
        // and returns null.
        gv.myDB.remove("SmartRating");
        gv.myDB.remove("SmartRateDate");
    }//End ClearSmartRating


    /**
     * 設定 自動要求Rating 狀態與星星評價
     * 1.Rating 2.Date(yyyy-MM-dd HH:mm:ss)
     */
    public void SaveSmartRating(int rating) {
        //設定 自動要求Rating 狀態與星星評價
        gv.myDB.putInt("SmartRating", rating);
        //設定 自動要求Rating 狀態與要求日期
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The same pattern is used when parsing in getSmartRatingDate, so the stored text reads
        // back with second precision.
        gv.myDB.putString("SmartRateDate", ft.format(new Date()));
    }//End SaveSmartRating

    /**
     * 取得目前的評價分數，0:表示沒有分數
     */
    public int getSmartRating() {
        return gv.myDB.getInt("SmartRating", 0);
    }

    /**
     * 取得評價時間
     */
    public Date getSmartRatingDate() {
        // An empty or malformed stored date is caught as ParseException and returned as null.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = gv.myDB.getString("SmartRateDate", "");
        try {
            return ft.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }//End

    /**
     * MemoryGameInit
     * 初始化 Memory 遊戲時需要的分數、等級檔案記錄
     */
    public void MemoryGameInit() {
        //初始化分數區
        mScoreManager = ScoreManager.getInstance(ctx);
        //初始化 自定義遊戲區
        aryCustomPackIDs = ctx.getResources().getStringArray(R.array.CustomPackIds);
        // The pack data list is matched to the pack ID list by position; both must be loaded
        // before the level records are built below.
        aryCustomPackDatas = ctx.getResources().getStringArray(R.array.CustomPackDatas);
        //初始化 每一關完成紀錄
        InitCustLevelRecData();
    }//End MemoryGameInit


    /**
     * InitCustLevelRecData
     * 初始化每一組自定義關卡的完成記錄
     */
    public void InitCustLevelRecData() {
        // The map is rebuilt from storage on each call. Records changed only in memory are lost,
        // but SetCustPackLevelRec saves as it goes.
        hmCustPackLevelRec = new HashMap();
        // Reads the pack IDs from gv.objAppData, not this instance, so MemoryGameInit must have
        // run on that instance first or this throws.
        for (int i = 0; i < gv.objAppData.aryCustomPackIDs.length; i++) {
            //取得每一組關卡完成記錄
            hmCustPackLevelRec.put(gv.objAppData.aryCustomPackIDs[i], getCustLevelRecArray(i));
        }//End loop
    }//End InitCustLevelRecData


    /**
     * getCustPackData
     * 取得自定義關卡 Pack 的資料內容
     */
    public String getCustPackData(int idx) {
        return aryCustomPackDatas[idx];
    }//End getCustPackData


    /**
     * getPackIconResId
     * 自定義關卡背景圖示
     * B:Black W:Word S:Speaker 其他:Color
     * */
    public int getPackIconResId(String type) {
        // The comparison is case-sensitive, and any other code, including "", gets the colour
        // icon.
        if (type.equals("B")) return R.drawable.card_black_small;
        if (type.equals("W")) return R.drawable.card_word_small;
        if (type.equals("S")) return R.drawable.card_speaker_small;
        return R.drawable.card_color_small;
    }//End getPackIconResId


    /**
     * getPackLevelDataArray
     * 取得關卡資料 Array
     */
    public String[] getPackLevelDataArray(int idx) {
        // A pack without a "memory_level_data_<packID>" array yields id 0, and getStringArray then
        // throws Resources.NotFoundException.
        int resArry = MyTools.getResourceIdByName(ctx, "array", "memory_level_data_" + this.getPackID(idx));
        return ctx.getResources().getStringArray(resArry);
    }//End LevelDataArray


    /**
     * getCustLevelRecArray
     * 自定義關卡 記錄 Array
     */
    public ArrayList<String> getCustLevelRecArray(int packIdx) {
        // The default list has one empty string per level; a pack with 3 levels and nothing stored
        // gives ["", "", ""]. A stored list that is not empty replaces it as is, so its length is
        // not adjusted to the level count.
        String recKey = "Level_AllRecs_" + gv.objAppData.getPackID(packIdx);
        ArrayList<String> arlData = new ArrayList();
        for (int i = 0; i < gv.objAppData.getPackTotalLevels(packIdx); i++) {
            arlData.add("");
        }
        //Restore
        ArrayList<String> arlTempData = gv.myDB.getListString(recKey);
        if (arlTempData != null) {
            if (arlTempData.size() > 0) {
                arlData = arlTempData;
            }
        }
        return arlData;
    }//End CustLevelRecArray


    /**
     * getPackID
     * 取得陣列的ID
     */
    public String getPackID(int pos) {
        // Valid only after MemoryGameInit has loaded the ID list.
        return aryCustomPackIDs[pos];
    }//End getPackID


    /**
     * getPackTotalLevels
     * 取得 Pack 的總關卡數
     */
    public int getPackTotalLevels(int pos) {
        if (aryCustomPackLevels == null) {
            // Level counts are loaded once; the position must be valid for both this array and the
            // pack ID array.
            aryCustomPackLevels = ctx.getResources().getIntArray(R.array.CustomPack_TotalLevels);
        }
        return aryCustomPackLevels[pos];
    }//EndgetPackTotalLevels


    /**
     * getLevelDataBase
     * 取得關卡資料
     * pos = 第幾章節
     * level = 目標關卡
     */
    public LevelDataBase getLevelDataBase(int pos, int level) {
        // A new instance is built on every call; nothing is cached.
        return new LevelDataBase(ctx, pos, level);
    }


    /**
     * getMyLevelData
     * 取得每一關數據
     * pos = 第幾章節
     * level = 目標關卡
     */
    public LevelData getMyLevelData(int pos, int level) {
        LevelData data = new LevelData(ctx, pos, level);
        // Each returned level starts in the PLAY state.
        data.setLevelState(LevelDataBase.LevelState.PLAY);
        return data;
    }//End getMyLevelData


    /**
     * GetCustPackLevelRec
     * 取得目標記錄
     */
    public String GetCustPackLevelRec(String packID, int level) {
        // Needs InitCustLevelRecData to have run and packID to be one of its keys; level must be
        // below the size of that pack's list.
        return hmCustPackLevelRec.get(packID).get(level);
    }

    /**
     * SetCustPackLevelRec
     * 設定目標記錄
     */
    public void SetCustPackLevelRec(String packID, int level, String data) {
        // Updates the list in memory and then persists the pack's whole list at once, so storage
        // always matches the latest change.
        hmCustPackLevelRec.get(packID).set(level, data);
        saveCustLevelRecData(packID);
    }

    /**
     * saveCustLevelRecData
     * 儲存關卡記錄
     */
    public void saveCustLevelRecData(String packID) {
        // Uses the same key format as getCustLevelRecArray, so saved records are found again on
        // the next InitCustLevelRecData.
        String recKey = "Level_AllRecs_" + packID;
        gv.myDB.putListString(recKey, hmCustPackLevelRec.get(packID));
    }//End saveLevelRecData


    /**
     * getSpeechLangPosAry
     * 取得 SpeechLangPos 陣列
     */
    public int[] getSpeechLangPosAry() {
        // Reloads when the cache is missing or empty, so an empty array is never kept as a cached
        // result.
        if (arySpeechLangPos == null || arySpeechLangPos.length <= 0) {
            this.arySpeechLangPos = ctx.getResources().getIntArray(R.array.SpeechLangPos);
        }//end if
        return this.arySpeechLangPos;
    }

    /**
     * *****************************************************************************************
     * Purpose：回復資料
     **/
    public void RestoreData() {

    }//End RestoreData

    /**
     * *****************************************************************************************
     * Purpose：存入資料
     **/
    public void SaveData() {

    }//End SaveData

}//E class AppData
