/*
 * Stand-in for the platform's URL service: the address the host serves its pages under.
 */
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
    }
}
