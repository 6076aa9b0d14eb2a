// Stand-in for Fast Android Networking's Priority, written for this project. It has no effect
// here: OkHttp runs every request in the order it is enqueued.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM,
    HIGH
}
