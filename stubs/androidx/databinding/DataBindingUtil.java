// Stand-in for the data binding runtime's DataBindingUtil (androidx.databinding), which is not
// served here. It inflates the layout with Android's LayoutInflater and hands the root view to
// the binding class named as the generator names it: <resource package>.databinding.<LayoutName>Binding,
// through its static bind(View).
package androidx.databinding;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return bind(activity, content.getChildAt(0), layoutId);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(inflater.getContext(), root, layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(Context context, View root, int layoutId) {
        String pkg = context.getResources().getResourcePackageName(layoutId);
        String entry = context.getResources().getResourceEntryName(layoutId);
        StringBuilder name = new StringBuilder(pkg).append(".databinding.");
        for (String part : entry.split("_")) {
            if (part.length() > 0) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        name.append("Binding");
        try {
            return (T) Class.forName(name.toString()).getMethod("bind", View.class).invoke(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no binding class " + name + " for layout " + entry, e);
        }
    }
}
