package com.cydara.entity;

/**
 * What a batch device-info sync does with its devices
 */
public enum OptionType {
    ADD, MODIFY, DELETE
}
