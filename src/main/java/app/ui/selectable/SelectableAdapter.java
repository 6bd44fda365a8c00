/*
 * Abstract RecyclerView adapter over SelectableViewHolder; subclasses must supply isSelectable and
 * the SavedStateHolder state accessors.
 */
package app.ui.selectable;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SelectableAdapter extends RecyclerView.Adapter<SelectableViewHolder> implements SavedStateHolder {
   public abstract boolean isSelectable();

   public class Checker {
      public void setChecked(boolean checked) {
         throw null;
      }
   }
}
