/*
 * Holds the paused state of loadJourney between suspensions: the step reached in label, a saved
 * String in spilled and the resume value in result; resuming calls loadJourney again with this
 * object.
 */
package vn.talrilio.app.data;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadJourneyContinuation extends ContinuationImpl {
    public String spilled;
    public int label;
    public Object result;
    public final LiveStore store;

    public LoadJourneyContinuation(LiveStore store, ContinuationImpl completion) {
        super(completion);
        this.store = store;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // Đánh dấu đang resume để loadJourney dùng lại continuation này.
        label |= Integer.MIN_VALUE;
        return store.loadJourney(null, this);
    }
}
