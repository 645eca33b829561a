// Stand-in for androidx.databinding:viewbinding, which no registry here serves: the two members the
// app's binding classes use.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
