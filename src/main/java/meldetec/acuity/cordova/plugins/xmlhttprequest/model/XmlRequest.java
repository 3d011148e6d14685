/*
 * Holds the method, URL and async flag of one page request. These are filled from positions 0, 1
 * and 2 of the JSON array in XmlHttpRequest.mapJSONData, and logView reads only the URL.
 */
package meldetec.acuity.cordova.plugins.xmlhttprequest.model;

public class XmlRequest {
    private String urlMethod;
    private String url;
    /**
     * Boxed, so it can hold null when set through setAsyncRequest.
     */
    private Boolean isAsyncRequest;

    /**
     * Main Constructor
     * @param urlMethod
     * @param url
     * @param isAsyncRequest
     */
    public XmlRequest(String urlMethod, String url, Boolean isAsyncRequest) {
        this.urlMethod = urlMethod;
        this.url = url;
        this.isAsyncRequest = isAsyncRequest;
    }

    public String getUrlMethod() {
        return urlMethod;
    }

    public void setUrlMethod(String urlMethod) {
        this.urlMethod = urlMethod;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getAsyncRequest() {
        return isAsyncRequest;
    }

    public void setAsyncRequest(Boolean asyncRequest) {
        isAsyncRequest = asyncRequest;
    }

    @Override
    public String toString() {
        // Prints all three fields for log output.
        return "XmlRequest{" +
                "urlMethod=" + urlMethod + ", " +
                "url=" + url +
                ", isAsyncRequest=" + isAsyncRequest +
                ", " +
                '}';
    }
}
