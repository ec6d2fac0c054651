package cn.garrilix.motu.photowonder;

import android.app.Service;

/**
 * Common base of the app's own services (crash watcher, APK installer, update download).
 */
public abstract class BaseService extends Service {
}
