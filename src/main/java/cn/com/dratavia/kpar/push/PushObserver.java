package cn.com.dratavia.kpar.push;

/**
 * 通知的是否通知成功
 *
 * 通知类消息的观察者模式
 *
 */
public interface PushObserver {

    /**
     * 通知观察者有消息的到来
     *
     * @param message
     * @return 若通知成功则返回true
     */
    public boolean tellObserver(Object message);
}
