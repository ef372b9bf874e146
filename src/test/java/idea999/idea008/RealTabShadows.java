/*
 * Each nested class only names, through @Implements, the Android class it stands for and adds no
 * methods, so calls on those classes run the framework's own code.
 */
package idea999.idea008;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Empty shadows that replace Robolectric's fake tab code, so Android's own TabActivity, TabHost
 * and TabSpec build real tab indicators. robolectric.properties names all three.
 */
public class RealTabShadows {

    @Implements(TabActivity.class)
    public static class TabActivityShadow extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    /**
     * TabSpec is not a view, so its shadow extends no shadow class.
     */
    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }
}
