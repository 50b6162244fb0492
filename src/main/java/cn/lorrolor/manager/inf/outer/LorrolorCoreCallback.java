package cn.lorrolor.manager.inf.outer;

/**
 * Result of Lorrolor.login.
 */
public interface LorrolorCoreCallback {
    void successed();

    void failed(int code);
}
