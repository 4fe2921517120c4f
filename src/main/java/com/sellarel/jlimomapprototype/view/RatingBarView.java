package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * A row of stars showing a rating; not for the user to change.
 */
public class RatingBarView extends AppCompatRatingBar {

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setIsIndicator(true);
    }

    public void setMaxRating(int maxRating) {
        setNumStars(maxRating);
        setMax(maxRating);
    }
}
