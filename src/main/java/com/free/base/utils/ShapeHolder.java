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

    public float getHeight2() {
        return this.shape.getShape().getHeight();
    }

    public ShapeDrawable getShape() {
        return this.shape;
    }

    public float getWidth2() {
        return this.shape.getShape().getWidth();
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public void resizeShape(float f, float f2) {
        this.shape.getShape().resize(f, f2);
    }

    public void setPaint(Paint paint2) {
        this.paint = paint2;
    }

    public void setX(float f) {
        this.x = f;
    }

    public void setY(float f) {
        this.y = f;
    }
}
