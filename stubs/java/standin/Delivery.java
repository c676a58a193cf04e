// Stand-in service delivery: runs a device callback on its own thread once the calling thread waits for it,
// as a terminal service answers a driver that calls, then waits on a monitor for the callback's notify.
package standin;

public final class Delivery {
    private Delivery() {}

    /** Runs callback when caller is waiting (or has ended, or after 5 s without waiting). */
    public static void whenWaiting(Thread caller, Runnable callback) {
        Thread thread = new Thread(() -> {
            long start = System.currentTimeMillis();
            while (System.currentTimeMillis() - start < 5000) {
                Thread.State state = caller.getState();
                if (state == Thread.State.TERMINATED || (state == Thread.State.WAITING
                        || state == Thread.State.TIMED_WAITING) && inObjectWait(caller)) {
                    break;
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
            callback.run();
        }, "stand-in service");
        thread.setDaemon(true);
        thread.start();
    }

    /** A thread parked elsewhere (class loading, a lock) is not yet waiting for the callback's notify. */
    private static boolean inObjectWait(Thread caller) {
        for (StackTraceElement frame : caller.getStackTrace()) {
            if (frame.getClassName().equals("java.lang.Object")) return frame.getMethodName().startsWith("wait");
            if (!frame.getClassName().startsWith("java.") && !frame.getClassName().startsWith("jdk.")) return false;
        }
        return false;
    }
}
