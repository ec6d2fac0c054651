/*
 * Abstract AddingEffect adding no members, only requiring subclasses to handle slider updates and
 * effect callbacks.
 */
package cn.garrilix.motu.effectlib;

import cn.garrilix.motu.adapter.AlphaAnimator;
import cn.garrilix.motu.layout.EditLayoutController;

public abstract class FaceDetectionEffect extends AddingEffect implements AlphaAnimator.AlphaUpdateListener, EffectCallback {

    public FaceDetectionEffect(EditLayoutController layoutController) {
        super(layoutController);
    }

}
