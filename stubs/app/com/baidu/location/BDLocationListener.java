/*
 * Stand-in for the Baidu location SDK (not served here): the location device of this machine.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
