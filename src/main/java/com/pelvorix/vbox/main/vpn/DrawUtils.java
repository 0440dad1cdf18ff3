/*
 * Geometry helpers for custom drawing: one measures the pixel height of a string, and the others
 * find the end point of a line of given length drawn from a center at an angle in degrees.
 */
package com.pelvorix.vbox.main.vpn;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * 画图
 */
public class DrawUtils {

    /**
     * 获取 文字的高度
     */
    public static int textHeight(String str, Paint textPaint) {
        // Gives the height of the glyph bounds of this exact string, not the font's line height.
        Rect rect = new Rect();
        textPaint.getTextBounds(str, 0, str.length(), rect);
        return rect.height();
    }

    /**
     * 给定一个圆心坐标，和角度以及长度，获取直线的端点；使用三角函数正好完成
     */
    public static PointF pointAt(float centerX, float centerY, float length, float angle) {
        PointF pt = new PointF();
        float x = centerX;
        float y = centerY;
        float r = length;
        // The angle counts from the positive x axis toward positive y, which is clockwise on a
        // screen. Each quadrant branch gives the same point as x + r·cos, y + r·sin; for example,
        // center (100,100), length 50 and angle 120 use 60° to reach (75, 143.3).
        float tangle = (float) (angle * Math.PI / 180);
        if (angle < 90) {
            x += r * (float) Math.cos(tangle);
            y += r * (float) Math.sin(tangle);
        } else if (angle == 90) {
            y += r;
        } else if (angle > 90 && angle < 180) {
            tangle = (float) ((180 - angle) * Math.PI / 180);
            x -= r * (float) Math.cos(tangle);
            y += r * (float) Math.sin(tangle);
        } else if (angle == 180) {
            x -= r;
        } else if (angle > 180 && angle < 270) {
            tangle = (float) ((angle - 180) * Math.PI / 180);
            x -= r * (float) Math.cos(tangle);
            y -= r * (float) Math.sin(tangle);
        } else if (angle == 270) {
            y -= r;
        } else {
            tangle = (float) ((360 - angle) * Math.PI / 180);
            x += r * (float) Math.cos(tangle);
            y -= r * (float) Math.sin(tangle);
        }
        pt.set(x, y);
        return pt;
    }

    /**
     * 获取偏移后的点
     *
     * @param offsetAngle 偏移的角度
     */
    public static PointF pointAtOffset(float centerX, float centerY, float length, float angle, float offsetAngle) {
        // The modulo wraps sums past a full turn, so 300 + 90 gives 30; negative sums stay
        // negative and go through pointAt's first branch.
        float total = (angle + offsetAngle) % 360;
        return pointAt(centerX, centerY, length, total);
    }
}
