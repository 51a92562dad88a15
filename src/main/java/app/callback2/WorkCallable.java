package app.callback2;

import androidx.work.impl.WorkDatabase;

import app.ui.compat.ApiConfig;

import com.inmobi.media.N4;
import com.inmobi.media.kd;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The constructor used fixes type: the kd overload sets 0 and the f_2 overload sets 1.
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

    public WorkCallable(androidx.work.impl.f_2 target, ArrayList list, String name) {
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
                WorkDatabase workDatabase = ((androidx.work.impl.f_2) target).e;
                ApiConfig config = workDatabase.v();
                String name = this.name;
                // As a side effect, results are appended to the caller's list; the returned value
                // comes from a separate lookup by the same name.
                ArrayList results = config.lookup(name);
                ((ArrayList) this.list).addAll(results);
                return workDatabase.u().j(name);
            }
        }
    }
}
