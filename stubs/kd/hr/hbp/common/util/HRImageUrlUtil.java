/*
 * Stand-in for the HR image url helper: a relative image path gets the image server's prefix.
 */
package kd.hr.hbp.common.util;

public class HRImageUrlUtil {

    public static String getImageFullUrl(String url) {
        return url == null || url.isEmpty() || url.startsWith("http") || url.startsWith("/") ? url : "/images/" + url;
    }
}
