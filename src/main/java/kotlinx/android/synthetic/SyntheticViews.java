package kotlinx.android.synthetic;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Stands in for the view lookup that the Kotlin Android Extensions plugin generated for a
 * Fragment's synthetic properties: the view with that id inside the fragment's view, or null while
 * the fragment has no view. Written in Java so that Kotlin sees the result as a platform type, as
 * it saw the plugin's properties (callers use them both as `x.` and as `x?.`).
 */
public final class SyntheticViews {

    private SyntheticViews() {
    }

    public static <T extends View> T findViewById(Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : view.<T>findViewById(id);
    }
}
