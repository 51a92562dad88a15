// Stand-in for androidx.databinding:viewbinding (not served): the interface that the Balloon
// library's generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
