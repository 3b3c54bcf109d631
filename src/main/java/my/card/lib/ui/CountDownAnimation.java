package my.card.lib.ui;

import android.view.View;
import android.widget.TextView;

/**
 * Shows a count on a TextView from startCount down to end, one number a second, and hides the
 * view a second after the last number.
 */
public class CountDownAnimation {

    final TextView tv;
    final int end;
    int count;

    public CountDownAnimation(TextView textView, int startCount, int end) {
        tv = textView;
        count = startCount;
        this.end = end;
    }

    public void start() {
        tv.setText(String.valueOf(count));
        tv.setVisibility(View.VISIBLE);
        // The first step comes a second after start() shows startCount. With startCount 3 and end
        // 1 the view shows 3, 2, 1 a second apart and is hidden a second after 1.
        tv.postDelayed(new Runnable() {
            public void run() {
                count--;
                // If startCount is already below end, startCount is shown for one second and then
                // the view is hidden.
                if (count < end) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setText(String.valueOf(count));
                    tv.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }
}
