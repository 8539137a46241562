/*
 * Reports a view's on-screen position and size as JSON, and walks a view group's direct children
 * through a callback. The walk goes either in child index order or grouped by ascending Z. Views
 * that are not groups produce no callbacks.
 */
package com.iab.omid.library.jungroup.processor;

import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class d implements a {
    /**
     * Scratch array that getLocationOnScreen fills with x at index 0 and y at index 1; each
     * measurement overwrites it.
     */
    private final int[] a = new int[2];

    // Visits the children in their layout order.
    private void a(ViewGroup viewGroup, JSONObject jsonObject, a.a_2 callback, boolean flag) {
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            callback.a(viewGroup.getChildAt(i), this, jsonObject, flag);
        }
    }

    // Visits the children grouped by Z value, lowest Z first.
    @TargetApi(value=21)
    private void b(ViewGroup viewGroup, JSONObject jsonObject, a.a_2 callback, boolean flag) {
        // Buckets children by exact Z, and each bucket keeps index order; children with Z 2, 0, 2
        // give buckets 0:[second] and 2:[first, third], visited as second, first, third.
        HashMap<Float, ArrayList<View>> hashMap = new HashMap<Float, ArrayList<View>>();
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View child = viewGroup.getChildAt(i);
            ArrayList<View> existing = hashMap.get(Float.valueOf(child.getZ()));
            ArrayList<View> bucket = existing;
            if (existing == null) {
                bucket = new ArrayList<View>();
                hashMap.put(Float.valueOf(child.getZ()), bucket);
            }
            bucket.add(child);
        }
        ArrayList<Float> zValues = new ArrayList<Float>(hashMap.keySet());
        // Sorting the keys ascending gives lowest Z first, since HashMap key order alone is
        // unspecified.
        Collections.sort(zValues);
        for (Float zValue : zValues) {
            for (View child : hashMap.get(zValue)) {
                callback.a(child, this, jsonObject, flag);
            }
        }
    }

    @Override
    public JSONObject a(View view) {
        // A null view is not measured; it gets the result built from four zeros.
        if (view == null) {
            return com.iab.omid.library.jungroup.utils.c.a(0, 0, 0, 0);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        // x and y are screen coordinates, while width and height are the view's own size.
        view.getLocationOnScreen(this.a);
        return com.iab.omid.library.jungroup.utils.c.a(this.a[0], this.a[1], width, height);
    }

    @Override
    public void a(View view, JSONObject jsonObject, a.a_2 callback, boolean orderByZ, boolean flag) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        // orderByZ picks the Z-grouped walk, which relies on getZ from API 21; flag reaches every
        // callback unchanged.
        if (orderByZ) {
            this.b(viewGroup, jsonObject, callback, flag);
            return;
        }
        this.a(viewGroup, jsonObject, callback, flag);
    }
}
