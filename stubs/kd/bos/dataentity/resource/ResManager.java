/*
 * Stand-in for the platform's resource manager: texts are returned as given (one language), with
 * arguments filled into {0}-style or %s-style places.
 */
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

    public static String loadKDString(String text, String key, String resource, Object... args) {
        if (args.length == 0) {
            return text;
        }
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return String.format(text, args);
    }

    public static LocaleString getLocaleString(String text, String key, String resource, Object... args) {
        return new LocaleString(loadKDString(text, key, resource, args));
    }
}
