/*
 * Builds a link that opens a form: the base URL, then index.html, then the query parameters in the
 * order they were set, starting with formId. Calls chain through setParameter and end with
 * builder().
 */
package kd.tdc.tdcs.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @description: 打开单据表单的链接构建器
 */
public class UrlBuilder {

    private final String domainUrl;

    /**
     * Setting a name a second time replaces its value but keeps the position it first had.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public UrlBuilder(String domainUrl, String formId) {
        this.domainUrl = domainUrl;
        params.put("formId", formId);
    }

    public UrlBuilder setParameter(String name, String value) {
        params.put(name, value);
        return this;
    }

    public String builder() {
        StringBuilder url = new StringBuilder(domainUrl.endsWith("/") ? domainUrl : domainUrl + "/").append("index.html");
        char sep = '?';
        for (Map.Entry<String, String> e : params.entrySet()) {
            url.append(sep).append(e.getKey()).append('=').append(encode(e.getValue()));
            sep = '&';
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            // A null value is encoded as an empty one, which gives "name=".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
