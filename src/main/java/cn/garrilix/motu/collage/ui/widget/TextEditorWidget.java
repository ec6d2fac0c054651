/*
 * Edits the text of a collage text item with an input box, OK and close, a row of font samples
 * read from assets and a row of colour swatches. Each font or colour tap is reported through
 * TextEditorCallback at once. The caller primes the panel with setPreStr, setDefaultFontId and
 * setDefaultColorIndex, and whether preStr is null decides if OK reports an insert or an edit.
 * Both rows use markSelected, so at most the chosen item is marked. Closing asks the callback to
 * hide the soft keyboard before reporting the close.
 */
package cn.garrilix.motu.collage.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrilix.motu.collage.model.TextStyleOptions;

import com.baidu.photowonder.R;

import java.io.IOException;

/**
 * 拼图文字编辑面板：输入框、确定，字体（assets/font_img/&lt;id&gt;.ttf）与颜色列表。
 */
public class TextEditorWidget extends LinearLayout {

    public interface TextEditorCallback {
        void onTextEditorClose();

        void onTextInserted(String text);

        void onTextEdited(String text);

        void onFontChanged(int fontId);

        void onColorChanged(int colorId);

        void setSoftInputVisible(boolean visible);
    }

    private static final String FONT_DIR = "font_img";

    private TextEditorCallback callback;
    private EditText editText;
    private View styleList;
    private LinearLayout fontRow;
    private LinearLayout colorRow;
    /** The text being edited; null while a new text is typed. */
    private String preStr;
    /**
     * Name of the chosen font file without ".ttf", the same string used as that font item's tag.
     */
    private String fontId;
    /**
     * -1 while no swatch is chosen.
     */
    private int colorIndex = -1;
    private int sizeIndex = 3;

    public TextEditorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.text_editor_collage, this, true);
        editText = (EditText) findViewWithTag("input");
        styleList = findViewWithTag("styles");
        fontRow = (LinearLayout) findViewWithTag("fonts");
        colorRow = (LinearLayout) findViewWithTag("colors");
        int size = getResources().getDimensionPixelSize(R.dimen.swatch_collage);

        // If listing the assets fails, fonts stays null and the loop below adds no font items.
        String[] fonts = null;
        try {
            fonts = context.getAssets().list(FONT_DIR);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; fonts != null && i < fonts.length; i++) {
            // Only files named <number>.ttf become items: "12.ttf" gives name "12" and id 12,
            // while "a.ttf" fails parseInt and "12.otf" fails this test, and both are skipped.
            if (!fonts[i].endsWith(".ttf")) {
                continue;
            }
            final String name = fonts[i].substring(0, fonts[i].length() - 4);
            final int id;
            try {
                id = Integer.parseInt(name);
            } catch (NumberFormatException e) {
                continue;
            }
            TextView item = new TextView(context);
            item.setText(R.string.font_sample_collage);
            item.setTextColor(0xFFFFFFFF);
            item.setBackgroundResource(R.drawable.item_bg_collage);
            item.setPadding(size / 4, 0, size / 4, 0);
            item.setGravity(android.view.Gravity.CENTER);
            // A font file that cannot be loaded still gets an item, drawn in the default typeface.
            try {
                item.setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_DIR + "/" + fonts[i]));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    fontId = name;
                    markSelected(fontRow, v);
                    if (callback != null) {
                        callback.onFontChanged(id);
                    }
                }
            });
            // The tag is the file name stem, so setDefaultFontId can find the item with
            // findViewWithTag.
            item.setTag(name);
            fontRow.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));
        }

        // Swatches are added in TEXT_COLORS order, so a swatch's child index is its colour index,
        // which setDefaultColorIndex relies on.
        for (int i = 0; i < TextStyleOptions.TEXT_COLORS.length; i++) {
            final int index = i;
            View swatch = new View(context);
            swatch.setBackgroundColor(TextStyleOptions.TEXT_COLORS[i]);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorIndex = index;
                    markSelected(colorRow, v);
                    if (callback != null) {
                        callback.onColorChanged(index);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = size / 8;
            colorRow.addView(swatch, lp);
        }

        findViewWithTag("ok").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (callback != null) {
                    // A null preStr means a new text, which is reported even when empty. An
                    // existing text is reported only when it changed, so OK with unchanged text
                    // just closes.
                    if (preStr == null) {
                        callback.onTextInserted(text);
                    } else if (!text.equals(preStr)) {
                        callback.onTextEdited(text);
                    }
                }
                close();
            }
        });
        findViewWithTag("close").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Without a callback this does nothing.
     */
    private void close() {
        if (callback != null) {
            callback.setSoftInputVisible(false);
            callback.onTextEditorClose();
        }
    }

    /**
     * Marks only the child identical to chosen; passing null or a view outside the row clears
     * every mark.
     */
    private static void markSelected(ViewGroup row, View chosen) {
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(row.getChildAt(i) == chosen);
        }
    }

    public void setCallback(TextEditorCallback callback) {
        this.callback = callback;
    }

    /** The current text of the text view being edited, put into the input box. */
    public void setPreStr(String text) {
        preStr = text;
        editText.setText(text);
        if (text != null) {
            // Puts the cursor after the last character so typing continues the text.
            editText.setSelection(text.length());
        }
    }

    /** The text view's font (the name of font_img/&lt;id&gt;.ttf), marked in the font list. */
    public void setDefaultFontId(String fontId) {
        this.fontId = fontId;
        // A null id, or one with no matching item, clears the font marks.
        View chosen = fontId != null ? fontRow.findViewWithTag(fontId) : null;
        markSelected(fontRow, chosen);
    }

    /** Index into TextStyleOptions.TEXT_COLORS, -1 for a colour not in the list. */
    public void setDefaultColorIndex(int index) {
        colorIndex = index;
        // An index outside the row, including -1, clears the colour marks instead of failing.
        markSelected(colorRow, index >= 0 && index < colorRow.getChildCount() ? colorRow.getChildAt(index) : null);
    }

    /** Index into TextStyleOptions.TEXT_SIZE_SCALES. */
    public void setDefaultSizeIndex(int index) {
        sizeIndex = index;
    }

    public EditText getEditText() {
        return editText;
    }

    /** The font and colour lists take the room the keyboard leaves (its height). */
    public void setListHeight(int height) {
        // Changes the existing layout params in place and sets them back so the new height is
        // applied.
        ViewGroup.LayoutParams lp = styleList.getLayoutParams();
        lp.height = height;
        styleList.setLayoutParams(lp);
    }
}
