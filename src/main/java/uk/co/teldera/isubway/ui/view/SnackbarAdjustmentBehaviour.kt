/*
 * Ties the child view's vertical offset to any Snackbar layout in the same CoordinatorLayout. The
 * coordinator registers the dependency through layoutDependsOn, calls onDependentViewChanged
 * whenever the Snackbar moves, and calls onDependentViewRemoved when it leaves.
 */
package uk.co.teldera.isubway.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

import com.google.android.material.snackbar.Snackbar

/**
 * Moves the child view up while a Snackbar is shown so that the Snackbar does not cover it.
 */
class SnackbarAdjustmentBehaviour : CoordinatorLayout.Behavior<View> {

    /**
     * This (Context, AttributeSet) constructor lets CoordinatorLayout create the behaviour from a
     * layout_behavior attribute in XML.
     */
    constructor(context: Context, attrs: AttributeSet): super()

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean =
        dependency is Snackbar.SnackbarLayout

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // For a Snackbar of height 120, translationY 0 gives -120, 60 gives -60, and 120 gives 0;
        // positive results are clamped to 0.
        val translationY = dependency.translationY - dependency.height
        child.translationY = if (translationY < 0) translationY else 0f

        // Returning true tells the coordinator the child changed.
        return true
    }

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: View, dependency: View) {
        // Animates the child back to 0 rather than snapping it into place.
        val viewCompat = ViewCompat.animate(child)
        viewCompat.translationY(0f)
        viewCompat.start()
    }
}
