package cn.lorrolor.conversation.restful.nearestList;

/**
 * Receives the server's answer, or null when the request failed.
 */
public interface RequestCallback {
    void requestCallback(String response);
}
