/*
 * Quiz screen for this app that reads each answer box's mirroring and background flags from the
 * card data.
 */
package clothes.kids.edu;

import android.os.Bundle;

public class Quiz extends my.card.lib.lite.Quiz {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void Init() {
        super.Init();
    }

    @Override
    public boolean getAnsBoxFlip(int Index_M) {
        String s=gv.objAppData.getCardFlipCode(null,Index_M);
        // Only a code of "Y", in either case, gives true; any other code gives false.
        return (s.equalsIgnoreCase("Y"))?true:false;
    }

    @Override
    public boolean getAnsBoxHasBg(int Index_M) {
        String s=gv.objAppData.getCardBgCode(null,Index_M);
        return (s.equalsIgnoreCase("Y"))?true:false;
    }
}
