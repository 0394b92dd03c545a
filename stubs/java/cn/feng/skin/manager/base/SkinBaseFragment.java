/*
 * Stand-in for the skin loader library's base fragment (cn.feng.skin.manager), which no package
 * registry serves. Its activity rebuilds it after a skin change.
 */
package cn.feng.skin.manager.base;

import android.support.v4.app.Fragment;

public class SkinBaseFragment extends Fragment {
}
