package drawables;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Card background of the meeting attendee who is speaking: a plain green ring with a clear middle.
 */
public final class SpeakerIndicatorDrawable extends GradientDrawable {
    public SpeakerIndicatorDrawable() {
        setShape(GradientDrawable.OVAL);
        setColor(Color.TRANSPARENT);
        // The stroke width is 6 pixels, not dp, so the ring looks thinner on denser screens.
        setStroke(6, 0xff00aa00);
    }
}
