package app.camera.astro.hardware;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The label -> value list of one camera setting, in the order the options are shown, and the
 * label of the current value.
 */
public abstract class ValueList<T> {

    /**
     * Insertion order is the display order. A repeated label replaces the earlier value in place.
     */
    public final LinkedHashMap<String, T> values = new LinkedHashMap<>();
    public String label;

    public LinkedHashMap<String, T> getValues() {
        return values;
    }

    public abstract T defaultValue();

    /*
        Makes the default value the current one
     */
    public void init() {
        // There is no break, so with duplicate values the last matching label wins. With no match,
        // label keeps its old value.
        for (Map.Entry<String, T> entry : values.entrySet()) {
            if (Objects.equals(entry.getValue(), defaultValue())) {
                label = entry.getKey();
            }
        }
    }
}
