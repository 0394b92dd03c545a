/*
 * Stand-in for the skin loader library (cn.feng.skin.manager), which no package registry serves.
 * Written for this app from its callers; only the members they call, under the names they call
 * them. The colours come from the app's resources, or, once a skin package (an APK that holds
 * colours of the same names, e.g. the asset black.skin) is loaded, from that package.
 */
package cn.feng.skin.manager.d;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class b {

    /** Told how a skin load ended. */
    public interface LoadListener {
        void onSuccess();

        void onFailed();
    }

    /** Told when the colours in force change. */
    public interface Observer {
        void onSkinChanged();
    }

    private static final String PREFS = "skin_loader";
    private static final String KEY_PATH = "skin_path";
    private static b instance;

    private Context context;
    private Resources skinResources;
    private String skinPackage;
    private final List<Observer> observers = new ArrayList<>();

    public static synchronized b b() {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    /** Keeps the application context. */
    public void a(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Loads the skin saved by an earlier a(String, listener), if its file is still there. */
    public void d() {
        String path = prefs().getString(KEY_PATH, null);
        if (path != null && new File(path).isFile()) {
            load(path);
        }
    }

    /** The colour of the resource id, taken from the loaded skin where it has that name. */
    public int a(int resId) {
        Resources app = context.getResources();
        if (skinResources != null) {
            int id = skinResources.getIdentifier(app.getResourceEntryName(resId), "color", skinPackage);
            if (id != 0) {
                return skinResources.getColor(id, null);
            }
        }
        return app.getColor(resId, null);
    }

    /** The colour state list of the resource id, taken from the loaded skin where it has that name. */
    public ColorStateList c(int resId) {
        Resources app = context.getResources();
        if (skinResources != null) {
            int id = skinResources.getIdentifier(app.getResourceEntryName(resId), "color", skinPackage);
            if (id != 0) {
                return skinResources.getColorStateList(id, null);
            }
        }
        return app.getColorStateList(resId, null);
    }

    /** Back to the app's own colours. */
    public void c() {
        skinResources = null;
        skinPackage = null;
        prefs().edit().remove(KEY_PATH).apply();
        notifyObservers();
    }

    /** Loads the skin package at path and keeps it for the next start. */
    public void a(String path, LoadListener listener) {
        boolean loaded = load(path);
        if (loaded) {
            prefs().edit().putString(KEY_PATH, path).apply();
            notifyObservers();
        }
        if (listener != null) {
            if (loaded) {
                listener.onSuccess();
            } else {
                listener.onFailed();
            }
        }
    }

    public void attach(Observer observer) {
        observers.add(observer);
    }

    public void detach(Observer observer) {
        observers.remove(observer);
    }

    private boolean load(String path) {
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
            if (info == null) {
                return false;
            }
            AssetManager assets = AssetManager.class.newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, path);
            Resources app = context.getResources();
            skinResources = new Resources(assets, app.getDisplayMetrics(), app.getConfiguration());
            skinPackage = info.packageName;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void notifyObservers() {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onSkinChanged();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
