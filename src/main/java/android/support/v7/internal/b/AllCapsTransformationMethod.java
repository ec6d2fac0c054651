/*
 * Upper-cases displayed text with the locale read from the context's resource configuration when
 * the object is built, so an existing instance does not follow a later locale change; null text
 * passes through as null, and the focus callback does nothing.
 */
package android.support.v7.internal.b;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

/**
 * Transforms CharSequence to ALL CAPS using the locale of the given context.
 */
public class AllCapsTransformationMethod implements TransformationMethod {

    private Locale locale;

    public AllCapsTransformationMethod(Context context) {
        locale = context.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return source != null ? source.toString().toUpperCase(locale) : null;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
