package androidx.databinding;

/**
 * Generated per app by the data-binding compiler, with one getter per class of instance binding
 * adapters; not part of databinding-runtime. Empty here: the app has no instance binding adapters.
 */
public interface DataBindingComponent {
}
