package com.cydara.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The base URLs of the cloud services. Every service mark is served by the same cloud links (the
 * paths in HttpService carry each service's own prefix); none is built in, so a caller sets them
 * (setCloud_links_Service, HttpSender.setDomainNames) or uses the debug host.
 */
public class ServicePath {
    private static final ServicePath INSTANCE = new ServicePath();

    private List<String> cloudLinks = Collections.emptyList();

    public static ServicePath getInstance() {
        return INSTANCE;
    }

    public synchronized void setCloud_links_Service(List<String> links) {
        cloudLinks = links == null ? Collections.<String>emptyList() : new ArrayList<>(links);
    }

    /**
     * @return the base URLs that serve the mark, in the order to try them
     */
    public synchronized List<String> getPaths(int mark) {
        return cloudLinks;
    }
}
