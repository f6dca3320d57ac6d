// Stand-in for the SavedStateHandler of the Bridge library (com.livefront:bridge), which no registry
// serves: the hook through which Bridge saves and restores a target's state.
package com.livefront.bridge;

import android.os.Bundle;

public interface SavedStateHandler {
    void saveInstanceState(Object target, Bundle state);

    void restoreInstanceState(Object target, Bundle state);
}
