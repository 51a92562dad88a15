/*
 * Supplies the ListPagingSource given at construction on every invoke call, so Kotlin code taking
 * a Function0 gets that same instance each time.
 */
package app.ui;

import uk.co.teldera.isubway.search.ListPagingSource;

public final class SearchModelSupplier implements kotlin.jvm.functions.Function0 {
    public final ListPagingSource searchModel;

    public SearchModelSupplier(ListPagingSource listPagingSource) {
        this.searchModel = listPagingSource;
    }

    @Override
    public final Object invoke() {
        return this.searchModel;
    }
}
