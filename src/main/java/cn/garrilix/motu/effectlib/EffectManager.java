/*
 * Creates effects by class name and runs them. loadEffectClass looks the name up first in the
 * effectlib package and then in the filters onekey package. It tries the constructor taking an
 * EditLayoutController before the no-argument one. createEffect wraps a OneKeyFilter result in
 * OneKeyEffectImpl, records the tag and stores the result in the static currentEffect. The perform
 * methods run an effect, set skip layout on the editor, and report out-of-memory errors instead of
 * throwing.
 */
package cn.garrilix.motu.effectlib;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.filters.OneKeyFilter;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.layout.EditLayoutController;
import cn.garrilix.motu.photowonder.CrashHandler;

import java.lang.reflect.Constructor;

/**
 * 特效管理类.
 */
public class EffectManager {

    /**
     * The last value returned by createEffect, including null when creation failed.
     */
    public static BaseEffect currentEffect = null;

    private static EffectManager instance = null;

    /**
     * Lazily created singleton. The context matters only on the first call, and the constructor
     * does not keep it.
     */
    public static synchronized EffectManager getInstance(Context con) {
        if (instance == null) {
            instance = new EffectManager(con);
        }
        return instance;
    }

    /**
     * Any exception, including a failed cast when the loaded object is neither a OneKeyFilter nor
     * a BaseEffect, yields null. A null from loadEffectClass fails the instanceof test and is cast
     * to a null BaseEffect without error.
     */
    public BaseEffect createEffect(String className, String tag,
        EditLayoutController layoutController) {
        BaseEffect effect = null;
        try { 
            Object ret = loadEffectClass(className, layoutController);
            UmengCount.setStatTag(tag);
            if (ret instanceof OneKeyFilter) {
                effect = new OneKeyEffectImpl(layoutController, (OneKeyFilter) ret);
            } else {
                effect = (BaseEffect) ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
            effect = null;
        }
        currentEffect = effect;
        return effect;
    }

    public void performEffect(BaseEffect effect, ImageEditor screenControl) {
        try {
            if (effect != null)
                effect.perform();
            // Runs even when effect is null. A null screenControl throws here, and the general
            // handler catches it.
            screenControl.setSkipLayout(true);
        } catch (OutOfMemoryError e) {
            CrashHandler.reportCrash(screenControl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void performEffectWithArgs(BaseEffect effect, ImageEditor screenControl, String rate, int hashCode) {
        try {
            if (effect != null)
                effect.perform(rate, hashCode);
            screenControl.setSkipLayout(true);
        } catch (OutOfMemoryError e) {
            CrashHandler.reportCrash(screenControl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * For a OneKeyFilter, returns the filter's own result. Any other object is treated as a
     * OneKeyEffect that changes originalPhoto in place, which is then returned. On an exception or
     * an out-of-memory error, the result stays null.
     */
    public Bitmap applyOneKeyEffect(Context applicationContext, Object effect,
        Bitmap originalPhoto, ImageEditor screenControl) {
        Bitmap ret = null;
        try {
            if (effect instanceof OneKeyFilter) {
                ret = ((OneKeyFilter) effect).apply(applicationContext, originalPhoto);
            } else {
                ((OneKeyEffect) effect).applyEffect(applicationContext, originalPhoto);
                ret = originalPhoto;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (screenControl != null) {
                CrashHandler.reportCrash(screenControl);
            }
        }

        return ret;
    }
    
    /**
     * Returns null when neither package has the class. The layout constructor is tried only with a
     * non-null controller. The no-argument constructor is tried whenever that step yields null.
     */
    public static Object loadEffectClass(String className,
            EditLayoutController controller) {
        Class<?> ret;
        Object inst = null;
        try {
            ret = Class.forName("cn.garrilix.motu.effectlib." + className);
        } catch (ClassNotFoundException e1) {
            try {
                ret = Class.forName("cn.garrilix.lib.filters.onekey." + className);
            } catch (ClassNotFoundException e2) {
                e2.printStackTrace();
                return inst;
            }
        }
        if (controller != null) {
            inst = instantiateWithLayout(ret, controller);
        }

        if (inst == null) {
            inst = instantiateNoArg(ret);
        }

        return inst;
    }

    private static Object instantiateWithLayout(
        Class<?> ret, EditLayoutController controller) {
        Object inst = null;
        Constructor<?> cst;
        try {
            // A missing layout constructor is ignored silently so the caller can fall back. Other
            // failures are printed and also give null.
            cst = ret.getConstructor(EditLayoutController.class);
            inst = cst.newInstance(controller);
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inst;
    }

    private static Object instantiateNoArg(
        Class<?> ret) {
        Object inst = null;
        Constructor<?> cst;
        try {
            cst = ret.getConstructor();
            inst = cst.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inst;
    }

    private EffectManager(Context con) {
    }
}
