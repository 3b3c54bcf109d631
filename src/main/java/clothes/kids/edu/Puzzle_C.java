/*
 * Puzzle screen for this app, running the library puzzle unchanged.
 */
package clothes.kids.edu;

import android.os.Bundle;

import my.card.lib.lite.Puzzle;

public class Puzzle_C extends Puzzle {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
