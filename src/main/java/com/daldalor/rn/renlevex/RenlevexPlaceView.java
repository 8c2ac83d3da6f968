/*
 * A React view group whose five addView overloads each pass their arguments unchanged to
 * ReactViewGroup, so children are added exactly as in the base class, including index and layout
 * parameters.
 */
package com.daldalor.rn.renlevex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.views.view.ReactViewGroup;

public class RenlevexPlaceView extends ReactViewGroup
{
  public RenlevexPlaceView(Context context)
  {
    super(context);
  }

  @Override
  public void addView(View child)
  {
    super.addView(child);
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params)
  {
    super.addView(child, index, params);
  }

  @Override
  public void addView(View child, int index)
  {
    super.addView(child, index);
  }

  @Override
  public void addView(View child, ViewGroup.LayoutParams params)
  {
    super.addView(child, params);
  }

  @Override
  public void addView(View child, int width, int height)
  {
    super.addView(child, width, height);
  }
}
