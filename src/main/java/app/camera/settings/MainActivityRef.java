package app.camera.settings;

import app.camera.core.ChoiceDialog;

import com.miredor.astrocam.mainscreen.MainActivity;

/**
 * The activity and the option list of a control whose values MainActivity keeps itself.
 */
public class MainActivityRef {

    public final MainActivity activity;
    /**
     * null until it is assigned from outside.
     */
    public ChoiceDialog adapter;

    public MainActivityRef(MainActivity activity) {
        this.activity = activity;
    }
}
