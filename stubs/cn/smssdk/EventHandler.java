package cn.smssdk;

/**
 * Receives the results of SMSSDK requests; see SMSSDK.
 */
public abstract class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
