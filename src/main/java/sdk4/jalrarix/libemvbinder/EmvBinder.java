/*
 * Keeps one process-wide connection to a remote EMV binder-pool service and hands out the
 * sub-service binders it returns for integer codes. Building an instance binds the service and
 * blocks on a CountDownLatch until onServiceConnected stores the pool and releases the latch. The
 * pool reference and the cached sub-service interfaces are static, so every instance shares them.
 * When the remote process dies, the death recipient clears the pool and binds again, and the
 * connection callback re-queries each cached interface that is already non-null so that it points
 * at the new process.
 */
package sdk4.jalrarix.libemvbinder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import jalrarix.sdk4.emv.IBinderPool;
import jalrarix.sdk4.emv.ICAPKInterface;
import jalrarix.sdk4.emv.ICAPKRevokeInterface;
import jalrarix.sdk4.emv.IEmvAppListInterface;
import jalrarix.sdk4.emv.IEmvCoreInterface;
import jalrarix.sdk4.emv.IEmvParamInterface;
import jalrarix.sdk4.emv.IExceptPANInterface;
import jalrarix.sdk4.emv.IPayPassPreProcInterInfoInterface;
import jalrarix.sdk4.emv.IPayPassTermConfigInterface;

public class EmvBinder {

    private static final String TAG = "sdk4.emv.EmvBinder";

    /**
     * Codes passed to queryBinder, which sends them unchanged to the remote pool.
     */
    public static final int BINDER_EMV_APP_LIST = 0;  //EMV应用列表服务
    public static final int BINDER_CAPK = 1;          //CAPK公钥服务
    public static final int BINDER_CAPK_REVOKE = 2;   //CAPK证书注销服务
    public static final int BINDER_EMV_PARAM = 3;     //EMV参数管理服务
    public static final int BINDER_EXCEPT_PAN = 4;    //EMV异常卡管理服务
    public static final int BINDER_CORE = 5;          //EMV核心服务
    public static final int BINDER_MC_PREPROCINTERINFO = 7;  //PayPass预处理信息服务
    public static final int BINDER_MC_TERMCONFIG       = 8;  //PayPass终端配置服务
    public static final int BINDER_NONE = -1;         //无效的binder

    /**
     * Set true at the end of onServiceConnected; nothing in this class sets it back to false.
     */
    protected boolean mBinderConnected = false;
    private static volatile EmvBinder mInstance = null;
    /**
     * Static, and null until the connection callback runs; getInstance and queryBinder treat null
     * as not connected.
     */
    private static IBinderPool mBinderPool = null;
    /**
     * Replaced on each connect attempt, so onServiceConnected releases the latch of the latest
     * attempt.
     */
    private CountDownLatch mCountDownLatch;
    private Context mContext;

    protected static ICAPKInterface mICAPKInterface = null;
    protected static ICAPKRevokeInterface mICAPKRevokeInterface = null;
    protected static IEmvAppListInterface mIEmvAppListInterface = null;
    protected static IEmvCoreInterface mIEmvCoreInterface = null;
    protected static IEmvParamInterface mIEmvParamInterface = null;
    protected static IExceptPANInterface mIExceptPANInterface = null;
    protected static IPayPassPreProcInterInfoInterface mIPayPassPreProcInterInfo = null;
    protected static IPayPassTermConfigInterface payPassTermConfig = null;

    /**
     * Creates an instance with no context that does not bind; only the private constructor
     * connects.
     */
    public EmvBinder(){

    }

    /**
     * Blocks the calling thread until the connection callback runs, because
     * connectBinderPoolService waits on the latch.
     */
    private EmvBinder(Context context) {
        mContext = context;
        mBinderPool = null;
        connectBinderPoolService();
    }

    /**
     * Blocks until the pool service connects. Must not be called on the main thread: the wait ends
     * only in onServiceConnected, which Android delivers on the main thread. The check is on
     * mBinderPool and mInstance, so a new instance is built whenever the pool is not connected, not only on
     * first use.
     */
    protected static EmvBinder getInstance(Context context) {

		Version.showPackageName(context);

        if (mBinderPool == null || mInstance == null) {
            synchronized (EmvBinder.class) {
                if (mBinderPool == null || mInstance == null) {
                    // An instance whose pool was lost is unbound, and its latch is released so
                    // that any thread still waiting in its connect call can return before the
                    // replacement binds.
                    if (mInstance != null) {
                        mInstance.mContext.unbindService(mInstance.mBinderPoolConnection);
                        mInstance.mCountDownLatch.countDown();
                    }
                    mInstance = new EmvBinder(context);
                }
            }
        }
        return mInstance;
    }

