/*
 * Unit of work that push handlers pass to PushUtils.tellHost or post to PushServer.handler to run
 * later.
 */
package cn.com.dratavia.kpar.push;

public interface PushMission {

    public void mission();
}
