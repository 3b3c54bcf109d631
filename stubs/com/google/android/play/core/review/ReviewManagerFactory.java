// Stand-in for the Play Core review library, which no registry here serves: there is no store to
// talk to, so the manager handed out behaves like the fake one, completing at once and showing
// nothing.
package com.google.android.play.core.review;

import android.content.Context;

import com.google.android.play.core.review.testing.FakeReviewManager;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new FakeReviewManager(context);
    }
}
