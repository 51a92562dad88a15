package app.observable

import kotlin.reflect.KProperty
import com.inmobi.media.s9

/** Kotlin's property reference and read-only delegate, under the names this file uses. */
typealias PropertyRef = KProperty<*>
typealias PropertyDelegate = kotlin.properties.ReadOnlyProperty<Any?, Any?>

/** Holds a value and lets subclasses veto and observe each change. */
abstract class ObservableValue(value: s9) : PropertyDelegate {

    private var value: Any? = value

    abstract fun afterChange(property: PropertyRef, oldValue: Any?, newValue: Any?)

    open fun beforeChange(property: PropertyRef, oldValue: Any?, newValue: Any?): Boolean = true

    override fun getValue(thisRef: Any?, property: PropertyRef): Any? {
        return value
    }

    open fun setValue(thisRef: Any?, property: PropertyRef, value: Any?) {
        val oldValue = this.value
        // When beforeChange returns false, the new value is dropped and afterChange is not called.
        if (!beforeChange(property, oldValue, value)) return
        this.value = value
        // afterChange runs after the value is stored, so a read inside it returns the new value.
        afterChange(property, oldValue, value)
    }

    override fun toString(): String {
        return "ObservableProperty(value=$value)"
    }

}
