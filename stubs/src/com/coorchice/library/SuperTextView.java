/*
 * Stand-in for SuperTextView (com.coorchice.library, not served): only the members this app
 * calls. A TextView that runs its adjusters while drawing: those set for BEFORE_TEXT run before
 * the text is drawn (so they can change the paint it is drawn with), those for AT_LAST after.
 */
package com.coorchice.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SuperTextView extends TextView {
    private final List<Adjuster> adjusters = new ArrayList<>();

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView addAdjuster(Adjuster adjuster) {
        adjusters.add(adjuster);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        run(Adjuster.Opportunity.BEFORE_TEXT, canvas);
        super.onDraw(canvas);
        run(Adjuster.Opportunity.AT_LAST, canvas);
    }

    private void run(Adjuster.Opportunity opportunity, Canvas canvas) {
        for (Adjuster adjuster : adjusters) {
            if (adjuster.opportunity == opportunity) {
                adjuster.adjust(this, canvas);
            }
        }
    }

    /** The directions a gradient can run in. */
    public enum ShaderMode {
        TOP_TO_BOTTOM, BOTTOM_TO_TOP, LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    /** Code that takes part in drawing a SuperTextView at its chosen moment. */
    public abstract static class Adjuster {
        Opportunity opportunity = Opportunity.AT_LAST;

        protected abstract void adjust(SuperTextView view, Canvas canvas);

        public Adjuster setOpportunity(Opportunity opportunity) {
            this.opportunity = opportunity;
            return this;
        }

        public enum Opportunity {
            BEFORE_TEXT, AT_LAST
        }
    }
}
