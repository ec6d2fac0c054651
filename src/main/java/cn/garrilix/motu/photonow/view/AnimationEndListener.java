package cn.garrilix.motu.photonow.view;

/**
 * The result page's name for cn.garrilix.camera.util.AnimationEndListener.
 */
public abstract class AnimationEndListener extends cn.garrilix.camera.util.AnimationEndListener {
}
