package com.sellarel.jlimomapprototype.utils;

public class MathUtils {

    /**
     * The point at t (0..1) of the quadratic Bezier curve from p0 to p2 bent towards control.
     */
    public static double getBezierCurvePoint(double p0, double control, double p2, double t) {
        return (1 - t) * (1 - t) * p0 + 2 * (1 - t) * t * control + t * t * p2;
    }

    /**
     * Moving average of angles (degrees) over a window ending at each value; averaged as unit
     * vectors, so 350 and 10 give 0. The result may be negative (-180..180).
     */
    public static void smoothDegree2(double[] in, double[] out, int window) {
        for (int i = 0; i < in.length; i++) {
            double x = 0;
            double y = 0;
            for (int j = Math.max(0, i - window + 1); j <= i; j++) {
                x += Math.cos(Math.toRadians(in[j]));
                y += Math.sin(Math.toRadians(in[j]));
            }
            out[i] = Math.toDegrees(Math.atan2(y, x));
        }
    }
}
