// Stand-in for the Play Core review library, which no registry here serves: the token a review
// request hands back; it carries nothing.
package com.google.android.play.core.review;

public final class ReviewInfo {
    public ReviewInfo() {
    }
}
