/*
 * Stand-in for the skin loader library's inflater factory (cn.feng.skin.manager), which no package
 * registry serves. As the library does, it builds the views that a layout marks with
 * skin:enable="true" (xmlns:skin="http://schemas.android.com/android/skin") and gives their
 * background, textColor, divider and listSelector colours from the loaded skin, where the skin
 * has a colour of that resource's name. A screen built again after a skin change takes the new
 * colours.
 */
package cn.feng.skin.manager.loader;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.feng.skin.manager.d.b;

public class SkinInflaterFactory implements LayoutInflater.Factory2 {

    private static final String NAMESPACE = "http://schemas.android.com/android/skin";
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!attrs.getAttributeBooleanValue(NAMESPACE, "enable", false)) {
            return null;
        }
        View view = createView(name, context, attrs);
        if (view != null) {
            apply(view, attrs);
        }
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }

    private static View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (name.indexOf('.') >= 0) {
            try {
                return inflater.createView(context, name, null, attrs);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        for (String prefix : PREFIXES) {
            try {
                return inflater.createView(context, name, prefix, attrs);
            } catch (ClassNotFoundException e) {
                // the next package
            }
        }
        return null;
    }

    private static void apply(View view, AttributeSet attrs) {
        b skin = b.b();
        int background = colour(view, attrs, "background");
        if (background != 0) {
            view.setBackgroundColor(skin.a(background));
        }
        int text = colour(view, attrs, "textColor");
        if (text != 0 && view instanceof TextView) {
            ((TextView) view).setTextColor(skin.c(text));
        }
        int divider = colour(view, attrs, "divider");
        if (divider != 0 && view instanceof ListView) {
            ListView list = (ListView) view;
            int height = list.getDividerHeight();
            list.setDivider(new ColorDrawable(skin.a(divider)));
            list.setDividerHeight(height);
        }
        int selector = colour(view, attrs, "listSelector");
        if (selector != 0 && view instanceof AbsListView) {
            ((AbsListView) view).setSelector(new ColorDrawable(skin.a(selector)));
        }
    }

    /** The colour resource the attribute names, or 0 when it names none. */
    private static int colour(View view, AttributeSet attrs, String attribute) {
        int id = attrs.getAttributeResourceValue(ANDROID, attribute, 0);
        if (id == 0) {
            return 0;
        }
        return "color".equals(view.getResources().getResourceTypeName(id)) ? id : 0;
    }
}
