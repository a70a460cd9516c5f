/*
 * Keeps a process-wide registry of contexts, usually activities, in a static table shared by a
 * lazily created singleton. Entries are keyed by toString() and held through weak references, so
 * the registry does not keep them alive. Callers push each context as it starts. pop, the popAll
 * family and exit finish matching entries and drop them from the table. exists only looks an entry
 * up. Entries whose referent was collected stay in the table, and every loop skips them because
 * get() returns null.
 */
package com.zalmenia.kuaihaowei.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;

public class App {

    /**
     * Hashtable is synchronized. For a class that does not override toString(), the key is class
     * name plus hash code, so pushing the same object twice replaces its entry.
     */
    private static Hashtable<String, WeakReference<Context>> contexts = new Hashtable<String, WeakReference<Context>>();
    private static App app;

    private App() {

    }

    /**
     * Creation is not locked, but the instance holds no state; all state lives in the static
     * table.
     */
    public static App getInstance() {
        if (null == app)
            app = new App();
        return app;
    }

    public void push(Context context) {
        WeakReference<Context> wr = new WeakReference<Context>(context);
        if (wr != null) {
            // A null context throws NullPointerException here.
            contexts.put(context.toString(), wr);
        }
    }

    public void exit() {
        popAll();
        System.exit(0);
    }

    /**
     * Finishes the first live entry whose runtime class is exactly cls (a subclass does not match)
     * and removes it. Returns true only in that case. Matches are cast to Activity, so cls must be
     * an Activity class. Hashtable order is not insertion order, so with several instances of cls
     * the one finished is not defined.
     */
    public boolean pop(Class<?> cls) {
        if (null != cls) {
            Context target;
            Enumeration<WeakReference<Context>> values = contexts.elements();
            WeakReference<Context> wr;
            while (values.hasMoreElements()) {
                wr = values.nextElement();
                target = wr.get();
                if (null != target) {
                    if (target.getClass() == cls) {
                        ((Activity) target).finish();
                        if (null != target) {
                            if (target instanceof Activity) {
                                contexts.remove(target.toString());
                                return true;
                            }
                        }
                    }
                }
                continue;
            }
        } else {
            return false;
        }
        return false;
    }

    public void popAll() {
        popAllExceptAndGoto(null, null, null);
    }

    public void popAllExcept(Class<?> cls) {
        popAllExceptAndGoto(cls, null, null);
    }

    public void popAllTo(Class<?> cls, Context currentContext) {
        popAllExceptAndGoto(null, cls, currentContext);
    }

    /**
     * Walks every entry once. If currentContext is registered, gotoCls is started from it once;
     * nulling currentContext stops a repeat. Each live entry not exactly of remainCls is finished,
     * and every live entry, kept or not, is removed. Example: A, B and C with remainCls B finishes
     * A and C, and B stays open but untracked.
     */
    public void popAllExceptAndGoto(Class<?> remainCls, Class<?> gotoCls, Context currentContext) {
        Context target;
        Enumeration<WeakReference<Context>> values = contexts.elements();
        WeakReference<Context> wr;
        while (values.hasMoreElements()) {
            wr = values.nextElement();
            target = wr.get();
            if (null != currentContext && currentContext == target) {
                if (null != target) {
                    target.startActivity(new Intent(target, gotoCls));
                    currentContext = null;
                }
            }
            if (null != target) {
                if (remainCls != target.getClass()) {
                    ((Activity) target).finish();
                }
            }
            if (null != target) {
                contexts.remove(target.toString());
            }
        }
    }

    /**
     * Returns the first live context of exactly cls, or null when cls is null or none is found.
     */
    public Context exists(Class<?> cls) {
        if (null != cls) {
            Context target;
            Enumeration<WeakReference<Context>> values = contexts.elements();
            WeakReference<Context> wr;
            while (values.hasMoreElements()) {
                wr = values.nextElement();
                target = wr.get();
                if (null != target) {
                    if (target.getClass() == cls) {
                        return target;
                    }
                }
            }
        }
        return null;
    }
}
