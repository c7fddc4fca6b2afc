/*
 * Stand-in for the platform's resource manager: texts are returned as given (one language).
 */
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

    public static String loadKDString(String text, String key, String resource, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }

    public static LocaleString getLocaleString(String text, String key, String resource, Object... args) {
        return new LocaleString(args.length == 0 ? text : String.format(text, args));
    }
}
