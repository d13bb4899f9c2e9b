/*
 * Reads internal window-manager state through reflection: a class is looked up by name, its
 * instance comes from a static no-argument method, and two declared fields are read from that
 * instance as a list of layout params and a list of root views. Every name comes from
 * BytesConverter.convert, and each call resolves the class and instance again. Any failure,
 * including a null class or instance, ends in null or a new empty list, so callers see no windows
 * instead of an exception.
 */
package activity;

import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

import analytics.BytesConverter;

public class WindowManagerReflector {

    public static Class holderClass() {
        try {
            return Class.forName(BytesConverter.convert(new byte[]{},new byte[]{}));
        } catch (Throwable e) {
            BytesConverter.convert(new byte[]{},new byte[]{});
            return null;
        }
    }

    public static Object holderInstance() {
        try {
            return holderClass().getMethod(
                    BytesConverter.convert(new byte[]{},new byte[]{})).invoke(null);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<WindowManager.LayoutParams> getLayoutParamsList () {

        try {
            Field layoutParamsField = holderClass().getDeclaredField(
                    BytesConverter.convert(new byte[]{},new byte[]{}));
            layoutParamsField.setAccessible(true);

            return (ArrayList<WindowManager.LayoutParams>) layoutParamsField.get(holderInstance());

        } catch (Throwable e) {
            BytesConverter.convert(new byte[]{},new byte[]{});
        }

        return new ArrayList<WindowManager.LayoutParams>();

    }


    public static ArrayList<View> getViewRoots () {

        try {

            Field viewRootsField = holderClass().getDeclaredField(
                    BytesConverter.convert(new byte[]{},new byte[]{}));
            viewRootsField.setAccessible(true);

            return (ArrayList<View>) viewRootsField.get(holderInstance());

        } catch (Throwable e) {
            BytesConverter.convert(new byte[]{},new byte[]{});
        }

        return new ArrayList<View>();

    }


}