    private ServiceConnection mBinderPoolConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e(TAG,"mBinderPoolConnection onServiceConnected start 1 --->>>");
            mBinderPool = IBinderPool.Stub.asInterface(service);

            Log.e(TAG,"mBinderPoolConnection onServiceConnected start 2 --->>>");
            try {
				Log.e(TAG,"mBinderPoolConnection onServiceConnected start 3 --->>>");
                // Registering for death notification lets binderDied rebind after the remote
                // process dies. A RemoteException here skips the interface refresh, but the latch
                // below is still released.
                mBinderPool.asBinder().linkToDeath(mBinderPoolDeathRecipient, 0);
				Log.e(TAG,"mBinderPoolConnection onServiceConnected start 4 --->>>");
                // Each cached interface is re-queried only if it was already non-null, which after
                // a reconnect makes it point at the new process. Fields that are still null stay
                // null here.
                if (mICAPKInterface != null) {
                    Log.e(TAG, "mICAPKInterface");
                    mICAPKInterface = ICAPKInterface.Stub.asInterface(queryBinder(BINDER_CAPK));
                }
                if (mICAPKRevokeInterface != null) {
                    Log.e(TAG, "mICAPKRevokeInterface");
                    mICAPKRevokeInterface = ICAPKRevokeInterface.Stub.asInterface(queryBinder(BINDER_CAPK_REVOKE));
                }
                if (mIEmvAppListInterface != null) {
                    Log.e(TAG, "mIEmvAppListInterface");
                    mIEmvAppListInterface = IEmvAppListInterface.Stub.asInterface(queryBinder(BINDER_EMV_APP_LIST));
                }
                if (mIEmvCoreInterface != null) {
                    Log.e(TAG, "mIEmvCoreInterface");
                    mIEmvCoreInterface = IEmvCoreInterface.Stub.asInterface(queryBinder(BINDER_CORE));
                }

                if (mIEmvParamInterface != null) {
                    Log.e(TAG, "mIEmvParamInterface");
                    mIEmvParamInterface = IEmvParamInterface.Stub.asInterface(queryBinder(BINDER_EMV_PARAM));
                }
                if (mIExceptPANInterface != null) {
                    Log.e(TAG, "mIExceptPANInterface");
                    mIExceptPANInterface = IExceptPANInterface.Stub.asInterface(queryBinder(BINDER_EXCEPT_PAN));
                }
                if (mIPayPassPreProcInterInfo != null) {
                    Log.e(TAG, "mIPayPassPreProcInterInfo");
                    mIPayPassPreProcInterInfo = IPayPassPreProcInterInfoInterface.Stub.asInterface(queryBinder(BINDER_MC_PREPROCINTERINFO));
				}
				if (payPassTermConfig != null) {
					Log.e(TAG, "payPassTermConfig");
					payPassTermConfig = IPayPassTermConfigInterface.Stub.asInterface(queryBinder(BINDER_MC_TERMCONFIG));
				}
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Must be reached after every connection, or the thread blocked in
            // connectBinderPoolService never wakes.
            mCountDownLatch.countDown();
            mBinderConnected = true;
        }
    };

    private IBinder.DeathRecipient mBinderPoolDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {

            // Clearing the pool makes getInstance and queryBinder see the connection as lost until
            // the rebind completes. connectBinderPoolService then blocks this callback's thread
            // until onServiceConnected runs.
            mBinderPool.asBinder().unlinkToDeath(mBinderPoolDeathRecipient, 0);
            mBinderPool = null;
            connectBinderPoolService();
        }
    };

    private synchronized void connectBinderPoolService() {
        // Uses a fresh latch with count 1 for each attempt, released by onServiceConnected. If the
        // wait is interrupted, the method returns with the pool possibly still null.
        mCountDownLatch = new CountDownLatch(1);
        // An explicit intent, where the action and the package name select the remote service.
        Intent service = new Intent("jalrarix.sdk4.emv.service.BinderPoolService");
		service.setPackage("jalrarix.sdk4.emv");
        mContext.bindService(service, mBinderPoolConnection, Context.BIND_AUTO_CREATE);
		Log.e(TAG,"mBinderPoolConnection connectBinderPoolService start 1 --->>>");
        try {
			Log.e(TAG,"mBinderPoolConnection connectBinderPoolService start 2 --->>>");
            mCountDownLatch.await();
			Log.e(TAG,"mBinderPoolConnection connectBinderPoolService start 3 --->>>");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the pool is not connected or the remote call throws, so callers must
     * handle a null binder.
     */
    protected IBinder queryBinder(int binderCode) {
        IBinder binder = null;
        try {
            if (mBinderPool != null) {
                binder = mBinderPool.queryBinder(binderCode);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return binder;
    }
}
