package app.request;

import com.download.Priority;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the settings from which a {@link DownloadRequest} is built.
 */
public class RequestBuilder {

    public String url;

    public String tag;

    public String cacheKey;

    public HashMap<String, List<String>> headers;

    /** Priority level for this request. Defaults to MEDIUM. */
    public Priority priority = Priority.MEDIUM;

    public Object payload;
    /**
     * Zero, the default, makes DownloadRequest use the configured connect timeout.
     */
    public int connectTimeoutOverride;
    /**
     * Zero makes DownloadRequest use the configured retry count.
     */
    public int maxRetriesOverride;
    /**
     * Null defers to the configured folder on the first getFolder call.
     */
    public String folder;

    /**
     * Creates a new RequestBuilder with the given parameters.
     * 
     * @param url the URL of the request
     * @param tag the tag of this request
     * @param cacheKey the cache key of this request
     */
    public RequestBuilder(String url, String tag, String cacheKey) {
        this.url = url;
        this.tag = tag;
        this.cacheKey = cacheKey;
    }

    public DownloadRequest build(){
        return new DownloadRequest(this);
    }
}
