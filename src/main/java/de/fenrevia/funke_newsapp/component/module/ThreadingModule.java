package de.fenrevia.funke_newsapp.component.module;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers for background work (io) and for delivering results on the main thread.
 */
public class ThreadingModule {

    /**
     * io() is an unbounded cached pool meant for blocking calls such as network and disk.
     */
    public Scheduler getIoScheduler() {
        return Schedulers.io();
    }

    public Scheduler getMainScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
