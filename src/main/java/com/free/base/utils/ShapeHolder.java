/*
 * Wraps a ShapeDrawable together with an x and y position that both start at 0. Size reads and
 * resizing go straight to the drawable's Shape, so the drawable must have a Shape set.
 */
package com.free.base.utils;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

public class ShapeHolder   {
    private Paint paint;
    private ShapeDrawable shape;
    private float x = 0.0f;
    private float y = 0.0f;
    private float scale = 1.0f;

    public ShapeHolder(ShapeDrawable shapeDrawable) {
        this.shape = shapeDrawable;
    }

    public float getHeight() {
        return this.shape.getShape().getHeight();
    }

    public ShapeDrawable getShape() {
        return this.shape;
    }

    public float getWidth() {
        return this.shape.getShape().getWidth();
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    /**
     * Changes the Shape object itself, so every holder or drawable using that same Shape sees the
     * new size.
     */
    public void resizeShape(float width, float height) {
        this.shape.getShape().resize(width, height);
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
