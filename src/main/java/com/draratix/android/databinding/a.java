/*
 * Holds a constraint-layout root plus two nested bindings: b, with two image buttons, and c, with
 * a text view and an image button.
 */
package com.draratix.android.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class a {
  public final ConstraintLayout a;

  public final b b;

  public final c c;

  public a(ConstraintLayout rootLayout, b buttonBinding, c textBinding) {
    this.a = rootLayout;
    this.b = buttonBinding;
    this.c = textBinding;
  }

  public final View getRoot() {
    return a;
  }
}
