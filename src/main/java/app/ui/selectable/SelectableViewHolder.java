/*
 * Final view holder type that SelectableAdapter is parameterized with, offering a FrameLayout
 * accessor.
 */
package app.ui.selectable;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class SelectableViewHolder extends RecyclerView.ViewHolder {
   public FrameLayout getFrameLayout() {
      throw null;
   }

   protected SelectableViewHolder() {
      super(null);
   }
}
