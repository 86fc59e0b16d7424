package com.cydara.http;

import com.cydara.entity.HttpMode;

import java.util.Collections;
import java.util.List;

/**
 * The service a request goes to (its mark and language) and which of the service's base URLs
 * to try: the one that last worked first, then, after each network failure, the next, until
 * each was tried once.
 */
public class ServiceHub {
    /** In debug mode HttpSender sends every call to its debug host, whatever the path. */
    private static final List<String> DEBUG_PATHS = Collections.singletonList("debug host");

    private int mark;
    private String language;
    private int index;
    private int failures;

    public ServiceHub(int mark, String language) {
        this.mark = mark;
        this.language = language;
    }

    public ServiceHub(int mark, String language, int status, int type) {
        this(mark, language);
    }

    public int getMark() {
        return mark;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * @return the base URL to try next, null when there is none (each path failed in turn, or
     * the service has none)
     */
    public synchronized String getNextPath() {
        List<String> paths = ServicePath.getInstance().getPaths(mark);
        if (paths.isEmpty() && HttpMode.DEBUG == HttpMethods.getInstance().getHttpMode()) {
            paths = DEBUG_PATHS;
        }
        if (failures >= paths.size()) {
            failures = 0;
            return null;
        }
        return paths.get(index % paths.size());
    }

    /** The path in use failed on the network: the next one is tried. */
    public synchronized void onPathFailed() {
        failures++;
        index++;
    }

    /** The path in use answered. */
    public synchronized void onPathWorked() {
        failures = 0;
    }
}
