/*
 * Stand-in for the GL UI toolkit's layout inflater, which no registry serves: builds GL views from
 * the app's layout XML as Android's LayoutInflater builds views, each tag a class name created
 * through its (Context, AttributeSet) constructor.
 */
package com.cmcm.gl.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a layout resource with a pull parser and builds the root by reflection from its tag, then
 * nested tags depth-first. Each child gets layout params from its parent group and its own
 * children, and is then added. onFinishInflate runs once a view's children are in. Other failures
 * are wrapped in InflateException with the parser's position, and the parser is always closed.
 */
public class LayoutInflater {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Context context;

    private LayoutInflater(Context context) {
        this.context = context;
    }

    public static LayoutInflater from(Context context) {
        return new LayoutInflater(context);
    }

    /** Adds the layout's root view to root and returns root, or the new view without a root. */
    public GLView inflate(int resource, GLViewGroup root) {
        XmlResourceParser parser = context.getResources().getLayout(resource);
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // skips to the root element
            }
            if (type != XmlPullParser.START_TAG) {
                throw new InflateException("No start tag in layout " + resource);
            }
            GLView view = createView(parser.getName(), attrs);
            ViewGroup.LayoutParams params = root == null ? null : root.generateLayoutParams(attrs);
            inflateChildren(parser, view, attrs);
            if (root == null) {
                return view;
            }
            root.addView(view, params);
            return root;
        } catch (InflateException e) {
            throw e;
        } catch (Exception e) {
            throw new InflateException(parser.getPositionDescription() + ": " + e, e);
        } finally {
            parser.close();
        }
    }

    /** Inflates the elements inside the parent's tag, then finishes the parent's inflation. */
    private void inflateChildren(XmlPullParser parser, GLView parent, AttributeSet attrs) throws Exception {
        int depth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                GLView view = createView(parser.getName(), attrs);
                GLViewGroup group = (GLViewGroup) parent;
                ViewGroup.LayoutParams params = group.generateLayoutParams(attrs);
                inflateChildren(parser, view, attrs);
                group.addView(view, params);
            }
        }
        parent.onFinishInflate();
    }

    private GLView createView(String name, AttributeSet attrs) throws Exception {
        GLView view = (GLView) Class.forName(name, true, context.getClassLoader())
                .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
        view.id = attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
        return view;
    }
}
