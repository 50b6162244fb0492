package cn.lorrolor.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 共用的线程池
 */
public class NtThreadPools {
    private static final NtThreadPools instance = new NtThreadPools();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private NtThreadPools() {
    }

    public static NtThreadPools getInstance() {
        return instance;
    }

    public ExecutorService getThread() {
        return pool;
    }
}
