package cn.garrilix.motu.adapter;

/**
 * Base of the controllers that fill the editor's bottom list with an effect's materials and
 * apply the one the user picks (EffectItemLoader).
 */
public abstract class EffectPanel {
}
