package com.cydara.entity;

/**
 * Where the calls go: RELEASE the service paths, DEBUG the debug host
 */
public enum HttpMode {
    RELEASE, DEBUG
}
