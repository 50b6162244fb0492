/*
 * Keeps one shared registry for conversation transfer events, plus a watcher that times out
 * pending transfers. notifyTransferInfo passes a started transfer to every registered
 * NTransferListener, while the cancel and notify-receive listeners are single public slots filled
 * by setters. checkTransferTimeout stores a bean by conversation id and registers TransferRun with
 * GlobalTimer. Each run compares the bean's send and receive times with transferTimeout, sends a
 * timeout option through NSDKMsgUtils on a pool thread, informs the timeout listeners and drops
 * finished beans. When the map is empty the run unregisters itself, so the next check starts a
 * fresh one.
 */
package cn.lorrolor.transferandInvite.imp;

import android.util.Log;

import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.network.utils.GlobalTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NTransfer {

    private static NTransfer instance=new NTransfer();

    public static NTransfer getInstance() {
        if(instance==null) {
            instance=new NTransfer();
        }
        return instance;
    }

    /**
     * Listeners are called in the order added; adding one twice makes it fire twice, and remove
     * takes out only its first occurrence.
     */
    private List<NTransferListener> transferListeners = new ArrayList<>();


    private NTransfer() {

    }

    public void addTransferListener(NTransferListener transferListener){
        if(null != transferListener) {
            this.transferListeners.add(transferListener);
        }

    }
    public void removeTransferListener(NTransferListener transferListener){
        if(null != transferListener) {
            this.transferListeners.remove(transferListener);
        }
    }
    /**
     * Every listener gets the same bean object on the caller's thread, so a listener that changes
     * it affects the listeners after it.
     */
    public void notifyTransferInfo(NTransferBean nTransferBean){
        if(transferListeners.size() != 0) {
            for(NTransferListener transferListener : transferListeners) {
                transferListener.onStartTransder(nTransferBean);
            }
        }
    }

    public interface NTransferListener{
        void onStartTransder(NTransferBean nTransferBean);
    }

    public NTransferCancelListener transferCancelListener;

    /**
     * A single slot: each call replaces the earlier listener, and null clears it.
     */
    public void setTransferCancelListener (NTransferCancelListener transferCancelListener) {
        this.transferCancelListener = transferCancelListener;
    }

    public interface NTransferCancelListener{
        void transferCancel(NTransferBean transferBean );
    }


    public NTransferNotifyReceiveListener nTransferNotifyReceiveListener;

    public void setnTransferNotifyReceiveListener (NTransferNotifyReceiveListener nTransferNotifyReceiveListener) {
        this.nTransferNotifyReceiveListener = nTransferNotifyReceiveListener;
    }

    public interface NTransferNotifyReceiveListener{
        void onNotifyTransferOption(NTransferBean transferBean , int a);
    }


    //--------------------------Transfer 超时-------------------------------//
    private long transferTimeout =1000*60*3;
    /**
     * Keyed by conversation id, so a second bean for the same conversation replaces the first and
     * only one transfer per conversation is timed.
     */
    private Map<String,NTransferBean> timeoutMap = new HashMap<>();
    private List<NTransferTimeoutListener> transferTimeoutListenerList = new ArrayList<>();

    /**
     * The send and receive times are read from the bean on each run. A bean whose times are both
     * zero is dropped on the next run without any callback.
     */
    public void checkTransferTimeout(NTransferBean transferBean) {
        Log.i("转接超时测试","加入转接超时: "+transferBean.toString());
        timeoutMap.put(transferBean.getConverId(),transferBean);
        checkTime();
    }

    /**
     * Removing an unknown id does nothing; the timer keeps running until a run finds the map
     * empty.
     */
    public void clearTransferTimeout(String converId) {
        Log.i("转接超时测试","移除转接超时: "+converId);
        timeoutMap.remove(converId);
    }



    /**
     * Zero or negative values are ignored and the previous value stays; it starts at 180000 ms,
     * three minutes. A new value also applies to beans already waiting, from the next run on.
     */
    public void setTransferTimeout(long transferTimeout) {
        if(transferTimeout>0) {
            this.transferTimeout = transferTimeout;
        }
    }

    private TransferRun mTransferRun;
    /**
     * mTransferRun works as a started flag: while it is set, further checks rely on the run
     * already registered instead of adding a second one to GlobalTimer.
     */
    private void checkTime() {
        if(mTransferRun!=null) {
            return;
        }
        mTransferRun= new TransferRun();
        GlobalTimer.addRunable(mTransferRun,3*1000);
    }

    private  class TransferRun implements Runnable{

        @Override
        public void run() {
            if(timeoutMap.size()>0) {
                List<NTransferBean> removeBeans = new ArrayList<>();
                // Expired beans are collected and removed after the loop, because removing from
                // timeoutMap while iterating its values would throw
                // ConcurrentModificationException.
                for(final NTransferBean bean :timeoutMap.values()) {
                    long sendT = bean.getSendTransferTime();
                    long receiveT = bean.getReceiveTransferTime();
                    long currentT = System.currentTimeMillis();
                    Log.i("转接超时测试","11111111");
                    if(0!=sendT) {
                        // With the default timeout, a transfer sent at 1,000,000 ms expires on the
                        // first run at or after 1,180,000 ms, since the test is greater than or
                        // equal.
                        if(currentT-sendT>=transferTimeout) {
                            Log.i("转接超时测试","发送转接超时");
                            removeBeans.add(bean);

                            // The option message goes out on a pool thread, so it may be sent
                            // after the timeout listeners below have already been called.
                            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    NSDKMsgUtils.getInstance().sendConversationAssociateOption(bean.getConverId(),1,bean.getTaskId(),3,"");
                                }
                            });
                            if(transferTimeoutListenerList.size() !=0 ) {
                                for(NTransferTimeoutListener timeoutListener : transferTimeoutListenerList ) {
                                    timeoutListener.sendTransferTimeout(bean);
                                }
                            }
                        }
                    }

                    // Send and receive are checked on their own. A bean with both expired is
                    // reported twice and added to removeBeans twice, and the second map removal
                    // finds nothing.
                    if(0!=receiveT) {
                        if(currentT-receiveT>=transferTimeout) {
                            Log.i("转接超时测试","接收转接超时");
                            removeBeans.add(bean);
                            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    NSDKMsgUtils.getInstance().sendConversationAssociateOption(bean.getConverId(),3,bean.getTaskId(),3,"");
                                }
                            });
                            if(transferTimeoutListenerList.size() !=0 ) {
                                for(NTransferTimeoutListener timeoutListener : transferTimeoutListenerList ) {
                                    timeoutListener.receiveTransferTimeout(bean);
                                }
                            }
                        }
                    }

                    if(0==sendT&&0==receiveT) {
                        removeBeans.add(bean);
                    }
                }
                for(NTransferBean b:removeBeans) {
                    timeoutMap.remove(b.getConverId());
                }
                Log.i("转接超时测试","集合大小: "+timeoutMap.size());
            } else {
                // With nothing left to watch, the run unregisters from GlobalTimer and clears
                // mTransferRun, so checkTime registers a new run next time.
                if(mTransferRun!=null) {
                    GlobalTimer.removeRunable(mTransferRun);
                    mTransferRun=null;
                }
            }
        }
    }

    public interface NTransferTimeoutListener {
        void sendTransferTimeout(NTransferBean transferBean);
        void receiveTransferTimeout(NTransferBean transferBean);
    }

    /**
     * Each listener receives both kinds of timeout, called from inside TransferRun on whatever
     * thread GlobalTimer runs it on.
     */
    public void addNTransferTimeoutListener(NTransferTimeoutListener listener) {
        transferTimeoutListenerList.add(listener);
    }

}
