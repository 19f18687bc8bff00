package helpers;

// The colours of a gradient and where each one sits (0 to 1), as a gradient color resource
// gives them.

import java.util.List;

public final class ColorStops {
    public final int[] colors;
    public final float[] offsets;

    /**
     * The offset list must be at least as long as the colour list; extra offsets are ignored.
     */
    public ColorStops(List<Integer> colorList, List<Float> offsetList) {
        int size = colorList.size();
        colors = new int[size];
        offsets = new float[size];
        for (int i = 0; i < size; i++) {
            colors[i] = colorList.get(i);
            offsets[i] = offsetList.get(i);
        }
    }

    public ColorStops(int startColor, int endColor) {
        colors = new int[] {startColor, endColor};
        offsets = new float[] {0f, 1f};
    }

    /**
     * The centre colour sits halfway, so the stops are start, centre and end at 0, 0.5 and 1.
     */
    public ColorStops(int startColor, int centerColor, int endColor) {
        colors = new int[] {startColor, centerColor, endColor};
        offsets = new float[] {0f, 0.5f, 1f};
    }
}
