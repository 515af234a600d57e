/*
 * A frame layout that also acts as a drag listener. At the start of each drag it remembers the
 * view it was given if that view is a DragSource. It returns true for every drag event.
 */
package com.elsaren.ui.view.drag_and_drop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DropTarget extends FrameLayout implements View.OnDragListener {

    private DragSource dragSource;

    public DropTarget(Context context) {
        this(context, null);
    }

    public DropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropTarget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        final int action = event.getAction();
        switch(action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // v is the view this listener is attached to. It is kept only when it is a
                // DragSource; otherwise the earlier source stays.
                if (v instanceof DragSource) {
                    dragSource = (DragSource) v;
                }
                break;
            case DragEvent.ACTION_DROP:
                if (dragSource != null) {

                }
                break;
        }
        // Returning true, including for ACTION_DRAG_STARTED, keeps this listener receiving the
        // drag's later events.
        return true;
    }

}
