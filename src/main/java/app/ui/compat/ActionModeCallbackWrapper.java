/*
 * Each constructor fills the four untyped fields with its own set of objects, and each method
 * casts them back to the types one particular constructor stored, so a method may only be called
 * on an instance built by its matching constructor. The database constructor pairs with
 * deleteByKey, the Context and ActionMode.Callback constructor with the action mode methods and
 * getWrapper, and the ViewPager2 constructor with updateAccessibilityActions. The metadata
 * constructor does its work up front, filling a char array and a CodepointNode from a flatbuffer
 * list.
 */
package app.ui.compat;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.core.view.ViewCompat;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.framework.FrameworkSQLiteStatement;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.impl.WorkDatabase_Impl;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import app.accessibility.AccessibilityAction;
import app.actionmode.ActionModeCallback;
import app.actionmode.ActionModeWrapper;
import app.actionmode.SupportActionMode;
import app.bridge.MultiRoleDispatcher;
import app.bridge.TaggedHolder;
import app.collection.CompactMap;
import app.flatbuffers.MetadataItem;
import app.menu.CompatMenuItem;
import app.metadata.MetadataList;
import app.registry.DefaultRegistry;
import app.registry.RegistryFactory;
import app.search.CodepointNode;
import app.search.FlowEmitter;
import app.util.DurationFormat;

/**
 * Multi-purpose holder: depending on the constructor used, the four fields hold
 * work database statements, emoji metadata, an action mode callback bridge or
 * the state for the ViewPager2 accessibility actions.
 */
public final class ActionModeCallbackWrapper implements ActionModeCallback {

    /**
     * Its type depends on the constructor: the WorkDatabase_Impl, an Integer, the MetadataList,
     * DefaultRegistry.INSTANCE, a MultiRoleDispatcher or the wrapped ActionMode.Callback.
     */
    public final Object callback;

    public final Object context;

    /**
     * Not final; the ViewPager2 constructor leaves it null, and the others store a WorkStatement,
     * an Integer, a CodepointNode, a registry or the list of action mode wrappers.
     */
    public Object dao;

    public final Object target;

    public ActionModeCallbackWrapper(WorkDatabase_Impl database) {
        this.callback = database;
        this.context = new WorkEntityAdapter(database, 4);
        this.dao = new WorkStatement(database, 2);
        this.target = new WorkStatement(database, 3);
    }

    public ActionModeCallbackWrapper(
            Integer callback,
            Integer context,
            Integer dao,
            Integer target) {
        this.callback = callback;
        this.context = context;
        this.dao = dao;
        this.target = target;
    }

    public ActionModeCallbackWrapper(Typeface typeface, MetadataList callback) {
        this.target = typeface;
        this.callback = callback;
        dao = new CodepointNode(1024);

        // Length of the metadata vector, two chars per codepoint
        int listOffset = callback.offset(6);
        int length = 0;
        if (listOffset != 0) {
            // Flatbuffer vector lookup: offset returns 0 when field 6 is absent, leaving the array
            // empty; otherwise the int stored at the field points to the vector, whose first int
            // is its element count.
            int vectorStart = listOffset + callback.position;
            // Two chars per entry because Character.toChars writes one or two chars; for example,
            // 3 entries give a 6-char array with entry i starting at index 2 * i.
            length = ((ByteBuffer) callback.buffer).getInt(vectorStart + ((ByteBuffer) callback.buffer).getInt(vectorStart)) * 2;
        }
        this.context = new char[length];

        // The same count is read again as the loop bound.
        int countOffset = callback.offset(6);
        int count = 0;
        if (countOffset != 0) {
            int vectorStart = countOffset + callback.position;
            count = ((ByteBuffer) callback.buffer).getInt(vectorStart + ((ByteBuffer) callback.buffer).getInt(vectorStart));
        }
        for (int index = 0; index < count; index++) {
            FlowEmitter metadata = new FlowEmitter(this, index);
            MetadataItem item = metadata.getMetadataItem();
            int codepointOffset = item.offset(4);
            // A missing codepoint field yields 0.
            int codepoint = codepointOffset != 0 ? ((ByteBuffer) item.buffer).getInt(codepointOffset + item.position) : 0;
            Character.toChars(codepoint, (char[]) this.context, index * 2);
            // Each entry must have at least one codepoint, and it is put into the CodepointNode
            // with the range 0 to length - 1.
            DurationFormat.checkArgument(metadata.getCodepointsLength() > 0, "invalid metadata codepoint length");
            ((CodepointNode) this.dao).put(metadata, 0, metadata.getCodepointsLength() - 1);
        }
    }

    public ActionModeCallbackWrapper() {
        DefaultRegistry defaultRegistry = DefaultRegistry.INSTANCE;
        this.target = RegistryFactory.create();
        this.dao = RegistryFactory.create();
        this.context = RegistryFactory.create();
        this.callback = defaultRegistry;
    }

    /**
     * dao is left null here; both helpers are given this instance with tag 2, the dispatcher
     * serving the forward page action and the holder the backward one.
     */
    public ActionModeCallbackWrapper(ViewPager2 viewPager2) {
        this.context = new TaggedHolder(this, 2);
        this.callback = new MultiRoleDispatcher(this, 2);
        this.target = viewPager2;
    }

    /**
     * Action mode wrappers go in the list and menu wrappers in the CompactMap, so repeated
     * callbacks reuse them.
     */
    public ActionModeCallbackWrapper(
            Context context,
            ActionMode.Callback target) {
        this.context = context;
        this.callback = target;
        this.dao = new ArrayList();
        this.target = new CompactMap(0);
    }


