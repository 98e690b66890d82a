package app.request;

import com.download.Priority;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the settings from which a {@link DownloadRequest} is built.
 */
public class RequestBuilder {

    public String url;

    public String directory;

    public String fileName;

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
     * @param directory the directory the file is written to; null takes the configured folder
     * @param fileName the name of the file written
     */
    public RequestBuilder(String url, String directory, String fileName) {
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
    }

    public DownloadRequest build(){
        return new DownloadRequest(this);
    }
}
