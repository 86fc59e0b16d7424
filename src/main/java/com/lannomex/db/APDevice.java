package com.lannomex.db;

import java.io.Serializable;

/**
 * A device found in AP mode, handed between the Wi-Fi setup screens.
 */
public class APDevice implements Serializable {
}
