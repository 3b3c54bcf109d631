/*
 * Collection screen for this app; picking a card opens it in Card_B, using the intent the base
 * collection built.
 */
package clothes.kids.edu;

import android.content.Intent;
import android.os.Bundle;

import my.card.lib.lite.Coll;

public class Coll_A1 extends Coll {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void StartActivity_Card(Intent intent) {
        intent.setClass(this, Card_B.class);
        startActivity(intent);
    }
}
