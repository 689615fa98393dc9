/*
 * Holds a dialog's root view and finds child views by id. It caches each found view through a weak
 * reference, so later lookups can skip the tree search. setText and bindClick both go through
 * findView and do nothing when the id is not in the tree. A bound click reports its position to
 * whatever listener is set at the moment of the click, not the one set when the binding was made.
 */
package com.ui.dialog;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.ref.WeakReference;

public class DialogViewHolder {

    private View root;

    private SparseArray<WeakReference<View>> viewCache = new SparseArray<>();

    public OnButtonClickListener listener;

    public DialogViewHolder(Context context, int resLayout) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout_ attributes on the root element in the XML are
        // not applied.
        this.root = inflater.inflate(resLayout, null);
    }

    public DialogViewHolder(Context context, View customView) {
        this.root = customView;
    }

    public void setText(@IdRes int id, CharSequence charSequence) {
        TextView textView = findView(id);
        if (textView != null) {
            textView.setText(charSequence);
        }
    }

    public void bindClick(final int position, @IdRes int id) {
        View view = findView(id);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onClick(v, position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    public View getRootView() {
        return root;
    }

    /**
     * A cleared weak reference or a cache miss falls back to findViewById. Only found views are
     * cached, so a missing id is searched again every time. The cast is unchecked, so the caller's
     * target type must match the real view.
     */
    public <T extends View> T findView(int id) {
        WeakReference<View> weakReference = viewCache.get(id);
        View view = null;
        if (weakReference != null) {
            view = weakReference.get();
        }
        if (view == null) {
            view = root.findViewById(id);
            if (view != null) {
                viewCache.put(id, new WeakReference<>(view));
            }
        }
        return (T) view;
    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

}
