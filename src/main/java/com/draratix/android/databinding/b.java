/*
 * Keeps a constraint-layout root and two image buttons, all fixed at construction; getRoot hands
 * back the root, field a, as a plain view.
 */
package com.draratix.android.databinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class b {
  public final ConstraintLayout a;

  public final ImageButton b;

  public final ImageButton c;

  public b(ConstraintLayout rootLayout, ImageButton firstButton, ImageButton secondButton) {
    this.a = rootLayout;
    this.b = firstButton;
    this.c = secondButton;
  }

  public final View getRoot() {
    return a;
  }
}
