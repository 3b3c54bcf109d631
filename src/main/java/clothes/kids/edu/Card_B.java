/*
 * Card screen for this app that turns off the pro-version flag and sends the puzzle and collection
 * launches of the base card screen to Puzzle_C and Coll_A1.
 */
package clothes.kids.edu;

import android.content.Intent;
import android.os.Bundle;

import my.card.lib.lite.Card;

public class Card_B extends Card {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void Init() {
        // Set before super.Init so the base initialisation already sees the flag.
        HasProVersion = false;
        super.Init();
    }


    @Override
    public void StartActivityForResult_Puzzle(Intent intent, Bundle bundle, int requestCode) {
        super.StartActivityForResult_Puzzle(intent, bundle, requestCode);
        // The super call runs first; the class is then set here, so Puzzle_C is the screen that
        // gets launched.
        intent.setClass(this, Puzzle_C.class);
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    public void StartActivity_Collection(Intent intent) {
        super.StartActivity_Collection(intent);
        intent.setClass(this, Coll_A1.class);
        // Started with COLLECTION_CLICK_REQUEST, so the collection's chosen card comes back as a result.
        startActivityForResult(intent, COLLECTION_CLICK_REQUEST);
    }

}
