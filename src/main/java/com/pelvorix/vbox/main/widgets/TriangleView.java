/*
 * Draws one filled triangle pointing up, down, right or left, in a box sized from layout
 * attributes. The attribute constructor reads the color, size and direction. onMeasure reports
 * that fixed size, and onDraw builds a three-point path for the direction.
 */
package com.pelvorix.vbox.main.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.pelvorix.vbox.main.R;

public class TriangleView extends View {
    private Paint mPaint = new Paint();

    /**
     * Android color ints carry alpha in the top byte; this value has an alpha of zero, so without
     * a color attribute the triangle is transparent.
     */
    private int color = 0xFFFFFF;

    //尺寸
    private int width = 2;
    private int height = 1;
    //朝向
    private final int TOP = 0;
    private final int BOTTOM = 1;
    private final int RIGHT = 2;
    private final int LEFT = 3;
    private int direction = TOP;

    public TriangleView(Context context, int size) {
        super(context);
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TriangleView, 0, 0);
        // The indices are positions in the R.styleable.TriangleView array: 0 color, 1 direction, 2
        // height, 3 width. Reordering that styleable changes what each read returns.
        color = typedArray.getColor(0, color);
        width = (int) typedArray.getDimension(3, width);
        height = (int) typedArray.getDimension(2, height);
        direction = typedArray.getInt(1, direction);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is the attribute size in pixels, whatever the parent offers.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);  //设置填充
        Path path = new Path();
        // Each case puts the base on one edge and the tip at the middle of the opposite edge; for
        // width 20 and height 10, TOP draws (0,10), (20,10) and (10,0). A direction outside 0 to 3
        // leaves the path empty, so nothing is drawn.
        switch (direction) {
            case TOP:
                path.moveTo(0, height);// 此点为多边形的起点
                path.lineTo(width, height);
                // width / 2 is integer division, so an odd width puts the tip half a pixel left of
                // center.
                path.lineTo(width / 2, 0);
                break;
            case BOTTOM:
                path.moveTo(0, 0);
                path.lineTo(width / 2, height);
                path.lineTo(width, 0);
                break;
            case RIGHT:
                path.moveTo(0, 0);
                path.lineTo(0, height);
                path.lineTo(width, height / 2);
                break;
            case LEFT:
                path.moveTo(0, height / 2);
                path.lineTo(width, height);
                path.lineTo(width, 0);
                break;
        }

        path.close(); // 封闭
        canvas.drawPath(path, mPaint); // 绘制三角形
    }
}
