package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.photowonder.R;

/**
 * Undo and redo buttons shown at the top of the editor while a drawing effect runs. The effect
 * listening here steps its own history.
 */
public class MosaicUndoRedoLayout extends LinearLayout {

    public interface OnUndoRedoListener {
        void undo();

        void redo();
    }

    private Button undoButton;
    private Button redoButton;
    private OnUndoRedoListener listener;

    public MosaicUndoRedoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // the editor puts this at the top of the screen: the buttons go below its top bar
        setPadding(0, getResources().getDimensionPixelSize(R.dimen.top_bar_height), 0, 0);
        undoButton = new Button(context);
        undoButton.setText(R.string.editor_undo);
        redoButton = new Button(context);
        redoButton.setText(R.string.editor_redo);
        addView(undoButton);
        addView(redoButton);
        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.undo();
                }
            }
        });
        redoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.redo();
                }
            }
        });
    }

    public void setOnUndoRedoListener(OnUndoRedoListener l) {
        listener = l;
    }

    public void setUndoRedoEnabled(boolean undo, boolean redo) {
        undoButton.setEnabled(undo);
        redoButton.setEnabled(redo);
    }
}