    /**
     * Binds key, or SQL NULL when key is null, to the statement's first parameter and runs it
     * between c() and n(); the finally block calls j() and releases the statement even when
     * execution throws.
     */
    public void deleteByKey(String key) {
        RoomDatabase indexSelectAggregation =
                (WorkDatabase_Impl) this.callback;
        indexSelectAggregation.b();
        SharedSQLiteStatement lookupRecord =
                (WorkStatement) this.dao;
        FrameworkSQLiteStatement selectBuilder = lookupRecord.a();
        if (key == null) {
            selectBuilder.bindNull(1);
        } else {
            selectBuilder.bindString(1, key);
        }
        indexSelectAggregation.c();
        try {
            selectBuilder.b();
            indexSelectAggregation.n();
        } finally {
            indexSelectAggregation.j();
            lookupRecord.release(selectBuilder);
        }
    }

    @Override
    public boolean onActionItemClicked(SupportActionMode mode, MenuItem menuItem) {
        Context context = (Context) this.context;
        ActionModeWrapper firstRecord = getWrapper(mode);
        // Menu items get a fresh MenuItemWrapperICS on each click, while the action mode wrapper
        // comes from getWrapper's cache.
        MenuItemWrapperICS combinedFetcher = new MenuItemWrapperICS(context, (CompatMenuItem) menuItem);
        return ((ActionMode.Callback) this.callback).onActionItemClicked(firstRecord, combinedFetcher);
    }

    @Override
    public boolean onCreateActionMode(SupportActionMode mode, MenuBuilder buffer) {
        Context context = (Context) this.context;
        ActionModeWrapper secondEntry = getWrapper(mode);
        // Menu wrappers are cached per MenuBuilder, so the callback sees the same Menu object each
        // time for a given builder.
        Menu firstEntry = (Menu) ((CompactMap) this.target).get(buffer);
        if (firstEntry == null) {
            firstEntry = new MenuWrapperICS(context, buffer);
            ((CompactMap) this.target).put(buffer, firstEntry);
        }
        return ((ActionMode.Callback) this.callback).onCreateActionMode(secondEntry, firstEntry);
    }

    /**
     * Matches the stored mode by identity (==), not equals; a mode seen for the first time gets a
     * new wrapper appended to the list.
     */
    public ActionModeWrapper getWrapper(SupportActionMode binder) {
        ArrayList getEntry = (ArrayList) this.dao;
        int a = getEntry.size();
        for (int i = 0; i < a; ++i) {
            ActionModeWrapper ads = (ActionModeWrapper) getEntry.get(i);
            if (ads != null && ads.wrappedMode == binder) {
                return ads;
            }
        }
        ActionModeWrapper binder4 = new ActionModeWrapper((Context) this.context, binder);
        getEntry.add(binder4);
        return binder4;
    }

    /**
     * Each of the four page action ids first goes through ViewCompat.i and ViewCompat.f before any
     * action is added back.
     */
    public void updateAccessibilityActions() {
        ViewPager2 viewPager2 = (ViewPager2) this.target;
        int i = android.R.id.accessibilityActionPageLeft;
        ViewCompat.i(android.R.id.accessibilityActionPageLeft, viewPager2);
        ViewCompat.f(0, viewPager2);
        int i2 = android.R.id.accessibilityActionPageRight;
        ViewCompat.i(android.R.id.accessibilityActionPageRight, viewPager2);
        ViewCompat.f(0, viewPager2);
        int i3 = android.R.id.accessibilityActionPageUp;
        ViewCompat.i(android.R.id.accessibilityActionPageUp, viewPager2);
        ViewCompat.f(0, viewPager2);
        int i4 = android.R.id.accessibilityActionPageDown;
        ViewCompat.i(android.R.id.accessibilityActionPageDown, viewPager2);
        ViewCompat.f(0, viewPager2);
        // Returns without page actions when there is no adapter, no items, or t is false.
        if (viewPager2.getAdapter() == null) {
            return;
        }
        int itemCount = viewPager2.getAdapter().getItemCount();
        if (itemCount == 0) {
            return;
        }
        if (!viewPager2.t) {
            return;
        }
        // Orientation 0 is horizontal and uses page left/right; otherwise page up/down is used.
        if (viewPager2.getOrientation() == 0) {
            // In right-to-left layouts the page left/right actions swap roles
            boolean rtl = viewPager2.i.getLayoutDirection() == 1;
            if (rtl) {
                i2 = android.R.id.accessibilityActionPageLeft;
            }
            if (rtl) {
                i = android.R.id.accessibilityActionPageRight;
            }
            // Forward action only while f is below itemCount - 1, backward only while f is above
            // 0: with 3 items and f at 2 only the backward action is added, with f at 0 only the
            // forward one.
            if (viewPager2.f < itemCount - 1) {
                ViewCompat.replaceAccessibilityAction(viewPager2, new AccessibilityAction(i2, null), null, (MultiRoleDispatcher) this.callback);
            }
            if (viewPager2.f > 0) {
                ViewCompat.replaceAccessibilityAction(viewPager2, new AccessibilityAction(i, null), null, (TaggedHolder) this.context);
                return;
            }
            return;
        }
        if (viewPager2.f < itemCount - 1) {
            ViewCompat.replaceAccessibilityAction(viewPager2, new AccessibilityAction(i4, null), null, (MultiRoleDispatcher) this.callback);
        }
        if (viewPager2.f > 0) {
            ViewCompat.replaceAccessibilityAction(viewPager2, new AccessibilityAction(i3, null), null, (TaggedHolder) this.context);
        }
    }
}
