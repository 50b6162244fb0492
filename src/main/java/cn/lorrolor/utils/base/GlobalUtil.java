/*
 * Public mutable fields shared across the SDK. The template and conversation ids start empty, not
 * null.
 */
package cn.lorrolor.utils.base;

/**
 * SDK-wide paths and the state of the open chat window.
 */
public class GlobalUtil {
    public String picthumbdir;
    public String picdir;
    public String audiodir;
    public String filedir;
    public String templateId = "";
    public String converId = "";
    public boolean isLoadHistory;
}
