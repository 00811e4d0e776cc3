package androidx.databinding;

/**
 * The component the data-binding runtime passes to every binding. It declares a getter per class
 * holding binding adapters of the app's own; the app has none, so it is empty.
 */
public interface DataBindingComponent {
}
