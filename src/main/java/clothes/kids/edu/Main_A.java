/*
 * Main menu for this app: it picks the card data set and normal card mode, then sends card,
 * collection and quiz launches to this app's own screens.
 */
package clothes.kids.edu;

import android.content.Intent;
import android.os.Bundle;

import my.card.lib.common.VM_Card2;
import my.card.lib.lite.Main;

public class Main_A extends Main {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void Init() {
        HasProVersion = false;
        // Both values are set before super.Init so the base setup runs with them.
        gv.Cards_Data_Array_ResId = R.array.cards_data_c16;
        super.Init();
        // Set after super.Init so Normal mode replaces whatever the base setup chose.
        gv.vm_card.card_mode= VM_Card2.CardMode.Normal;
    }


    @Override
    public void StartActivity_Card(Intent intent) {
            intent.setClass(this, Card_B.class);
            startActivity(intent);
    }

    @Override
    public void StartActivity_Collection(Intent intent) {
        intent.setClass(this, Coll_A1.class);
        startActivity(intent);
    }

    @Override
    public void StartActivity_Quiz(Intent intent) {
        intent.setClass(this, Quiz.class);
        startActivity(intent);
    }
}
