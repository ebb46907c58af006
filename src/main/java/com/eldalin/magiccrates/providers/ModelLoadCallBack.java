/*
 * Single-method callback: implementers supply success, which takes no arguments and returns
 * nothing.
 */
package com.eldalin.magiccrates.providers;

public interface ModelLoadCallBack {
    void success();
}
