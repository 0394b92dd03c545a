/*
 * Stand-in for the skin loader library's base activity (cn.feng.skin.manager), which no package
 * registry serves. Its layouts are inflated through the skin factory, which colours the views they
 * mark for skinning. A screen built before a skin change is built again when it shows next, so
 * that the colours its layouts and its code read from the skin manager are the new ones.
 */
package cn.feng.skin.manager.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.feng.skin.manager.d.b;
import cn.feng.skin.manager.loader.SkinInflaterFactory;

public class SkinBaseFragmentActivity extends FragmentActivity implements b.Observer {

    private boolean skinChanged;
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getLayoutInflater().setFactory2(new SkinInflaterFactory());
        super.onCreate(savedInstanceState);
        b.b().attach(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (skinChanged) {
            skinChanged = false;
            recreate();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        b.b().detach(this);
        super.onDestroy();
    }

    @Override
    public void onSkinChanged() {
        if (resumed) {
            recreate();
        } else {
            skinChanged = true;
        }
    }
}
