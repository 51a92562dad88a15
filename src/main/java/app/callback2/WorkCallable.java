/*
 * Wraps one of two pieces of work as a Callable, so an executor can run it and hand back its
 * value. In the kd form, call returns kd.a for the stored name and N4 listener. In the Processor
 * form, it gets the work database and appends the tags of the work spec with that id to the
 * caller's list. It then returns that spec.
 */
package app.callback2;

import androidx.work.impl.Processor;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkTagDao;

import com.inmobi.media.N4;
import com.inmobi.media.kd;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The constructor used fixes type: the kd overload sets 0 and the Processor overload sets 1.
 */
public final class WorkCallable implements Callable {
    public final Object target;
    public final Object list;
    public final String name;
    public final int type;


    public WorkCallable(kd target, String name, N4 list) {
        this.type = 0;
        this.target = target;
        this.name = name;
        this.list = list;
    }

    public WorkCallable(Processor target, ArrayList list, String name) {
        this.type = 1;
        this.target = target;
        this.list = list;
        this.name = name;
    }

    @Override
    public final Object call() {
        switch (type) {
            case 0: {
                String name = this.name;
                N4 listener = (N4) this.list;
                return kd.a((kd) target, name, listener);
            }
            default: {
                // The database is fetched from the processor by the field name mWorkDatabase
                // through LibraryAccess.get, then cast. Any other object stored there throws
                // ClassCastException.
                WorkDatabase workDatabase = (WorkDatabase) LibraryAccess.get(target, "mWorkDatabase");
                WorkTagDao config = workDatabase.workTagDao();
                String name = this.name;
                java.util.List<String> results = config.getTagsForWorkSpecId(name);
                ((ArrayList) this.list).addAll(results);
                // The tags are already in the caller's list before this lookup runs, and they are
                // added to it rather than returned.
                return workDatabase.workSpecDao().getWorkSpec(name);
            }
        }
    }
}
