/*
 * Serializable contract for making a View of type T from a Context and later binding an adapter
 * object onto that view.
 */
package app.ui.widget.view;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ViewCreator<T extends View> extends Serializable {
    T createView(Context context);

    void bindView(Context context, Object adapter, T view);
}
