/*
 * Keeps a constraint-layout root, a text view and an image button, all set once in the
 * constructor; getRoot returns the root, field a, as a view.
 */
package com.draratix.android.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class c {
  public final ConstraintLayout a;

  public final TextView b;

  public final ImageButton c;

  public c(ConstraintLayout rootLayout, TextView textView, ImageButton imageButton) {
    this.a = rootLayout;
    this.b = textView;
    this.c = imageButton;
  }

  public final View getRoot() {
    return a;
  }
}
