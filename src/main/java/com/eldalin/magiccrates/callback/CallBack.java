/*
 * Single-method callback told whether an operation succeeded.
 */
package com.eldalin.magiccrates.callback;

public interface CallBack {
    void run(boolean success);
}
