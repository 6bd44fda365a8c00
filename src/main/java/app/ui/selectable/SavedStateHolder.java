/*
 * Declares a paired getter and setter for a Parcelable state object.
 */
package app.ui.selectable;

import android.os.Parcelable;

public interface SavedStateHolder {
   Parcelable getSavedState();

   void setSavedState(Parcelable state);
}
