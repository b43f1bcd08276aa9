// Replacement for the Android Networking library: a request's priority (every request runs at once here).
package com.androidnetworking.common;

public enum Priority {
    HIGH,
    IMMEDIATE
}
