/*
 * Multiplies in long, so widths and heights as large as int allows cannot overflow the area; sizes
 * with equal areas compare as equal.
 */
package camera.engine.core;

import android.util.Size;

import java.util.Comparator;

/**
 * Orders sizes by their area.
 */
public class ResolutionComparator implements Comparator<Size> {

    @Override
    public int compare(Size first, Size second) {
        return Long.compare((long) first.getWidth() * first.getHeight(), (long) second.getWidth() * second.getHeight());
    }
}
