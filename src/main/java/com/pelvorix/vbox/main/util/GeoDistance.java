package com.pelvorix.vbox.main.util;

public class GeoDistance {

    private static double EARTH_RADIUS_KM = 6378.137; //地球半径 千米

    /*
     * 按半正矢公式计算两点之间的地理距离，先按千米四舍五入到小数点后四位，再换算为米返回
     * @param latA 位置A 的纬度
     * @param longA 位置A 的经度
     * @param latB 位置B 的纬度
     * @param longB 位置B 的经度
     * @return 距离（米）
     */


    public static double calculateDistance(double latA, double longA, double latB, double longB) {

        double radLatA = toRadians(latA);
        double radLatB = toRadians(latB);
        double deltaLong = toRadians(longA) - toRadians(longB);

        double distance = Math.round(Math.asin(Math.sqrt(Math.pow(Math.sin((radLatA - radLatB) / 2), 2)
                + Math.cos(radLatA) * Math.cos(radLatB) * Math.pow(Math.sin(deltaLong / 2), 2)))
                * 2 * EARTH_RADIUS_KM * 10000);    //单位为千米，四舍五入转换为长整数

        distance = distance / 10000;    //转换为千米

        distance *= 1000;
        return distance;
    }

    private static double toRadians(double degree) {// 角度转换为弧度
        return degree * Math.PI / 180;
    }

}
